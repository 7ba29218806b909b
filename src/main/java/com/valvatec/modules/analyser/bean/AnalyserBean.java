/*
 * Mutable holder that an analyser is built from and reports into. ManagerAnalyser reads its type,
 * corner points and title when creating the view. The fields are plain get and set pairs with no
 * checks and no copying.
 */
package com.valvatec.modules.analyser.bean;

import android.graphics.PointF;

import com.valvatec.modules.analyser.enumeration.AnalyserType;
import com.valvatec.modules.analyser.enumeration.MarkType;

/**
 * 分析工具的数据：类型、标题、原图坐标下的两个角点，以及测得的温度
 */
public class AnalyserBean {
    /**
     * By default the analyser is a rectangle with an empty title.
     */
    private AnalyserType analyserType = AnalyserType.RECT;
    private String title = "";
    /**
     * The corner points are null until set, and addAnalyser passes them on unchecked.
     */
    private PointF startPoint;
    private PointF endPoint;
    /**
     * The temperatures stay 0 until set.
     */
    private float tempMax;
    private float tempMin;
    private float tempAvg;
    /**
     * These points start at (0, 0) rather than null. The getters hand out these same objects, so
     * changing a returned point changes the bean.
     */
    private PointF maxTempPoint = new PointF();
    private PointF minTempPoint = new PointF();
    /**
     * markStatus, maxInclude and minInclude all default to false.
     */
    private boolean markStatus;
    /**
     * markType is HIGH_LOW until set otherwise.
     */
    private MarkType markType = MarkType.HIGH_LOW;
    private boolean maxInclude;
    private boolean minInclude;

    public AnalyserType getAnalyserType() {
        return analyserType;
    }

    public void setAnalyserType(AnalyserType analyserType) {
        this.analyserType = analyserType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(PointF endPoint) {
        this.endPoint = endPoint;
    }

    public float getTempMax() {
        return tempMax;
    }

    public void setTempMax(float tempMax) {
        this.tempMax = tempMax;
    }

    public float getTempMin() {
        return tempMin;
    }

    public void setTempMin(float tempMin) {
        this.tempMin = tempMin;
    }

    public float getTempAvg() {
        return tempAvg;
    }

    public void setTempAvg(float tempAvg) {
        this.tempAvg = tempAvg;
    }

    public PointF getMaxTempPoint() {
        return maxTempPoint;
    }

    public void setMaxTempPoint(PointF maxTempPoint) {
        this.maxTempPoint = maxTempPoint;
    }

    public PointF getMinTempPoint() {
        return minTempPoint;
    }

    public void setMinTempPoint(PointF minTempPoint) {
        this.minTempPoint = minTempPoint;
    }

    public boolean isMarkStatus() {
        return markStatus;
    }

    public void setMarkStatus(boolean markStatus) {
        this.markStatus = markStatus;
    }

    public MarkType getMarkType() {
        return markType;
    }

    public void setMarkType(MarkType markType) {
        this.markType = markType;
    }

    public boolean isMaxInclude() {
        return maxInclude;
    }

    public void setMaxInclude(boolean maxInclude) {
        this.maxInclude = maxInclude;
    }

    public boolean isMinInclude() {
        return minInclude;
    }

    public void setMinInclude(boolean minInclude) {
        this.minInclude = minInclude;
    }
}
