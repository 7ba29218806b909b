/*
 * Renders the thermal image and its overlays into one bitmap that is as wide as the screen and 4/3
 * as tall. drawMarkOnIrBitmap scales the source into a CompoundBitmapHelper, then stacks layers in
 * a fixed order: cursor and shape views, the high/low grid, a watermark logo, the centre point
 * with its temperature, and up to five red boxes. Overlay views are captured by drawing them into
 * fresh bitmaps, which are recycled right after they are copied in. drawAnalyser renders analyser
 * views at a temporary scale and restores their settings afterwards.
 */
package com.selvino.mobileir.mobileirparts.analyser.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import com.valvatec.modules.analyser.BaseImageView;
import com.valvatec.modules.analyser.enumeration.AnalyserType;
import com.valvatec.modules.analyser.inter.AnalysersInterface;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.utils.DensityUtils;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;

import java.util.ArrayList;

public class DrawBitmapMarkHelper {
    private final static String TAG = "DrawBitmapMarkHelper";
    private Context ctx;
    /**
     * Five boxes of left, top, right and bottom, reused and overwritten on each call that draws
     * boxes.
     */
    private float[][] fpaintArray = new float[5][4];

    public DrawBitmapMarkHelper(Context context) {
        this.ctx = context;
    }

    public Bitmap drawMarkOnIrBitmap(Bitmap resultBitmap, ArrayList<AnalysersInterface> mAnalysersList,
                                     View zoomImageView, View mPipetteLineCursorView,
                                     ViewGroup highLowCursorView, int highLowType, int[] rects, boolean forceDraw) {
        // -- 创建图片BitMap,获取最终的Bitmap --
        int mWidth = ScreenUtils.Companion.getScreenWidth(this.ctx);
        // A 1080 px screen gives a 1080 by 1440 output. The source is stretched to that size
        // without filtering.
        int mHeight = (int) ((mWidth / 3.0f) * 4);

        Bitmap callerBitmap = resultBitmap;
        resultBitmap = Bitmap.createScaledBitmap(resultBitmap, mWidth, mHeight, false);

        CompoundBitmapHelper mCompoundBitmapHelper = new CompoundBitmapHelper(this.ctx, resultBitmap);
        // The helper has already made its own copy, so the scaled bitmap is not needed for drawing
        // any more. At the output size the scaling hands back the caller's own bitmap, which stays.
        if (resultBitmap != callerBitmap) {
            resultBitmap.recycle();
        }

        // -- 图片画线功能 --
        if (mAnalysersList != null && mAnalysersList.size() > 0) {
            AnalysersInterface selectAnalyser = null;
            for (AnalysersInterface analyser : mAnalysersList) {
                // Only the first selected analyser is cleared, so the captured views show it
                // unselected. It is selected again below, even when the views are not drawn.
                if (analyser.isSelect()) {
                    selectAnalyser = analyser;
                    selectAnalyser.setSelected(false);
                    break;
                }
            }

            // 画图
            if (zoomImageView != null && mPipetteLineCursorView != null) {
                // 画光标
                Bitmap pipettecursorbmp = getBitmapFromView(mPipetteLineCursorView);
                // Each view is captured at its own size and placed at the top-left.
                // Bitmap.createBitmap rejects a zero width or height, so the views must already be
                // laid out. The cursor goes first, so the shapes are drawn over it.
                mCompoundBitmapHelper.drawBitmap(pipettecursorbmp, 0, 0);
                pipettecursorbmp.recycle();

                // 画图形
                Bitmap shapesBitmap = getBitmapFromView(zoomImageView);
                mCompoundBitmapHelper.drawBitmap(shapesBitmap, 0, 0);
                shapesBitmap.recycle();
            }

            if (selectAnalyser != null) {
                selectAnalyser.setSelected(true);
            }
        }

        // 画格子线
        if (highLowCursorView != null && highLowCursorView.getVisibility() == View.VISIBLE && highLowType != 0 && highLowCursorView.getChildCount() > 0) {
            Bitmap highLowBitmap = getBitmapFromView(highLowCursorView);
            mCompoundBitmapHelper.drawBitmap(highLowBitmap, 0, 0);
            highLowBitmap.recycle();
        }

        // 画水印
        if (AppSettingsManager.Companion.getWatermarkSwitch(this.ctx)) {
            Bitmap msgBitmapLogo = BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.logo);
            // The logo's left edge is 10 dp in, and its bottom is 10 dp above the output's bottom.
            mCompoundBitmapHelper.drawBitmap(msgBitmapLogo,
                    DensityUtils.Companion.dp2px(this.ctx, 10),
                    mHeight - msgBitmapLogo.getHeight() - DensityUtils.Companion.dp2px(this.ctx, 10));
            msgBitmapLogo.recycle();
        }

        // 画中心温度
        if (MainApp.Companion.isCenterTempShow()) {
            Bitmap logo = BitmapFactory
                    .decodeResource(this.ctx.getResources(), R.drawable.point);
            String center = MainApp.Companion.getCenterTemperature();
            // The point image is centred. The 24 sp temperature text starts 38 dp right of the
            // image's left edge, with its baseline 20 dp below the image's top.
            mCompoundBitmapHelper.drawBitmap(logo, (mWidth - logo.getWidth()) / 2, (mHeight - logo.getHeight()) / 2);
            mCompoundBitmapHelper.drawOneString(this.ctx, center, 24,
                    (mWidth - logo.getWidth()) / 2 + DensityUtils.Companion.dp2px(this.ctx, 38),
                    (mHeight - logo.getHeight()) / 2 + DensityUtils.Companion.dp2px(this.ctx, 20));
            logo.recycle();
        }

