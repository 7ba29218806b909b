/*
 * Checks the analyser overlay view through a ManagerAnalyser: a helper lays the overlay out over
 * an image half its size, analysers are added to the manager from an AnalyserBean, and the points
 * each analyser covers are compared as sets with expected pixel rectangles. Touches are sent to
 * the overlay in view coordinates while points are in image coordinates, so every expectation
 * halves the touch positions.
 */
package com.selvino.mobileir.mobileirparts.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.valvatec.modules.analyser.ManagerAnalyser;
import com.valvatec.modules.analyser.bean.AnalyserBean;
import com.valvatec.modules.analyser.enumeration.AnalyserType;
import com.valvatec.modules.analyser.inter.AnalysersInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyserIfrCameraShowTest {

    /** A 540x720 overlay over a 270x360 image, laid out as the analyse screen does (scale 2). */
    static AnalyserIfrCameraShow overlay(ManagerAnalyser manager) {
        Application ctx = RuntimeEnvironment.getApplication();
        AnalyserIfrCameraShow show = new AnalyserIfrCameraShow(ctx, null);
        show.initAnalyser(manager, new int[]{270, 360});
        manager.setContainViewInfo(ctx, null, 270, 360, show);
        show.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        show.layout(0, 0, 540, 720);
        return show;
    }

    /**
     * Expected set for an inclusive rectangle as "x,y" strings, so sets compare by value;
     * (30,30)-(60,90) gives 31 columns by 61 rows, 1891 entries.
     */
    private static Set<String> pixels(int x1, int y1, int x2, int y2) {
        Set<String> set = new HashSet<>();
        for (int y = y1; y <= y2; y++) for (int x = x1; x <= x2; x++) set.add(x + "," + y);
        return set;
    }

    /**
     * Truncates float points to int, and the set drops repeats, so only which pixels are covered
     * gets compared.
     */
    private static Set<String> pixels(AnalysersInterface analyser) {
        Set<String> set = new HashSet<>();
        for (PointF p : analyser.getAllPoints()) set.add((int) p.x + "," + (int) p.y);
        return set;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void rectangleCoversItsPixelsAndMovesByTouch() {
        ManagerAnalyser manager = new ManagerAnalyser();
        AnalyserIfrCameraShow show = overlay(manager);
        AnalyserBean bean = new AnalyserBean();
        bean.setAnalyserType(AnalyserType.RECT);
        bean.setStartPoint(new PointF(30, 30));
        bean.setEndPoint(new PointF(60, 90));
        manager.addAnalyser(bean);
        AnalysersInterface rect = manager.getAllAnalyser().get(0);
        // Adding the bean through the manager puts one child view into the overlay.
        assertEquals(1, show.getChildCount());
        assertEquals(31 * 61, rect.getAllPoints().length);
        assertEquals(pixels(30, 30, 60, 90), pixels(rect));

        // view (90,120) is image (45,60): inside the body, away from the corner handles
        touch(show, MotionEvent.ACTION_DOWN, 90, 120);
        // The drag is (20,20) in the view and (10,10) in the image, so 30..60 by 30..90 becomes
        // 40..70 by 40..100.
        touch(show, MotionEvent.ACTION_MOVE, 110, 140);
        touch(show, MotionEvent.ACTION_UP, 110, 140);
        assertEquals(pixels(40, 40, 70, 100), pixels(rect));

        // a touch outside every analyser moves nothing
        touch(show, MotionEvent.ACTION_DOWN, 500, 700);
        touch(show, MotionEvent.ACTION_MOVE, 400, 600);
        touch(show, MotionEvent.ACTION_UP, 400, 600);
        assertEquals(pixels(40, 40, 70, 100), pixels(rect));
    }

    @Test
    public void flatEllipseKeepsItsWidestRow() {
        ManagerAnalyser manager = new ManagerAnalyser();
        overlay(manager);
        AnalyserBean bean = new AnalyserBean();
        bean.setAnalyserType(AnalyserType.ELLIPSE);
        bean.setStartPoint(new PointF(100, 100));
        bean.setEndPoint(new PointF(140, 104));
        manager.addAnalyser(bean);
        // The ellipse is five rows tall, y 100 to 104; only containment is checked, so the row's
        // end pixels 100 and 140 may or may not be present.
        Set<String> points = pixels(manager.getAllAnalyser().get(0));
        // the centre row (y 102) is the widest: it must span the ellipse from end to end
        assertTrue(points.containsAll(pixels(101, 102, 139, 102)));
    }
}
