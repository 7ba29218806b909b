/*
 * Checks that setLowHight shows a new low and high on ColoredTapeView unless the tape is locked,
 * and that after unlocking the values are held within the setTemperatureRangeLimit range.
 */
package com.valvatec.modules.coloredtape.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColoredTapeViewTest {

    @Test
    public void showsNewRangeUnlessLocked() {
        ColoredTapeView tape = new ColoredTapeView(RuntimeEnvironment.getApplication(), null);
        tape.setTemperatureRangeLimit(-20f, 150f);
        tape.setLowHight(20.5f, 36.6f);
        assertEquals(20.5f, tape.low, 0f);
        assertEquals(36.6f, tape.high, 0f);

        tape.setLock(true);
        tape.setLowHight(10f, 200f);
        assertEquals(20.5f, tape.low, 0f);
        assertEquals(36.6f, tape.high, 0f);

        tape.setLock(false);
        tape.setLowHight(10f, 200f);
        assertEquals(10f, tape.low, 0f);
        // 200 is above the limit of 150 and comes back as 150. 10 lies inside -20 to 150 and is
        // kept.
        assertEquals(150f, tape.high, 0f);
    }
}
