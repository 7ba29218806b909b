/*
 * Shadows SurfaceView so the holder's callbacks run on attach and detach, and each lockCanvas
 * records what is drawn into a Frame that tests read from lastFrame.
 */
package com.selvino.mobileir.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Host stand-in for the window system's surfaces (a shadow of SurfaceView): the surface is created
 * when the view is attached and destroyed when it is detached, and lockCanvas gives a canvas that
 * shows the frame being drawn into it (the bitmap, its matrix and the rectangles drawn over it), so
 * the host can show it and tests can look at it.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    /** What the last posted frame held. */
    public static class Frame {
        public Bitmap bitmap;
        public final Matrix matrix = new Matrix();
        public final List<RectF> rects = new ArrayList<>();
    }

    private final Holder holder = new Holder();
    public Frame lastFrame;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.callbacks)) c.surfaceCreated(holder);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback c : new ArrayList<>(holder.callbacks)) c.surfaceDestroyed(holder);
    }

    private class FrameCanvas extends Canvas {
        final Frame frame = new Frame();

        @Override
        public void drawColor(int color, android.graphics.PorterDuff.Mode mode) {
            frame.bitmap = null;
            frame.rects.clear();
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            frame.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (matrix != null) frame.matrix.set(matrix);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            if (right > left && bottom > top && android.graphics.Color.alpha(paint.getColor()) != 0) frame.rects.add(new RectF(left, top, right, bottom));
        }
    }

    private class Holder implements SurfaceHolder {
        final Set<Callback> callbacks = new LinkedHashSet<>();

        @Override public void addCallback(Callback callback) { callbacks.add(callback); }
        @Override public void removeCallback(Callback callback) { callbacks.remove(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Unlike Android, which returns null when no surface is valid, lockCanvas always gives a
         * new canvas. lastFrame is replaced at lock time, because unlockCanvasAndPost does
         * nothing.
         */
        @Override public Canvas lockCanvas() { FrameCanvas c = new FrameCanvas(); lastFrame = c.frame; return c; }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 0, 0); }
        @Override public Surface getSurface() { return null; }
    }
}
