/*
 * Draws high- and low-temperature markers with text labels over a thermal image, as a transparent,
 * non-clickable image view. Points come in source-image pixels through setMarkInfo and are mapped
 * to view pixels by currentMatrix. That matrix is a cover-fit scale from calcScale, followed by a
 * user zoom from setScale about the centre of the given screen size. onDraw calls drawCursor,
 * which draws a 60x60 marker for each active alarm and calls drawText to place a label box above
 * or below the point, clamped to the image's left and right edges. setLockMove stops new mark info
 * from forcing a redraw.
 */
package com.selvino.mobileir.mobileirparts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.utils.DensityUtils;

public class HighLowCursorMarkShow extends AppCompatImageView {
    private static final String TAG = "HighLowCursorMarkShow";
    //show all cursor
    public final static int SHOW_ALL = 0;
    //show max cursor
    public final static int SHOW_MAX = 1;
    private Bitmap albumLowStartBitmap;
    private Bitmap albumHighStartBitmap;
    private boolean isHighAlarm;
    private boolean isLowAlarm;
    private PointF maxP = new PointF(0, 0); //temp max
    private PointF minP = new PointF(0, 0); //temp min
    private String maxTempTxt = "";//max temp txt
    private String minTempTxt = "";//min temp txt

    //show which type cursor — “max, min, all”
    private int showMarkIndex = 3;
    /**
     * currentScale is the user zoom from setScale, and defaultScale is the fit scale that
     * calcScale derives from screen and source sizes.
     */
    private float currentScale = 1.0f;
    private float defaultScale = 1.0f;
    private Matrix currentMatrix; //current draw matrix
    private float dstPointFMax[];//mapped max point
    private float dstPointFMin[];//mapped min point
    private int iriWidth, iriHeight;//show ipg wxh
    private int screenW, screenH;//scaled w h, the zoom centre is their middle
    private final int textSizePxVal = 46;//text size
    private Paint mPaint;
    private boolean isLock;//skip redraw on new mark info

