/*
 * Which temperature values an analyser marks.
 */
package com.valvatec.modules.analyser.enumeration;

/**
 * 分析工具标记的温度项（最高、最低、平均的组合）
 */
public enum MarkType {
    HIGH, LOW, AVG, HIGH_LOW, HIGH_AVG, LOW_AVG, HIGH_AVG_LOW
}
