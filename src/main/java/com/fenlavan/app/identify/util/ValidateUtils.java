/*
 * Checks input strings against precompiled regular expressions and a length rule; every method
 * returns false for null.
 */
package com.fenlavan.app.identify.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class ValidateUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches either a landline or a 400 number. A landline is an optional area code (0 plus two
     * or three digits, optional hyphen), then 7 or 8 digits, then an optional hyphen and one to
     * six extension digits. A 400 number is 400 followed by 3 and then 4 digits with optional
     * hyphens. Examples: "010-12345678-123" or "4001234567".
     */
    private static final Pattern TEL = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$|^400-?\\d{3}-?\\d{4}$");
    private static final Pattern CHINESE_OR_LETTER = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z]{1,16}$");
    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z0-9]{4,10}$");

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean Mobile(String str) {
        // The input is trimmed first, so spaces around the eleven digits are allowed; the second
        // digit must be 3 to 9.
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * 固定电话(可带区号、分机)或 400 电话
     */
    public static boolean Tel(String str) {
        return str != null && TEL.matcher(str.trim()).matches();
    }

    /**
     * 姓名：只能是汉字和字母，1-16 位
     */
    public static boolean ChineseOrLetter(String str) {
        // Unlike Mobile and Tel, this input is not trimmed, so a leading or trailing space fails
        // the match.
        return str != null && CHINESE_OR_LETTER.matcher(str).matches();
    }

    /**
     * 用户名：4-10 位英文或数字
     */
    public static boolean UserName_reg(String str) {
        return str != null && USER_NAME.matcher(str).matches();
    }

    /**
     * 密码长度：4-16 位
     */
    public static boolean Password_length(String str) {
        // The length counts chars, so any characters, spaces included, are allowed.
        return str != null && str.length() >= 4 && str.length() <= 16;
    }
}
