/*
 * Static helpers that return a random int counting from 1 and convert a decimal string to its
 * percentage string.
 */
package com.fenlavan.app.identify.util;

import java.math.BigDecimal;

/**
 * 通用工具类
 */
public class ToolUtils {

    // 生成随机数字
    /** Generates a random int in [1, x]. */
    public static int getIntRandomMethod(int x) {
        // For x = 6, a random value of 0.99 gives (int) 6.94 = 6; x = 0 always gives 1.
        return (int) (1 + Math.random() * (x));
    }

    // 取小数百分比
    public static String getBigDec100(String str) {
        BigDecimal bigdic = new BigDecimal(str);
        // BigDecimal keeps the input's scale, so "0.125" becomes "12.500"; a non-numeric string
        // throws NumberFormatException.
        BigDecimal big100 = bigdic.multiply(new BigDecimal(100));
        return big100.toString();
    }


}
