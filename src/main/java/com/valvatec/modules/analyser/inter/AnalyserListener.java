package com.valvatec.modules.analyser.inter;

/**
 * 分析工具事件监听
 */
public interface AnalyserListener {
}
