/*
 * Decides whether the screen has a notch. It tries two vendor checks through reflection, then the
 * platform display cutout. A check that throws counts as no notch.
 */
package com.selvino.mobileir.mobileirparts.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * 判断刘海屏
 */
public class judgeNotchUtils {

    public static boolean hasNotchScreen(Activity activity) {
        // A null activity gives false. The checks short-circuit left to right, so the platform
        // check runs only when both vendor checks say no.
        return activity != null && (hasNotchInHuawei(activity) || hasNotchInXiaomi(activity) || hasDisplayCutout(activity));
    }

    private static boolean hasDisplayCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < 28 || activity.getWindow() == null) return false;
        View decor = activity.getWindow().getDecorView();
        // Root insets are null until the view is attached, so calling this before then gives
        // false.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static boolean hasNotchInHuawei(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The reflected method is static, so the receiver passed to invoke is ignored.
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(c);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNotchInXiaomi(Context context) {
        return getInt("ro.miui.notch", context) == 1;
    }

    /**
     * A system property as an int, 0 when it is unset.
     */
    public static int getInt(String key, Context context) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // invoke(null) calls the static getInt with 0 as the default.
            return (Integer) c.getMethod("getInt", String.class, int.class).invoke(null, key, 0);
        } catch (Exception e) {
            return 0;
        }
    }
}
