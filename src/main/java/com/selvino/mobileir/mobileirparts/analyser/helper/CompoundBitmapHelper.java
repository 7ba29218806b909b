/*
 * Builds a composite image by drawing bitmaps, text and boxes onto a mutable ARGB_8888 copy of the
 * bitmap given to the constructor. Every draw method paints into that copy through one canvas and
 * one shared Paint. Later calls therefore cover earlier ones. Paint settings left by one call,
 * such as colour and text size, carry into the next call. getFinalBitmap returns the copy itself,
 * so drawing after it still changes the returned bitmap.
 */
package com.selvino.mobileir.mobileirparts.analyser.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.selvino.mobileir.mobileirparts.model.CursorInfo;
import com.selvino.mobileir.mobileirparts.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * Bitmap 合成器
 */

public class CompoundBitmapHelper {
    String TAG = "CompoundBitmapHelper";

    /**
     * Static and shared by all instances. Each constructor resets it from its own context. It
     * insets the caption box and text from the edges.
     */
    private static int padding = 0;
    private Paint mPaint;
    private Context mContext;
    private int mStrColor;
    private int mStrBackgroundColor;//文字背景颜色
    private Bitmap mBackgroundBitmap;
    private Canvas mCanvas;

    private int mDesWidth = 0;
    private int mDesHeight = 0;

    public CompoundBitmapHelper(Context context, Bitmap destBitmap) {
        mContext = context;
        mCanvas = new Canvas();
        mStrColor = Color.WHITE;
        // 初始化画笔
        initPaint();

        // The copy is mutable, so the canvas can draw on it while the caller's bitmap stays
        // untouched. Its size fixes the area used to lay out captions.
        this.mBackgroundBitmap = destBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mDesWidth = mBackgroundBitmap.getWidth();
        mDesHeight = mBackgroundBitmap.getHeight();

        mCanvas.setBitmap(mBackgroundBitmap);

        // 文字背景框距离边界的padding，默认值 5
        padding = DensityUtils.Companion.dp2px(mContext, 5);
    }


    /**
     * 设置文字颜色
     */
    public void setStrColor(int color) {
        this.mStrColor = color;
    }

    public void setStrBackgroundColor(int color) {
        this.mStrBackgroundColor = color;
    }

    /**
     * 获取最终生成的Bitmap
     *
     * @return mBackgroundBitmap
     */
    public Bitmap getFinalBitmap() {

        mCanvas.save();
        mCanvas.restore();

        return mBackgroundBitmap;
    }

    /**
     * 设置要绘制的bitmap
     *
     * @param sourceBitmap
     */
    public void drawBitmap(Bitmap sourceBitmap) {
        if (null == sourceBitmap) {
            return;
        }

        // 获取合成图的Rect
        Rect bitMapRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // Source and destination are the same rectangle at the origin, so the source is drawn
        // unscaled at the top-left, and any part beyond the background is clipped.
        Rect desRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        mCanvas.drawBitmap(sourceBitmap, bitMapRect, desRect, null);
    }

    /**
     * 设置要绘制的bitmap
     */
    public void drawBitmap(Bitmap sourceBitmap, int left, int top) {
        // Unlike the one-argument form, this has no null check. left and top place the source's
        // top-left corner in pixels.
        mCanvas.drawBitmap(sourceBitmap, left, top, null);
    }

    /**
     * 多张图片合成
     */
    public void drawBitmaps(List<Bitmap> bitmapList) {
        for (Bitmap bitmap : bitmapList) {
            // Null entries are skipped by drawBitmap.
            this.drawBitmap(bitmap);
        }
    }


    /**
     * 画字体
     */
    public void drawOneString(Context context, String text, float txSize, int left, int top) {
        if (null == text) {
            return;
        }

        // 现在这里没有限制：字体大于刷新后文字框的大小的情况
        mPaint.setColor(mStrColor);

        // The size is converted from sp, and drawText treats top as the baseline, so the glyphs
        // rise above it.
        int textSize = DensityUtils.Companion.sp2px(context, txSize);// 最后绘制的文字大小
        mPaint.setTextSize(textSize);

        // 绘制文字
        mCanvas.drawText(text, left, top, mPaint);
    }

