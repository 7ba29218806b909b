/*
 * Creates rectangle and ellipse analysers from beans, adds them to a container view, and keeps the
 * full list. setContainViewInfo must be called first, because addAnalyser builds every analyser
 * from the context, image size and container stored there. Changes are reported through the
 * RemoveAnalyserI given to setContainViewInfo.
 */
package com.valvatec.modules.analyser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valvatec.modules.analyser.bean.AnalyserBean;
import com.valvatec.modules.analyser.enumeration.AnalyserType;
import com.valvatec.modules.analyser.inter.AnalysersInterface;

import java.util.ArrayList;

/**
 * 管理分析工具：按 AnalyserBean 创建矩形或椭圆，放入容器视图，并保存全部分析工具
 */
public class ManagerAnalyser {

    /**
     * 分析工具删除、修改及数量变化的回调
     */
    public interface RemoveAnalyserI {
        void removeAnalyser(AnalysersInterface analysersInterface);

        void modifyAnalyser();

        void onAnalyserNumsChange();
    }

    /**
     * getAllAnalyser returns this live list, so changes made by callers affect the count and later
     * deselection.
     */
    private final ArrayList<AnalysersInterface> allAnalyser = new ArrayList<>();
    private Context context;
    private RemoveAnalyserI removeAnalyserI;
    private int oriWidth;
    private int oriHeight;
    private ViewGroup containView;

    /**
     * @param oriWidth  原图宽（分析工具坐标系）
     * @param oriHeight 原图高
     * @param containView 放置分析工具的容器
     */
    public void setContainViewInfo(Context context, RemoveAnalyserI removeAnalyserI, int oriWidth,
                                   int oriHeight, ViewGroup containView) {
        this.context = context;
        this.removeAnalyserI = removeAnalyserI;
        this.oriWidth = oriWidth;
        this.oriHeight = oriHeight;
        this.containView = containView;
    }

    /**
     * 按 bean 的类型、角点和标题创建分析工具并放入容器；新工具为选中状态
     */
    public void addAnalyser(AnalyserBean bean) {
        AnalysersInterface analyser;
        // Any other type, such as POINT, returns with nothing added and no callback made.
        if (bean.getAnalyserType() == AnalyserType.RECT) {
            analyser = new AnalyserRect(context, oriWidth, oriHeight, bean.getStartPoint(),
                    bean.getEndPoint(), null, bean.getTitle(), bean);
        } else if (bean.getAnalyserType() == AnalyserType.ELLIPSE) {
            analyser = new AnalyserEllipse(context, oriWidth, oriHeight, bean.getStartPoint(),
                    bean.getEndPoint(), null, bean.getTitle(), bean);
        } else {
            return;
        }
        // Every existing analyser is deselected first, which leaves the new one as the only
        // selected analyser.
        for (AnalysersInterface other : allAnalyser) {
            other.setSelected(false);
        }
        allAnalyser.add(analyser);
        // With no container, the analyser is still listed but never shown.
        if (containView != null) {
            // Each analyser fills the container, so every implementation must be a View, or this
            // cast fails.
            containView.addView((View) analyser, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (removeAnalyserI != null) {
            removeAnalyserI.onAnalyserNumsChange();
        }
    }

    /**
     * 分析工具移动或改变大小后调用，通知修改回调
     */
    public void modifyAnalyser() {
        if (removeAnalyserI != null) {
            removeAnalyserI.modifyAnalyser();
        }
    }

    public ArrayList<AnalysersInterface> getAllAnalyser() {
        return allAnalyser;
    }

    public int getAllAnalyserNums() {
        return allAnalyser.size();
    }
}
