/*
 * Builds Analyser records as they come from a picture file and converts each with
 * ConvertAnalyserUtil into a shape bean. Each bean is added to a ManagerAnalyser whose container
 * is an AnalyserIfrCameraShow, and the manager's shapes are then converted back. The test checks
 * one child view per shape of the right class, titles kept or assigned, and only the newest shape
 * selected. It also checks that the round trip keeps type, title and both corners.
 */
package com.selvino.mobileir.mobileirparts.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.selvino.mobileir.mobileirparts.home.view.AnalyserIfrCameraShow;
import com.selvino.mobileir.mobileirparts.jni.Analyser;
import com.valvatec.modules.analyser.AnalyserEllipse;
import com.valvatec.modules.analyser.AnalyserRect;
import com.valvatec.modules.analyser.ManagerAnalyser;
import com.valvatec.modules.analyser.enumeration.AnalyserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertAnalyserUtilTest {

    /**
     * Sets the jni Analyser's type from the AnalyserType's numeric type, along with its title and
     * two corner points.
     */
    private static Analyser analyser(AnalyserType type, String title, float x1, float y1, float x2, float y2) {
        Analyser a = new Analyser();
        a.setType(type.getType());
        a.setTitle(title);
        a.setX1(x1);
        a.setY1(y1);
        a.setX2(x2);
        a.setY2(y2);
        return a;
    }

    private static String describe(Analyser a) {
        // Joins type, title and both corners into one string, so two records can be compared field
        // by field in a single assertEquals.
        return a.getType() + " " + a.getTitle() + " " + a.getX1() + "," + a.getY1() + " " + a.getX2() + "," + a.getY2();
    }

    @Test
    public void fileAnalysersBecomeShapesOverTheContainerAndConvertBack() {
        ManagerAnalyser manager = new ManagerAnalyser();
        AnalyserIfrCameraShow show = new AnalyserIfrCameraShow(RuntimeEnvironment.getApplication(), null);
        // The view is given the 270×360 size and the manager, and the manager is given the same
        // size and the view as its container, before any shape is added.
        show.initAnalyser(manager, new int[]{270, 360});
        manager.setContainViewInfo(RuntimeEnvironment.getApplication(), null, 270, 360, show);

        // as AnalyzeActivity reads them from a picture file
        List<Analyser> fromFile = Arrays.asList(
                analyser(AnalyserType.RECT, "R4", 20, 30, 120, 150),
                analyser(AnalyserType.ELLIPSE, "C2", 100, 200, 180, 260),
                analyser(AnalyserType.ELLIPSE, "", 10, 10, 50, 40));
        for (Analyser a : fromFile) {
            manager.addAnalyser(ConvertAnalyserUtil.Companion.convertAnalyser2AnalyserBean(a));
        }

        assertEquals(3, manager.getAllAnalyserNums());
        // Each added shape becomes one child view of the container, in insertion order.
        assertEquals(3, show.getChildCount());
        assertEquals(AnalyserRect.class, show.getChildAt(0).getClass());
        assertEquals(AnalyserEllipse.class, show.getChildAt(1).getClass());
        assertEquals("R4", manager.getAllAnalyser().get(0).getTitle());
        assertEquals("C2", manager.getAllAnalyser().get(1).getTitle());
        // an untitled ellipse is numbered after the titles already placed
        assertEquals("C3", manager.getAllAnalyser().get(2).getTitle());
        // only the newest is selected
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(manager.getAllAnalyser().get(0).isSelect(),
                manager.getAllAnalyser().get(1).isSelect(), manager.getAllAnalyser().get(2).isSelect()));

        // Converting back keeps the order, and the untitled ellipse returns with its assigned
        // title and its original corners.
        ArrayList<Analyser> back = ConvertAnalyserUtil.Companion.convertAnalyserInterface2Analysers(manager.getAllAnalyser());
        assertEquals(describe(fromFile.get(0)), describe(back.get(0)));
        assertEquals(describe(fromFile.get(1)), describe(back.get(1)));
        assertEquals(describe(analyser(AnalyserType.ELLIPSE, "C3", 10, 10, 50, 40)), describe(back.get(2)));
    }
}