    /**
     * Max min Temp draw for preview
     *
     * @param context
     * @param showMarkIndex 1:show max  0: show max min
     * @param iri_width     source w
     * @param iri_height    source h
     * @param screen_w      scaled w
     * @param screen_h      scaled h
     */
    public HighLowCursorMarkShow(Context context, int showMarkIndex, int iri_width, int iri_height, int screen_w, int screen_h) {
        super(context);
        this.showMarkIndex = showMarkIndex;
        iriWidth = iri_width;
        iriHeight = iri_height;
        screenW = screen_w;
        screenH = screen_h;
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        isLock = false;
        // calcScale needs iriWidth and iriHeight, so they must be set before this call.
        calcScale(screen_w, screen_h);

        albumHighStartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.high_album);
        albumLowStartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.low_album);
        currentMatrix = new Matrix();
        currentMatrix.setScale(defaultScale, defaultScale);
        // The pivot uses integer division, so a screen width of 1081 puts the zoom centre at
        // x=540.
        currentMatrix.postScale(currentScale, currentScale, screen_w / 2, screen_h / 2);
        dstPointFMax = new float[2];
        dstPointFMin = new float[2];
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * show which type temp max min or all
     * @param index
     */
    public void setShowMarkIndex(int index) {
        showMarkIndex = index;
    }

    /**
     * calculation the scale by screen w/h and img w/h
     * @param screen_w
     * @param screen_h
     */
    private void calcScale(int screen_w, int screen_h) {
        // The larger of the two ratios is kept, so the image covers the screen. With a 256x192
        // source and a 1080x720 screen, 4.21875 beats 3.75. With a 720x1080 screen, 5.625 replaces
        // 2.8125.
        defaultScale = screen_w * 1.0f / iriWidth;
        if (defaultScale < screen_h / (float) iriHeight) {
            defaultScale = screen_h * 1.0f / iriHeight;
        }
    }

    public void setScale(float scale) {
        currentScale = scale;
        currentMatrix.setScale(defaultScale, defaultScale);
        // The matrix is rebuilt from scratch rather than post-scaled again, so repeated calls do
        // not compound the zoom.
        currentMatrix.postScale(currentScale, currentScale, screenW / 2, screenH / 2);
        invalidate();
    }

    /**
     * @param pMax 最高查温点坐标（原始图像坐标）
     * @param pMin 最低查温点坐标（原始图像坐标）
     * @param max  最高查温点温度值字符串
     * @param min  最低查温点温度值字符串
     */
    public void setMarkInfo(PointF pMax, PointF pMin, String max, String min, boolean isMax, boolean isMin) {
        // The caller's PointF objects are kept as references, so changing them later changes what
        // the next draw shows.
        this.maxP = pMax;
        this.maxTempTxt = max;
        this.minP = pMin;
        this.minTempTxt = min;
        this.isHighAlarm = isMax;
        this.isLowAlarm = isMin;
        // While locked, the new values are still stored and appear on the next redraw triggered
        // some other way, such as setScale.
        if (!isLock) {
            this.invalidate();
        }
    }

    /**
     * 设置是否可以锁定不可移动位置
     *
     * @param isLock
     */
    public void setLockMove(boolean isLock) {
        this.isLock = isLock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.setImageMatrix(currentMatrix);
        // Both modes draw the same way. Which markers appear is decided by isHighAlarm and
        // isLowAlarm.
        if (showMarkIndex == SHOW_ALL || showMarkIndex == SHOW_MAX) {
            drawCursor(canvas, maxP, minP, 30);
        }
    }

    private void drawCursor(Canvas canvas, PointF pMax, PointF pMin, int rad) {

        // The marker square spans 2*rad around the mapped point. A source point (100,50) at scale
        // 4.21875 maps to (421.875,210.9375), and int truncation gives Rect(391,180,451,240).
        currentMatrix.mapPoints(dstPointFMax, new float[]{pMax.x, pMax.y});//变换点
        Rect maxtarget = new Rect((int) (dstPointFMax[0] - rad), (int) (dstPointFMax[1] - rad), (int) (dstPointFMax[0] + rad), (int) (dstPointFMax[1] + rad));

        currentMatrix.mapPoints(dstPointFMin, new float[]{pMin.x, pMin.y});//变换点
        Rect mintarget = new Rect((int) (dstPointFMin[0] - rad), (int) (dstPointFMin[1] - rad), (int) (dstPointFMin[0] + rad), (int) (dstPointFMin[1] + rad));

        // When neither alarm flag is set, no marker or label is drawn. Markers are always drawn
        // before labels, so labels sit on top.
        if (isHighAlarm && !isLowAlarm) {
            canvas.drawBitmap(albumHighStartBitmap, new Rect(0, 0, albumHighStartBitmap.getWidth(), albumHighStartBitmap.getHeight()), maxtarget, mPaint);
            drawText(canvas, maxTempTxt, pMax);
        } else if (!isHighAlarm && isLowAlarm) {
            canvas.drawBitmap(albumLowStartBitmap, new Rect(0, 0, albumLowStartBitmap.getWidth(), albumLowStartBitmap.getHeight()), mintarget, mPaint);
            drawText(canvas, minTempTxt, pMin);
        } else if (isHighAlarm && isLowAlarm) {
            canvas.drawBitmap(albumHighStartBitmap, new Rect(0, 0, albumHighStartBitmap.getWidth(), albumHighStartBitmap.getHeight()), maxtarget, mPaint);
            canvas.drawBitmap(albumLowStartBitmap, new Rect(0, 0, albumLowStartBitmap.getWidth(), albumLowStartBitmap.getHeight()), mintarget, mPaint);
            drawText(canvas, maxTempTxt, pMax);
            drawText(canvas, minTempTxt, pMin);
        }
    }

    private void drawText(Canvas canvas, String str, PointF point) {
        //View点
        float[] f1 = new float[2];
        // f1 is the label's anchor in view pixels. f2 and f3 are the mapped image corners and
        // bound the label box on the left, the right and, for the above-or-below choice, the top.
        currentMatrix.mapPoints(f1, new float[]{point.x, point.y});
        //锚点0点在view中的坐标
        float[] f2 = new float[2];
        currentMatrix.mapPoints(f2, new float[]{0, 0});
        //图像右下角在view中的坐标
        float[] f3 = new float[2];
        currentMatrix.mapPoints(f3, new float[]{iriWidth, iriHeight});

        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(10);
        mPaint.setTextSize(46);
        int[] wh = DensityUtils.Companion.getStringSize(str, 46);
        // The height needed above the point is the box (text height plus 8), a 4 px gap, the 30 px
        // marker radius and 1. For example, text measuring 100x40 gives 83 and a half box width
        // prex of 54.
        int targetHeight = 8 + wh[1] + 4 + 30 + 1;
        int prex = (8 + wh[0]) / 2;
        // The horizontal fit test uses half the box width, but never less than 31, the marker
        // radius plus 1. With 100 px text, 108 > 62, so it is 54.
        int offsetHeight = 8 + wh[0] > 62 ? prex : 31;

        RectF drawBackRect = new RectF();

        // The six branches cover every case: above or below, then centred, clamped to the left
        // edge or clamped to the right edge. When the box overflows both sides, the left-edge
        // branch wins because it is tested first.
        if (f1[1] - targetHeight >= f2[1] && f1[0] - offsetHeight >= f2[0] && f1[0] + offsetHeight <= f3[0]) {
            //显示在靶心上方
            drawBackRect.left = f1[0] - prex;
            drawBackRect.top = f1[1] - targetHeight;
            drawBackRect.right = drawBackRect.left + wh[0] + 8;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        } else if (f1[1] - targetHeight >= f2[1] && f1[0] - offsetHeight < f2[0]) {//左上，文字内容起始点取f2
            drawBackRect.left = f2[0];
            drawBackRect.right = drawBackRect.left + wh[0] + 8;
            drawBackRect.top = f1[1] - targetHeight;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        } else if (f1[1] - targetHeight >= f2[1] && f1[0] + offsetHeight > f3[0]) {//右上，文字内容终点取f3
            drawBackRect.right = f3[0];
            drawBackRect.left = drawBackRect.right - wh[0] - 8;
            drawBackRect.top = f1[1] - targetHeight;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        } else if (f1[1] - targetHeight < f2[1] && f1[0] - offsetHeight >= f2[0] && f1[0] + offsetHeight <= f3[0]) {
            //显示在靶心下方，文字4像素外边距
            drawBackRect.left = f1[0] - prex;
            // Below placement starts 35 px under the point, which is radius 30 plus 1 plus a 4 px
            // gap. For a point at (200,50) with 100x40 text and an image origin at (0,0), 50-83 is
            // below 0, so the box becomes (146,85)-(254,133).
            drawBackRect.top = f1[1] + 30 + 1 + 4;
            drawBackRect.right = drawBackRect.left + wh[0] + 8;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        } else if (f1[1] - targetHeight < f2[1] && f1[0] - offsetHeight < f2[0]) {//左下
            drawBackRect.left = f2[0];
            drawBackRect.right = drawBackRect.left + wh[0] + 8;
            drawBackRect.top = f1[1] + 30 + 1 + 4;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        } else if (f1[1] - targetHeight < f2[1] && f1[0] + offsetHeight > f3[0]) {//右下
            drawBackRect.right = f3[0];
            drawBackRect.left = drawBackRect.right - wh[0] - 8;
            drawBackRect.top = f1[1] + 30 + 1 + 4;
            drawBackRect.bottom = drawBackRect.top + wh[1] + 8;
        }

        // Only the fill colour set here matters for the box, since the black set earlier is
        // replaced before anything is drawn. The paint ends white and opaque, which is the alpha
        // the next marker bitmap is drawn with.
        mPaint.setColor(Color.argb(100, 0, 0, 0));
        canvas.drawRect(drawBackRect, mPaint);
        mPaint.setColor(Color.WHITE);
        // The "---" text gets its baseline 1 px below the box bottom, while every other string
        // sits 4 px above it and 4 px in from the left edge.
        if (str.equals("---"))
            canvas.drawText(str, drawBackRect.left + 4, drawBackRect.bottom + 1, mPaint);
        else
            canvas.drawText(str, drawBackRect.left + 4, drawBackRect.bottom - 4, mPaint);
    }
}
