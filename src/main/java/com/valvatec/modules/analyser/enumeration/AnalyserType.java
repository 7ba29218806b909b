/*
 * Analyser kinds, each with the number it is stored under.
 */
package com.valvatec.modules.analyser.enumeration;

/**
 * 分析工具类型，type 为写入图片文件时的编号
 */
public enum AnalyserType {
    POINT(0), RECT(1), ELLIPSE(2);

    private final int type;

    AnalyserType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static AnalyserType fromType(int type) {
        for (AnalyserType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        // Unknown numbers fall back to RECT; for example, fromType(7) returns RECT.
        return RECT;
    }
}
