/*
 * Holds one isotherm setting: its type, a temperature band, and two colours. Access is through
 * plain getters and setters, with no range checks and no check that high is above low.
 */
package com.valvatec.modules.coloredtape;

/**
 * 等温线：温度区间及其颜色
 */
public class Isotherm {

    /**
     * None is the only type, and getValue gives its number, 0.
     */
    public enum IsothermType {
        None(0);

        private final int value;

        IsothermType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The type starts as None, and both temperatures and both colours are 0 until set.
     */
    private IsothermType isothermType = IsothermType.None;
    private float highTemperature;
    private float lowTemperature;
    private int color;
    private int otherColor;

    public IsothermType getIsothermType() {
        return isothermType;
    }

    public void setIsothermType(IsothermType isothermType) {
        this.isothermType = isothermType;
    }

    public float getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(float highTemperature) {
        this.highTemperature = highTemperature;
    }

    public float getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(float lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOtherColor() {
        return otherColor;
    }

    public void setOtherColor(int otherColor) {
        this.otherColor = otherColor;
    }
}
