/*
 * Plain holder of one analysis tool row as the info list shows it: the tool name, an int type, and
 * three temperatures already formatted as strings.
 */
package com.selvino.mobileir.mobileirparts.analyser;

/**
 * 分析工具列表的一行：名称、类型及显示用的最高/最低/平均温度文字
 */
public class AlalyzeTemperature {
    /**
     * The string fields start empty rather than null, so a list row can show an item whose values
     * were never set.
     */
    private String alayzeName = "";
    /**
     * type defaults to 0, and the info list adapter never reads it.
     */
    private int type;
    private String maxAlalyzeTemperature = "";
    private String minAlalyzeTemperature = "";
    private String avgAlalyzeTemperature = "";

    public String getAlayzeName() {
        return alayzeName;
    }

    public void setAlayzeName(String alayzeName) {
        this.alayzeName = alayzeName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMaxAlalyzeTemperature() {
        return maxAlalyzeTemperature;
    }

    public void setMaxAlalyzeTemperature(String maxAlalyzeTemperature) {
        this.maxAlalyzeTemperature = maxAlalyzeTemperature;
    }

    public String getMinAlalyzeTemperature() {
        return minAlalyzeTemperature;
    }

    public void setMinAlalyzeTemperature(String minAlalyzeTemperature) {
        this.minAlalyzeTemperature = minAlalyzeTemperature;
    }

    public String getAvgAlalyzeTemperature() {
        return avgAlalyzeTemperature;
    }

    public void setAvgAlalyzeTemperature(String avgAlalyzeTemperature) {
        this.avgAlalyzeTemperature = avgAlalyzeTemperature;
    }
}