    /**
     * 画红色矩形框，left 不大于 0 时不画
     */
    public void drawRect(float left, float top, float right, float bottom) {
        if (left <= 0.0f) {
            return;
        }
        // This switches the shared paint to a red 10 px stroke, and back to the fill and width
        // of initPaint after the box, for later draws on this helper.
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPaint.setAntiAlias(true);
        mCanvas.drawRect(left, top, right, bottom, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
    }

    /**
     * drawString with line
     */
    public void drawString(Context context, List<String> text, float txSize) {
        if (null == text || text.size() == 0) {
            return;
        }

        // 拼接文字
        StringBuilder sb = new StringBuilder();
        for (String txt : text) {
            // Each piece gets a trailing space, so ["25.1", "C"] becomes "25.1 C " before
            // wrapping.
            sb.append(txt + " ");
        }

        // -- 文字换行逻辑 --
        List<String> mStrLineList = new ArrayList<>();
        int textStartPos = 0;
        int curStrTotalSize = 0;
        int breakPos = 0;
        String curStr = sb.toString();// 获取所有用户文字
        int curStrLength = curStr.length();
        // Measures the text from the current line start up to i. Once that is wider than the image
        // minus both paddings and 10 px, the line is cut one character before i, and the next line
        // starts at that point.
        for (int i = 0; i < curStrLength; i++) {
            curStrTotalSize =
                    DensityUtils.Companion.getStringSize(curStr.substring(textStartPos, i), txSize)[0];
            if (curStrTotalSize > mDesWidth - 2 * padding - 10) {
                breakPos = i - 1;
                mStrLineList.add(curStr.substring(textStartPos, breakPos));
                textStartPos = breakPos;
            }
        }
        // The text after the last cut is always added, so the list holds at least one line.
        mStrLineList.add(curStr.substring(textStartPos, curStr.length()));
        if (mStrLineList.size() == 0) {
            return;
        }

        // 画文字背景矩形框
        int oneLineHeight =
                DensityUtils.Companion.getStringSize(mStrLineList.get(0), txSize)[1];
        mPaint.setColor(mStrBackgroundColor);

        // The box is one line height per line and sits padding above the bottom edge. With 3 lines
        // of 40 px, a height of 1440 and padding 15, it spans y 1305 to 1425.
        Rect rect = new Rect(padding, mDesHeight - (oneLineHeight * mStrLineList.size()) - padding,
                mDesWidth - padding, mDesHeight - padding);
        mCanvas.drawRect(rect, mPaint);

        // 画文字
        mPaint.setColor(mStrColor);
        int textSize = DensityUtils.Companion.sp2px(context, txSize);// 最后绘制的文字大小
        mPaint.setTextSize(textSize);

        int index = 0;
        for (String str : mStrLineList) {
            index++;
            // index counts from 1, so the last line's baseline is mDesHeight - padding - 2 and
            // each earlier line sits one line height higher. In the example above, the baselines
            // are 1343, 1383 and 1423.
            mCanvas.drawText(str,
                    0 + padding + 2,
                    mDesHeight - padding - 2 - ((mStrLineList.size() - index) * oneLineHeight),
                    mPaint);
        }
    }

    /**
     * 绘制最高温光标
     */
    public void drawHighCursor(CursorInfo mHighCursorInfo) {
        // The three cursor methods differ only in the colour they pass: red for high, blue for
        // low, white for centre.
        drawCursor(mHighCursorInfo, Color.RED);
    }


    /**
     * 绘制最低温光标
     */
    public void drawLowCursor(CursorInfo mlowCursorInfo) {
        drawCursor(mlowCursorInfo, Color.BLUE);
    }

    /**
     * 绘制中心光标
     */
    public void drawCentreCursor(CursorInfo mCentreCursorInfo) {
        drawCursor(mCentreCursorInfo, Color.WHITE);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // These are the fill style and 3 px width that drawRect restores after its stroke.
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);// 画笔颜色
        mPaint.setStyle(Paint.Style.FILL);// 填充
        mPaint.setStrokeWidth(3);// 线宽
        mPaint.setAntiAlias(true);
    }

    /**
     * 绘制光标
     */
    private void drawCursor(CursorInfo cursorInfo, int color) {
    }
}
