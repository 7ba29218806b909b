/*
 * Tests two things on SettingAboutActivity. With the camera plugged in and PraseVideoServer
 * running, the screen shows version 1.0 and the camera serial that the service stores in MainApp.
 * Five taps on the hardware row within a second open DetectorParamActivity, but only when the
 * activity was started with isUsbConnected true.
 */
package com.selvino.mobileir.mobileirparts.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.DetectorParamActivity;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.server.PraseVideoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import host.UsbThermalCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbThermalCamera.ShadowCameraConnection.class)
public class SettingAboutActivityTest {

    /**
     * Builds and sets up the screen with the isUsbConnected extra it reads.
     */
    private static SettingAboutActivity about(boolean usbConnected) {
        return Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent().putExtra("isUsbConnected", usbConnected)).setup().get();
    }

    @Test
    public void showsVersionAndTheCameraSerial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new UsbThermalCamera().plugIn(app);
        ServiceController<PraseVideoServer> service = Robolectric.buildService(PraseVideoServer.class,
                new Intent().putExtra("status", 1)).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 20000;
        // Polls until the service has put the serial into MainApp; after 20 s the loop just ends
        // and the serial assertion below fails.
        while (MainApp.Companion.getDeviceSN().isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        SettingAboutActivity screen = about(true);
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version_code)).getText().toString());
        assertEquals(UsbThermalCamera.SERIAL, ((TextView) screen.findViewById(R.id.hardware_sn_code)).getText().toString());
        service.destroy();
    }

    @Test
    public void fiveTapsWithinASecondOpenTheExpertScreenOnlyWhenConnected() {
        // Tap times come from the shadow clock, which moves only when advanced, so taps made
        // between advances share one instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        SettingAboutActivity unplugged = about(false);
        for (int i = 0; i < 5; i++) unplugged.findViewById(R.id.hardware).performClick();
        assertNull(shadowOf(unplugged).getNextStartedActivity());

        SettingAboutActivity connected = about(true);
        // Taps 300 ms apart land at 0, 300, 600, 900 and 1200 ms: the first and fifth are more
        // than a second apart, so nothing opens.
        for (int i = 0; i < 5; i++) {
            connected.findViewById(R.id.hardware).performClick();
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        }
        assertNull(shadowOf(connected).getNextStartedActivity());
        // After a 2 s gap the earlier taps no longer count. Four new taps open nothing, and the
        // fifth, at the same instant, opens the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (int i = 0; i < 4; i++) connected.findViewById(R.id.hardware).performClick();
        assertNull(shadowOf(connected).getNextStartedActivity());
        connected.findViewById(R.id.hardware).performClick();
        assertEquals(DetectorParamActivity.class.getName(),
                shadowOf(connected).getNextStartedActivity().getComponent().getClassName());
    }
}
