/*
 * Checks whether two chat app packages are installed by asking the package manager for each one's
 * version code. getVersionCode returns -1 when a package is absent.
 */
package com.selvino.mobileir.mobileirparts.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the chat apps that pictures are shared to are installed.
 */
public class AvailableUtils {

    public static boolean isWeixinAvailable(Context context) {
        return getVersionCode(context, "com.tencent.mm") >= 0;
    }

    public static boolean isQQAvailable(Context context) {
        return getVersionCode(context, "com.tencent.mobileqq") >= 0;
    }

    /**
     * The installed version code of the package, -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic package record only.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the not-found case maps to -1; any other exception reaches the caller.
            return -1;
        }
    }
}
