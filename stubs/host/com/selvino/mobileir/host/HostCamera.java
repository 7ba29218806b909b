/*
 * takePicture calls its callbacks at once on the calling thread, unlike Android's asynchronous
 * camera, and every JPEG is the same generated 640 x 480 scene.
 */
package com.selvino.mobileir.host;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the visible-light camera: Robolectric's Camera shadow, whose pictures are a JPEG of
 * a plain scene (a light sky over a green ground with a red square in the middle), 640 x 480.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    @RealObject
    private Camera real;

    /** The JPEG every picture gives. */
    public static byte[] picture() {
        int[] px = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean square = Math.abs(x - WIDTH / 2) < 60 && Math.abs(y - HEIGHT / 2) < 60;
                px[y * WIDTH + x] = square ? 0xFFD32F2F : y < HEIGHT / 2 ? 0xFF90CAF9 : 0xFF388E3C;
            }
        }
        Bitmap b = Bitmap.createBitmap(px, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, real);
        if (jpeg != null) jpeg.onPictureTaken(picture(), real);
    }
}
