/*
 * Drives the app's activities and services under Robolectric as Android's managers would. open
 * keeps one top activity over a stack of stopped ones. startService creates each service once and
 * wires its binder for bindService. run alternates dispatch of newly started components with 20 ms
 * of looper time and 20 ms of real sleep, so worker threads move on too. reset ends everything
 * between tests.
 */
package com.selvino.mobileir.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host program's part under Robolectric (a stand-in for Android's activity and service
 * managers): starts the launcher activity as Android would, grants the runtime permissions a user
 * would grant, creates and starts the services the app starts (and hands each one's binder to
 * bindService for it), opens the activities the app starts, brings back the activity below one
 * that finishes, answers a USB device's attachment, and keeps the main looper running.
 */
public final class Host {
    private static final long STEP_MS = 20;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private static ActivityController<? extends Activity> top;
    private static int startId;

    private Host() { }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What a user grants when the app asks. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity (the Application exists already). */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        intent.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        return open(intent);
    }

    /**
     * Opens an activity from an intent, as the activity manager would: a finished activity is
     * destroyed, and a singleTask activity that is still alive comes back with the new intent.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Unlike Android, where a standard launch makes a new instance, an intent for the live
            // top activity's own class goes to onNewIntent here, as it would for singleTop.
            if (top != null && !top.get().isFinishing() && top.get().getClass() == cls) {
                top.newIntent(intent);
                return top.get();
            }
            if (top != null && top.get().isFinishing()) top.pause().stop().destroy();
            else if (top != null) stopped.add(top.pause().stop());
            boolean singleTask = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
            for (ActivityController<? extends Activity> c : stopped) {
                // The singleTask activity comes back alone. Android would also destroy the
                // activities above it, which here stay in stopped.
                if (singleTask && c.get().getClass() == cls && !c.get().isFinishing()) {
                    stopped.remove(c);
                    top = c.restart().newIntent(intent).resume();
                    return top.get();
                }
            }
            ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, intent);
            // one task: an activity opened over others is not its root
            shadowOf(created.get()).setIsTaskRoot(stopped.isEmpty());
            top = created.setup();
            return top.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity top() {
        return top == null ? null : top.get();
    }

    /** Creates (once) and starts a service the app asked for; its binder then answers bindService. */
    public static Service startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> sc = services.get(name);
        try {
            if (sc == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                sc = Robolectric.buildService(cls, intent).create();
                services.put(name, sc);
                // onBind runs once, at creation, with the first start intent, and that binder
                // answers every later bindService. Android calls onBind when a client first binds.
                IBinder binder = sc.get().onBind(intent);
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(intent.getComponent()), intent.getComponent(), binder);
                // as on Android, unbinding does not call onServiceDisconnected
                shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        sc.withIntent(intent).startCommand(0, ++startId);
        return sc.get();
    }

    /**
     * Runs what the app started since the last call: services, then activities; then, when the
     * top activity has finished, the one below it comes back.
     */
    public static void dispatch() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) startService(i);
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            // Activities of other packages are dropped, where Android would start them.
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(app().getPackageName())) open(i);
        }
        if (top != null && top.get().isFinishing() && !stopped.isEmpty()) {
            top.pause().stop().destroy();
            top = stopped.remove(stopped.size() - 1).restart().resume();
        }
    }

    /**
     * Android's answer to a USB device being plugged in: the attach broadcast and, while the app
     * shows a screen, the start of its activity whose USB_DEVICE_ATTACHED intent filter and device
     * filter (the manifest's meta-data) match the device. Before that, StartApp and the tests start
     * the app from the launcher.
     */
    public static void usbAttached(UsbDevice device) {
        app().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        if (top == null) return;
        Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app().getPackageName());
        for (ResolveInfo r : app().getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA)) {
            Bundle meta = r.activityInfo.metaData;
            if (meta != null && matches(meta.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED), device)) {
                open(intent.setComponent(new ComponentName(app().getPackageName(), r.activityInfo.name))
                        .putExtra(UsbManager.EXTRA_DEVICE, device).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
    }

    /** Whether a device filter (res/xml) lists the device; an id it leaves out matches any. */
    private static boolean matches(int filter, UsbDevice device) {
        try (XmlResourceParser p = app().getResources().getXml(filter)) {
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG && p.getName().equals("usb-device")
                        && matches(p.getAttributeValue(null, "vendor-id"), device.getVendorId())
                        && matches(p.getAttributeValue(null, "product-id"), device.getProductId())) return true;
            }
            return false;
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean matches(String id, int value) {
        return id == null || Integer.decode(id) == value;
    }

    /** Lets the app run for a while: the main looper's clock and the worker threads both move on. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += STEP_MS) {
            dispatch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        dispatch();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends what the host started (between tests in one process). */
    public static void reset() {
        for (ServiceController<? extends Service> sc : services.values()) {
            try {
                sc.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        // destroyed, the screens leave the app's event bus
        if (top != null) stopped.add(top);
        for (ActivityController<? extends Activity> c : stopped) {
            try {
                if (c == top) c.pause().stop();
                c.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stopped.clear();
        top = null;
    }
}
