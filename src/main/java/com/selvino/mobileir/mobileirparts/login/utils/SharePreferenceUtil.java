/*
 * Keeps login and app-state values in private SharedPreferences files, each getter and setter
 * pairing one key in one file. CacheInfo000 holds user name, login type, token and isFirst, and
 * userCacheInfo holds network state plus phone, email and their passwords. FirstBitmapCacheInfo
 * holds the avatar as Base64 PNG text, and guidepath holds isFirstOpen. Every method reopens its
 * file and reassigns the static sp and editor before use, so no call depends on what an earlier
 * one left there. Setters use commit, which writes synchronously, so a getter called right
 * afterwards sees the new value.
 */
package com.selvino.mobileir.mobileirparts.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 保存用户数据
 *
 */
public class SharePreferenceUtil {
    /**
     * File names passed to getSharedPreferences; changing one opens a new, empty file and makes
     * values saved under the old name unreachable.
     */
    public static String userpath = "userCacheInfo";
    public static String path = "CacheInfo000";
    public static String path01 = "FirstBitmapCacheInfo";

    public static String guidepath = "guidepath";

    /**
     * Overwritten by every method, so they only ever hold the preferences and editor of the most
     * recent call.
     */
    public static SharedPreferences sp;
    public static SharedPreferences.Editor editor;

    public static String getCurrentUserName(Context context) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // Returns an empty string until a user name has been stored; the other string getters fall
        // back to an empty string in the same way.
        return sp.getString("username", "");
    }

    public static void setCurrentUserName(Context context, String username) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public static String getLoginType(Context context) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return sp.getString("logintype", "");
    }

    public static void setLoginType(Context context, String type) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("logintype", type);
        editor.commit();
    }

    public static Integer getCurrentNetworkstate(Context context) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        // Defaults to 0 when no state has been stored.
        return sp.getInt("CurrentNetworkstate", 0);
    }

    public static void setCurrentNetworkstate(Context context, int state) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putInt("CurrentNetworkstate", state);
        editor.commit();
    }

    public static String getLoginPhone(Context context) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        return sp.getString("phoneNumber", "");
    }

    public static void setLoginPhone(Context context, String phone) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("phoneNumber", phone);
        editor.commit();
    }

    public static String getLoginPhonePassword(Context context) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        return sp.getString("phonePassword", "");
    }

    public static void setLoginPhonePassword(Context context, String phonePassword) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("phonePassword", phonePassword);
        editor.commit();
    }

    public static String getLoginEmail(Context context) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        return sp.getString("email", "");
    }

    public static void setLoginEmail(Context context, String email) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("email", email);
        editor.commit();
    }

    public static String getLoginEmailPassword(Context context) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        return sp.getString("emailPassword", "");
    }

    public static void setLoginEmailPassword(Context context, String emailPassword) {
        sp = context.getSharedPreferences(userpath, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("emailPassword", emailPassword);
        editor.commit();
    }

    public static String getToken(Context context) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        return sp.getString("token", "");
    }

    public static void setToken(Context context, String token) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    // 存储当前头像，用于用户快速打开程序时显示的头像
    public static Bitmap getFirstBitmap(Context context) {
        // Reverses setFirstBitmap by turning the Base64 text back into PNG bytes and then into a
        // Bitmap. An absent or empty entry returns null without decoding, and BitmapFactory also
        // yields null for bytes it cannot decode.
        sp = context.getSharedPreferences(path01, Context.MODE_PRIVATE);
        String imageBase64 = sp.getString("firstBitmap", "");
        if (TextUtils.isEmpty(imageBase64)) {
            return null;
        }
        byte[] base64 = Base64.decode(imageBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        Bitmap bitmap = BitmapFactory.decodeStream(bais); // bitmap即为还原后的bitmap对象
        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }

    public static void setFirstBitmap(Context context, Bitmap bitmap) {
        sp = context.getSharedPreferences(path01, Context.MODE_PRIVATE);
        if (sp == null) {
            throw new IllegalArgumentException();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap must be non-null because compress is called on it directly; the quality of
        // 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] arrayBitmap = baos.toByteArray();
        // Encoding and decoding both use Base64.DEFAULT, so the line breaks and alphabet written
        // here are the ones getFirstBitmap expects.
        String imageBase64 = new String(Base64.encode(arrayBitmap, Base64.DEFAULT));
        editor = sp.edit();
        editor.putString("firstBitmap", imageBase64);
        editor.commit();
    }

    public static void setRegisterState(Context context, boolean flag) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putBoolean("isFirst", flag);
        editor.commit();
    }

    public static boolean getRegisterState(Context context) {
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        // Reads false when setRegisterState has never been called.
        return sp.getBoolean("isFirst", false);
    }

    public static void setFirstOpen(Context context, boolean isFirstOpen) {
        sp = context.getSharedPreferences(guidepath,
                Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putBoolean("isFirstOpen", isFirstOpen);
        editor.commit();
    }

    public static boolean getFirstOpen(Context context) {
        sp = context.getSharedPreferences(guidepath,
                Context.MODE_PRIVATE);
        // Also false by default, and kept in its own guidepath file, so clean never resets it.
        return sp.getBoolean("isFirstOpen", false);
    }

    public static void clean(Context context) {
        // Wipes every key in CacheInfo000 (user name, login type, token, isFirst) but leaves
        // userCacheInfo, FirstBitmapCacheInfo and guidepath untouched.
        sp = context.getSharedPreferences(path, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.clear().commit();
    }

    public static void cleanFirstBitmap(Context context) {
        // Clears only the cached avatar, so getFirstBitmap returns null afterwards.
        sp = context.getSharedPreferences(path01, Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.clear().commit();
    }

}
