package com.belverel.preschool.runtimepermissions;

/**
 * Different states for permissions.
 */
enum Permissions {
    /**
     * The permission is granted.
     */
    GRANTED,

    /**
     * The permission is denied.
     */
    DENIED,

    /**
     * The permission is not found.
     */
    NOT_FOUND
}
