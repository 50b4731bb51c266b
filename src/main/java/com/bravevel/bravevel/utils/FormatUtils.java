package com.bravevel.bravevel.utils;

/**
 * 数字格式化，前面补0到指定长度
 *
 */
public class FormatUtils {


    /**
     * 7 with length 3 gives "007". A number longer than formatLength is printed whole, with
     * nothing cut off.
     */
    public static String frontCompWithZore(int sourceDate, int formatLength) {
        /*
         * 0 指前面补充零
         * formatLength 字符总长度为 formatLength
         * d 代表十进制整数。
         */

        return String.format("%0" + formatLength + "d", sourceDate);
    }
}
