/*
 * Opens the scene chooser with scene type 2 stored in MainApp and checks that the night row is
 * highlighted in mi_yellow. It then taps the camera row and checks three things: scene type
 * becomes 1, the live video screen is started and the chooser finishes.
 */
package com.selvino.mobileir.mobileirparts.sensechoose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SenseActivityTest {

    @Test
    public void choosingASceneSetsItAndReopensTheLiveScreen() {
        // Set before setupActivity, since the highlight asserted below is chosen while the
        // activity is created.
        MainApp.Companion.setSenceType(2);
        SenseActivity scenes = Robolectric.setupActivity(SenseActivity.class);
        assertEquals(scenes.getResources().getColor(R.color.mi_yellow),
                ((ColorDrawable) scenes.findViewById(R.id.night).getBackground()).getColor());

        scenes.findViewById(R.id.camera).performClick();
        assertEquals(1, MainApp.Companion.getSenceType());
        Intent live = shadowOf(scenes).getNextStartedActivity();
        assertEquals(RealTimeVideoActivity.class.getName(), live.getComponent().getClassName());
        // The default passed here is true, so the check passes only if the extra is present and
        // false.
        assertFalse(live.getBooleanExtra("account_conflict", true));
        assertTrue(scenes.isFinishing());
    }
}
