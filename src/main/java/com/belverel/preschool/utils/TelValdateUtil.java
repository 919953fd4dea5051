/*
 * matches() needs the whole string to fit, so "13800000001" passes while "12345678901" and any
 * longer text fail; null is refused first.
 */
package com.belverel.preschool.utils;

/**
 * 手机号校验
 */
public class TelValdateUtil {

    /**
     * 11 位大陆手机号：1 开头，第二位 3-9
     */
    public static boolean isCheckTel(String tel) {
        return tel != null && tel.matches("1[3-9]\\d{9}");
    }
}
