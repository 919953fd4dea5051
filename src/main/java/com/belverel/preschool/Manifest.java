/*
 * Holds one permission name as a compile-time string constant.
 */
package com.belverel.preschool;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";
    }
}
