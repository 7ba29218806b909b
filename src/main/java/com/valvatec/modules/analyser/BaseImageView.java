/*
 * Base view for analyser overlays. After ImageView draws the picture, onDraw stores the canvas and
 * calls the subclass's draw(), which reaches the canvas and paint through protected fields. The
 * constructor sets sizes from density-scaled defaults. setImageMatrix keeps a private copy of the
 * image-to-view matrix and derives scaleValue from its x scale. Helpers size a title box and draw
 * filled red or blue dots with a white rim. All of these share one Paint, so each drawing step
 * must set the paint state it needs.
 */
package com.valvatec.modules.analyser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * 分析工具的基类：保存原图到视图的矩阵与画笔参数，绘制时调用子类的 draw()
 */
public class BaseImageView extends ImageView {
    protected Paint paint = new Paint();
    /**
     * The canvas is only valid during onDraw; draw() and drawCursor rely on it having been set
     * there.
     */
    protected Canvas canvas;
    /** 角点控制圆半径（视图像素） */
    protected int borderWidth;
    /** 原图到视图的缩放系数 */
    protected float scaleValue = 1f;
    protected int lineWidth;
    protected int fontBackground = Color.argb(128, 0, 0, 0);
    protected int lineColor = Color.WHITE;
    protected int borderColor = Color.rgb(0, 150, 255);
    protected int selectBorderColor = Color.rgb(255, 160, 0);
    private Matrix matrix = new Matrix();
    private float fontSize;
    private int fontOffset;
    private int cursorRadius;
    private int cursorStrokeWidth;

    public BaseImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = (int) (8 * density);
        // The floor of 1 keeps lines visible on low densities; for example, density 0.5 gives
        // 0.75, which truncates to 0 and is raised to 1.
        lineWidth = Math.max(1, (int) (1.5f * density));
        fontSize = 12 * density;
        fontOffset = (int) (3 * density);
        cursorRadius = (int) (5 * density);
        cursorStrokeWidth = Math.max(1, (int) density);
    }

    /** 子类在此用 canvas 与 paint 绘制自身 */
    protected void draw() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // The text size is reset every frame because subclasses and drawCursor change the shared
        // paint.
        paint.setTextSize(fontSize);
        draw();
    }

    @Override
    public Matrix getImageMatrix() {
        // This returns the view's own copy, not the matrix ImageView itself draws with.
        return matrix;
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // The matrix is copied so that later changes to the caller's matrix do not reach this
        // view. super is not called, so ImageView's own drawing matrix stays unchanged.
        this.matrix = new Matrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        // A zero or negative x scale falls back to 1.
        scaleValue = values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
        invalidate();
    }

    /** 标题背景框：放在左上角点的上方，超出视图顶部时放到其下方 */
    protected Rect getFontRect(String title, int l, int t, int r, int b) {
        paint.setTextSize(fontSize);
        Rect bounds = new Rect();
        paint.getTextBounds(title, 0, title.length(), bounds);
        int width = bounds.width() + fontOffset * 2;
        int height = bounds.height() + fontOffset * 2;
        // For example, t = 10 with a box height of 20 gives -10, which is above the view, so the
        // box starts at t and hangs below the corner instead.
        int top = t - height >= 0 ? t - height : t;
        return new Rect(l, top, l + width, top + height);
    }

    protected void drawHighTCursor(float x, float y) {
        drawCursor(x, y, Color.RED);
    }

    protected void drawLowTCursor(float x, float y) {
        drawCursor(x, y, Color.BLUE);
    }

    private void drawCursor(float x, float y, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(x, y, cursorRadius, paint);
        // This leaves the paint as a white stroke, so any later drawing must set its own style and
        // colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cursorStrokeWidth);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, cursorRadius, paint);
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontOffset() {
        return fontOffset;
    }

    public void setFontOffset(int fontOffset) {
        this.fontOffset = fontOffset;
    }

    public int getCursorRadius() {
        return cursorRadius;
    }

    public void setCursorRadius(int cursorRadius) {
        this.cursorRadius = cursorRadius;
    }

    public int getCursorStrokeWidth() {
        return cursorStrokeWidth;
    }

    public void setCursorStrokeWidth(int cursorStrokeWidth) {
        this.cursorStrokeWidth = cursorStrokeWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }
}
