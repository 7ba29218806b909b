/*
 * Contract that every analyser meets for selection, hit testing, moving, and reading or replacing
 * its bean. ManagerAnalyser deselects analysers through setSelected and casts each one to View to
 * add it, so implementations must also be Views.
 */
package com.valvatec.modules.analyser.inter;

import android.graphics.Point;
import android.graphics.PointF;

import com.valvatec.modules.analyser.bean.AnalyserBean;
import com.valvatec.modules.analyser.enumeration.AnalyserType;

/**
 * 分析工具（矩形、椭圆）的公共接口；坐标均为原图坐标
 */
public interface AnalysersInterface {
    boolean isSelect();

    void setSelected(boolean select);

    boolean pointIn(float x, float y);

    void moveWhole(float disX, float disY);

    void move(float x, float y);

    void moveCentre();

    boolean endMove();

    void setAnalyserEntity(AnalyserBean entity, boolean isRepaint);

    AnalyserBean getAnalyserEntity();

    Point getCentrePoints();

    String getTitle();

    PointF[] getAllPoints();

    PointF[] getPositionPoint();

    void recover();

    AnalyserType getType();

    int getCurrentIndex();

    void updateIndex(int index);
}
