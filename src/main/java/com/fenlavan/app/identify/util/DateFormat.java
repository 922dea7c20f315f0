/*
 * Converts between Date and text with SimpleDateFormat under the Chinese locale, using getPattern
 * to map numeric type codes to patterns. Parsing checks Utils.isNull first, so blank or "null"
 * text yields null rather than an exception. Each call builds its own formatter, so no formatter
 * state is shared between threads.
 */
package com.fenlavan.app.identify.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public class DateFormat {

    /**
     * 按类型格式化日期，空日期返回空串
     *
     * @param type 1 yyyy-MM-dd HH:mm:ss；2 yyyy-MM-dd HH:mm:ss；3 yyyy-MM-dd HH:mm；5 yyyy-MM-dd；
     *             10 yyyy-MM；11 yyyy；12 yyyy-MM-dd HH:mm；13 yyyy-MM-dd HH:mm；其他 yyyy-MM-dd
     */
    public static String formatDateByType(Date date, int type) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(getPattern(type), Locale.CHINA).format(date);
    }

    /**
     * Several codes share a pattern: 1 and 2 give seconds; 3, 12 and 13 give minutes; 5 and any
     * unknown code, such as 0 or 99, fall through to the plain day pattern.
     */
    private static String getPattern(int type) {
        switch (type) {
            case 1:
            case 2:
                return "yyyy-MM-dd HH:mm:ss";
            case 3:
            case 12:
            case 13:
                return "yyyy-MM-dd HH:mm";
            case 10:
                return "yyyy-MM";
            case 11:
                return "yyyy";
            case 5:
            default:
                return "yyyy-MM-dd";
        }
    }

    /**
     * 解析 yyyy-MM-dd 格式的日期(其后的时间部分忽略)，无法解析时返回 null
     */
    public static Date StrToDate(String str) {
        return StrToDate(str, "yyyy-MM-dd");
    }

    /**
     * 按给定格式解析日期，无法解析时返回 null
     */
    public static Date StrToDate(String str, String pattern) {
        if (Utils.isNull(str)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed first. parse reads from the start and stops once the
            // pattern is used up, which is why "2020-05-01 08:30" parses as the day alone with the
            // one-argument overload.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
