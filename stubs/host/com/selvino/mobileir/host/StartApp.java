package com.selvino.mobileir.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import host.UsbThermalCamera;

/**
 * The start: runs the app under Robolectric as Android would (MainApp, then the LAUNCHER activity)
 * with the camera stand-ins plugged in and the permissions granted, lets it run, then writes a PNG
 * of the top screen and prints which screen it is. Not a test: started by the README's command.
 * System properties: start.ms (how long it runs, default 6000), start.png (where the PNG goes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, HostCamera.class, UsbThermalCamera.ShadowCameraConnection.class}, qualifiers = "w360dp-h720dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.grantPermissions();
        new UsbThermalCamera().plugIn(Host.app());
        Host.launch();
        Host.run(Long.getLong("start.ms", 6000L));
        Activity top = Host.top();
        File png = new File(System.getProperty("start.png", "target/start/screen.png"));
        Screen.writePng(top, png);
        System.out.println("screen: " + Screen.name(top));
        System.out.println("png: " + png.getAbsolutePath());
        Host.reset();
    }

    public static void main(String[] args) {
        JUnitCore.main(StartApp.class.getName());
    }
}
