/*
 * Small string checks used for analyser titles.
 */
package com.valvatec.modules.analyser.utils;

/**
 * 分析工具标题相关的字符串方法
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 去掉首字符后的编号，如 "R5" 为 5；没有编号时为 0
     */
    public static int stripFirstChar(String str) {
        // Null, empty or non-numeric input, such as "Rx", throws inside the try and yields 0.
        try {
            return Integer.parseInt(str.substring(1).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
