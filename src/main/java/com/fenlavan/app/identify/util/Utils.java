/*
 * Static helpers for blank checks, fen–yuan money text and file names, plus one shared mutable
 * counter. Money goes through BigDecimal, so no binary rounding creeps in, and both directions
 * accept text with thousands commas.
 */
package com.fenlavan.app.identify.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 通用工具：空值判断、金额(分/元)换算、文件名生成
 */
public class Utils {

    /**
     * 学堂游客编号，由学堂页面的直播链接(…@_@liveVideo~roomId~nickNum)写入，游客昵称为 "游客"+nickNum
     */
    public static int nickNum = 0;

    /**
     * 为空判断：null、空串、只有空格以及文本 "null" 都算空
     */
    public static boolean isNull(String str) {
        if (str == null) {
            return true;
        }
        String s = str.trim();
        // After trimming, "" and any case of "null" count as empty, so "  NULL " is empty but
        // "nul" is not.
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    /**
     * 非空校验：全部不为空(null 或按文本 isNull 为空)时返回 true，有一个为空即返回 false。
     * 数字按其文本判断，所以总不为空
     */
    public static boolean checkNull(Object... objs) {
        // An empty or null argument list returns false, not true.
        if (objs == null || objs.length == 0) {
            return false;
        }
        for (Object obj : objs) {
            // Each object is judged by its String.valueOf text, so an object whose toString gives
            // "null" also fails.
            if (obj == null || isNull(String.valueOf(obj))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 空值转成空串，其余按文本显示
     */
    public static String getNullString(Object obj) {
        if (obj == null) {
            return "";
        }
        String str = String.valueOf(obj);
        return isNull(str) ? "" : str;
    }

    /**
     * 金额 分 -> 元，保留两位小数并带千分位，如 123456 -> "1,234.56"
     */
    public static String currencyFormatToYuan(long fen) {
        // A long converts exactly to BigDecimal, so any fen amount formats without loss; for
        // example, −5 becomes "-0.05".
        return formatYuan(BigDecimal.valueOf(fen));
    }

    /**
     * 金额 分(文本) -> 元，空值按 0 处理
     */
    public static String currencyFormatToYuan(String fen) {
        if (isNull(fen)) {
            return formatYuan(BigDecimal.ZERO);
        }
        try {
            // Commas are stripped first, so "1,234" reads as 1234 fen; unparseable text shows as
            // "0.00".
            return formatYuan(new BigDecimal(fen.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            return formatYuan(BigDecimal.ZERO);
        }
    }

    private static String formatYuan(BigDecimal fen) {
        // movePointLeft divides by 100 exactly. setScale only rounds inputs that already carried
        // fractions of a fen, e.g. 12.5 fen becomes 0.125, then 0.13.
        BigDecimal yuan = fen.movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        // The pattern always shows two decimals and groups thousands, so 0 gives "0.00".
        return new DecimalFormat("#,##0.00").format(yuan);
    }

    /**
     * 金额 元 -> 分，如 "12.34" -> 1234；空值或不是数字时返回 0
     */
    public static long currencyFormatToFen(String yuan) {
        if (isNull(yuan)) {
            return 0;
        }
        try {
            // "12.345" becomes 1234.5 fen and rounds half-up to 1235, while "abc" throws
            // NumberFormatException and returns 0.
            return new BigDecimal(yuan.trim().replace(",", ""))
                    .movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 生成不重复的文件名(不含扩展名)：时间戳 + 3 位随机数
     */
    public static String genFileName() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // 17 timestamp digits plus a zero-padded number from 000 to 999 make a 20-character name.
        return time + String.format(Locale.CHINA, "%03d", new Random().nextInt(1000));
    }
}
