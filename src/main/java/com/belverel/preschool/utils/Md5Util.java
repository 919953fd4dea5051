/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex
 * characters, or returns an empty string after any exception.
 */
package com.belverel.preschool.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class Md5Util {

    /**
     * 字符串的 MD5 值，32 位小写十六进制
     */
    public static String string2MD5(String inStr) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(inStr.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives values 0 to 255, so a byte -1 becomes "ff" and each byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
