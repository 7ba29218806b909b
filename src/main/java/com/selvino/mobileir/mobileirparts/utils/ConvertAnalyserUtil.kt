/*
 * Converts between the analyser records stored in picture files and the analysers the UI works
 * with. One direction turns a single record into an AnalyserBean; the other turns a list of UI
 * analysers into new records. Both copy the type, the title and two end points.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.graphics.PointF
import com.selvino.mobileir.mobileirparts.jni.Analyser
import com.valvatec.modules.analyser.bean.AnalyserBean
import com.valvatec.modules.analyser.enumeration.AnalyserType
import com.valvatec.modules.analyser.inter.AnalysersInterface

/**
 * 图片文件中的分析工具（Analyser）与界面分析工具（AnalyserBean / AnalysersInterface）之间的转换
 */
class ConvertAnalyserUtil {

    companion object {

        fun convertAnalyser2AnalyserBean(analyser: Analyser): AnalyserBean {
            val bean = AnalyserBean()
            bean.analyserType = AnalyserType.fromType(analyser.type)
            bean.title = analyser.title
            bean.startPoint = PointF(analyser.x1, analyser.y1)
            bean.endPoint = PointF(analyser.x2, analyser.y2)
            return bean
        }

        fun convertAnalyserInterface2Analysers(list: ArrayList<AnalysersInterface>): ArrayList<Analyser> {
            val analysers = ArrayList<Analyser>()
            for (item in list) {
                // Each item must supply at least two points. The first becomes x1/y1 and the
                // second x2/y2; any further points are dropped.
                val points = item.positionPoint
                val analyser = Analyser()
                // The record stores the enum's numeric code, the same value AnalyserType.fromType
                // reads back.
                analyser.type = item.type.type
                analyser.title = item.title
                analyser.x1 = points[0].x
                analyser.y1 = points[0].y
                analyser.x2 = points[1].x
                analyser.y2 = points[1].y
                analysers.add(analyser)
            }
            return analysers
        }
    }
}