        // 画框
        if (MainApp.Companion.isCameraFounds() || MainApp.Companion.isBodyFounds() || forceDraw) {
            // Drawn when a camera or body is reported found, or when forced. rects must then hold
            // at least 20 values, four per box.
            for (int i = 0; i < 5; i++) {
                // Values lie on a 90-unit grid across the width, which is used for both axes. The
                // int product is divided before the float conversion, so with mWidth 1080, a value
                // of 45 becomes 45 * 1080 / 90 = 540.
                fpaintArray[i][0] = rects[i * 4 + 0] * mWidth / 90 * 1.0f;
                fpaintArray[i][1] = rects[i * 4 + 1] * mWidth / 90 * 1.0f;
                fpaintArray[i][2] = rects[i * 4 + 2] * mWidth / 90 * 1.0f;
                fpaintArray[i][3] = rects[i * 4 + 3] * mWidth / 90 * 1.0f;
                // Boxes whose right edge is at 0 or below are skipped here. drawRect also skips
                // boxes whose left edge is at 0 or below.
                if (fpaintArray[i][2] > 0.0f) {
                    mCompoundBitmapHelper.drawRect(fpaintArray[i][0], fpaintArray[i][1], fpaintArray[i][2], fpaintArray[i][3]);
                }
            }
        }

        return mCompoundBitmapHelper.getFinalBitmap();
    }

    /**
     * For each analyser view, saves its matrix, sizes and selection. It then renders the view
     * unselected at full output size, scaled by bitmapRatio and with smaller text and cursors, and
     * puts the saved values back.
     */
    private void drawAnalyser(CompoundBitmapHelper mCompoundBitmapHelper, ArrayList<AnalysersInterface> mAnalysersList, int mWidth, int mHeight, float bitmapRatio) {
        if (mAnalysersList == null) return;
        for (AnalysersInterface mAnalysers : mAnalysersList) {
            boolean isSelect = mAnalysers.isSelect();
            // 修改矩阵
            Matrix oldMatrix = new Matrix();
            BaseImageView baseImageView = (BaseImageView) mAnalysers;
            oldMatrix.set(baseImageView.getImageMatrix());

            Matrix matrix = new Matrix();
            matrix.setScale(bitmapRatio, bitmapRatio);
            baseImageView.setImageMatrix(matrix);

            // 重设笔刷宽度等参数
            float fontSize = baseImageView.getFontSize();
            int fontOffset = baseImageView.getFontOffset();
            int cursorRadius = baseImageView.getCursorRadius();
            int cursorStrokeWidth = baseImageView.getCursorStrokeWidth();
            int lineWidth = baseImageView.getLineWidth();
            int borderWidth = baseImageView.getBorderWidth();

            float bitmapFontSize = 5;
            // Sizes are given in dp and converted to pixels. A POINT analyser also gets a 5 px
            // border.
            baseImageView.setFontSize(DensityUtils.Companion.dp2px(ctx, bitmapFontSize));
            baseImageView.setFontOffset(DensityUtils.Companion.dp2px(ctx, 2));
            baseImageView.setCursorRadius(DensityUtils.Companion.dp2px(ctx, 2));
            baseImageView.setCursorStrokeWidth(DensityUtils.Companion.dp2px(ctx, 0.5f));
            if (mAnalysers.getType() == AnalyserType.POINT) {
                baseImageView.setBorderWidth(5);
            }
            // 画分析图形
            mAnalysers.setSelected(false);// 以未选中状态绘制
            Bitmap bmpAnalyser = getBitmapFromView((View) mAnalysers, mWidth, mHeight);
            mCompoundBitmapHelper.drawBitmap(bmpAnalyser);// 画图
            bmpAnalyser.recycle();
            mAnalysers.setSelected(isSelect);

            // 恢复
            baseImageView.setFontSize(fontSize);
            baseImageView.setFontOffset(fontOffset);
            baseImageView.setCursorRadius(cursorRadius);
            baseImageView.setCursorStrokeWidth(cursorStrokeWidth);
            baseImageView.setLineWidth(lineWidth);
            if (mAnalysers.getType() == AnalyserType.POINT) {
                baseImageView.setBorderWidth(borderWidth);
            }
            // 恢复矩阵
            baseImageView.setImageMatrix(oldMatrix);
            // Redraws the on-screen view with its restored settings.
            baseImageView.invalidate(); // 刷新自身显示
        }
    }

    private Bitmap getBitmapFromView(View view, int width, int height) {
        // A null view gives a null bitmap.
        if (view == null) return null;
        //Define a bitmap of the given size
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        // Shifting by the negative scroll puts the scrolled content at the bitmap's origin.
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    /**
     * Unlike the sized form, this uses the view's own size and ignores its scroll offset.
     */
    private Bitmap getBitmapFromView(View view) {
        if (view == null) return null;
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }
}
