package com.selvino.mobileir.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A plain renderer stand-in for the host's screen: Robolectric lays the views out but paints no
 * pixels on this machine, so this walks the laid-out views and paints their colours, images, texts
 * and the surfaces' frames into a PNG.
 */
public final class Screen {
    private Screen() { }

    /** The screen's name: the activity and the fragments it shows. */
    public static String name(Activity a) {
        StringBuilder s = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isAdded()) s.append(" / ").append(f.getClass().getSimpleName());
            }
        }
        return s.toString();
    }

    public static BufferedImage capture(Activity a) {
        View root = a.getWindow().getDecorView();
        BufferedImage img = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        draw(g, root, 0, 0);
        g.dispose();
        return img;
    }

    public static void writePng(Activity a, File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(capture(a), "png", file);
    }

    private static void draw(Graphics2D g, View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE) return;
        int w = v.getWidth(), h = v.getHeight();
        Graphics2D c = (Graphics2D) g.create();
        c.clipRect(x, y, w, h);
        paint(c, v.getBackground(), x, y, w, h);
        if (v instanceof SurfaceView) {
            drawFrame(c, (HostSurfaceView) Shadow.extract(v), x, y);
        } else if (v instanceof ImageView) {
            // Unlike Android, the drawable is stretched over the whole padded box whatever the
            // ImageView's scale type, where Android fits and centres it by default.
            paint(c, ((ImageView) v).getDrawable(), x + v.getPaddingLeft(), y + v.getPaddingTop(),
                    w - v.getPaddingLeft() - v.getPaddingRight(), h - v.getPaddingTop() - v.getPaddingBottom());
        } else if (v instanceof TextView) {
            drawText(c, (TextView) v, x, y, w, h);
        } else if (!(v instanceof ViewGroup) && !v.getClass().getName().startsWith("android.")) {
            drawOwn(c, v, x, y, w, h);
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View ch = vg.getChildAt(i);
                // Children are placed by left and top less the scroll only, so the translation,
                // scale, rotation and alpha that Android applies to a view are left out.
                draw(c, ch, x + ch.getLeft() - v.getScrollX(), y + ch.getTop() - v.getScrollY());
            }
        }
        c.dispose();
    }

    /** A view that paints itself: what its onDraw leaves in a bitmap. */
    private static void drawOwn(Graphics2D g, View v, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) return;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            v.draw(new Canvas(b));
        } catch (RuntimeException e) {
            return;
        }
        g.drawImage(toImage(b), x, y, null);
    }

    private static void drawFrame(Graphics2D g, HostSurfaceView s, int x, int y) {
        HostSurfaceView.Frame f = s.lastFrame;
        if (f == null || f.bitmap == null) return;
        float[] m = new float[9];
        f.matrix.getValues(m);
        AffineTransform t = new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y],
                x + m[Matrix.MTRANS_X], y + m[Matrix.MTRANS_Y]);
        g.drawImage(toImage(f.bitmap), t, null);
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(4));
        for (RectF r : f.rects) g.drawRect(x + (int) r.left, y + (int) r.top, (int) r.width(), (int) r.height());
    }

    private static void drawText(Graphics2D g, TextView v, int x, int y, int w, int h) {
        CharSequence text = v.getText();
        if (text == null || text.length() == 0) return;
        g.setColor(new Color(v.getCurrentTextColor(), true));
        // Unlike a TextView, the text is drawn as one line in a plain sans-serif font, with no
        // wrapping or ellipsis, and only centring gravity is followed, so right or end gravity
        // still starts at the left padding.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(v.getTextSize()))));
        int tw = g.getFontMetrics().stringWidth(text.toString());
        int tx = x + v.getPaddingLeft();
        if ((v.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) tx = x + (w - tw) / 2;
        int ty = y + v.getPaddingTop() + g.getFontMetrics().getAscent();
        if ((v.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) ty = y + (h + g.getFontMetrics().getAscent()) / 2;
        g.drawString(text.toString(), tx, ty);
    }

    private static void paint(Graphics2D g, Drawable d, int x, int y, int w, int h) {
        if (d == null || w <= 0 || h <= 0) return;
        if (d instanceof DrawableContainer) {
            paint(g, d.getCurrent(), x, y, w, h);
        } else if (d instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) d).getColor(), true));
            g.fillRect(x, y, w, h);
        } else if (d instanceof GradientDrawable) {
            GradientDrawable gd = (GradientDrawable) d;
            if (gd.getColor() == null) return;
            g.setColor(new Color(gd.getColor().getDefaultColor(), true));
            // Only a solid fill is painted, as a rectangle or oval; corner radii, strokes and
            // gradient colours are not drawn, and a gradient with no solid colour draws nothing.
            if (gd.getShape() == GradientDrawable.OVAL) g.fillOval(x, y, w, h); else g.fillRect(x, y, w, h);
        } else if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            g.setComposite(AlphaComposite.SrcOver);
            g.drawImage(toImage(((BitmapDrawable) d).getBitmap()), x, y, w, h, null);
        }
    }

    private static BufferedImage toImage(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }
}
