/*
 * Turns avatar bitmaps into stored, round images. savePhoto writes a bitmap to external storage as
 * a lossless PNG named after the user and returns where it was saved. toRoundBitmap crops a bitmap
 * to a square and masks it to a circle with transparent corners. The two methods share no state. A
 * rounded result can be passed to savePhoto, and PNG keeps its transparent corners.
 */
package com.selvino.mobileir.mobileirparts.login.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *图形转换工具类
 */
public class SetPhotoZoomUtils {
    /**
     * 保存位图到本地
     *
     * @param bitmap
     * @param path
     * @param username
     * @return
     */
    public static String savePhoto(Bitmap bitmap, String path, String username) {
        // Stays null unless compression succeeds, so the caller gets null when storage is not
        // mounted, the bitmap is null, compress returns false or an exception is thrown.
        String savedPath = null;
        FileOutputStream out = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File dirFile = new File(path);

            if (!dirFile.exists()) {// 如果目录不存在，则创建一个目录
                dirFile.mkdirs();
            }
            // An earlier file for the same username is overwritten, because FileOutputStream
            // truncates it on open.
            File file = new File(path, username + ".png");

            try {
                out = new FileOutputStream(file);
                if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    savedPath = file.getPath();
                    out.flush();
                }
            } catch (FileNotFoundException e) {
                // A failed write deletes the partial file so no truncated image is left under the
                // user's name.
                file.delete();
                e.printStackTrace();

            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return savedPath;

    }

    /**
     * 转换成圆形图像
     *
     * @param bitmap
     * @param imageUri
     * @return
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, Uri imageUri) {
        // 获得图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square images keep the top square of side width; landscape images keep the
        // horizontally centred square, e.g. 400x300 gives clip 50, source 50..350 by 0..300, a
        // 300x300 output and radius 150.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);// 设置画笔无锯齿

        // Clears the new bitmap to fully transparent so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        // 画圆
        paint.setColor(color);
        // The circle's opaque pixels act as the mask; its grey never shows, because SRC_IN keeps
        // only the alpha of what is already drawn.
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // 设置图片取交集时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // With SRC_IN, source pixels survive only inside the circle, copied from the src square
        // into dst, which has the same size.
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
