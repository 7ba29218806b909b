/*
 * Draws and edits an elliptical analysis region over an image. point1 and point2 are treated as
 * the top-left and bottom-right corners of the ellipse's bounding box, in image coordinates
 * (oriWidth by oriHeight), and are mapped into the view through the image matrix when drawn.
 * pointIn records which corner, or the whole box, a touch grabbed. move then clamps and applies
 * the deltas, refreshes the corner hit squares and redraws, and endMove re-rasterizes the covered
 * pixels that getAllPoints returns. A static counter shared by all instances numbers the titles
 * C1, C2 and so on.
 */
package com.valvatec.modules.analyser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.valvatec.modules.analyser.bean.AnalyserBean;
import com.valvatec.modules.analyser.enumeration.AnalyserType;
import com.valvatec.modules.analyser.inter.AnalyserListener;
import com.valvatec.modules.analyser.inter.AnalysersInterface;
import com.valvatec.modules.analyser.utils.StringUtils;

import java.util.ArrayList;

/**
 * 椭圆分析区域
 */
public class AnalyserEllipse extends BaseImageView implements AnalysersInterface {

    /**
     * Left false by the shorter constructors, so onLayout plays the pop-in scale animation once.
     * The full constructor sets it true and so skips the animation.
     */
    private boolean initAnimation = false;
    private boolean isSelected = false;

    /**
     * Bounding-box corners in image coordinates. pointIn, move and the hit squares all rely on
     * point1 being top-left and point2 bottom-right.
     */
    private PointF point1 = null;
    private PointF point2 = null;
    private String title = "";
    /**
     * Integer pixels inside the ellipse, rebuilt by calcPoints. It is null when a corner is
     * missing, and it is not updated by the individual move steps of a drag until endMove runs.
     */
    private PointF[] allPoints;
    private ScaleAnimation animationScale;
    /**
     * True between a move and endMove. While it is set, the grabbed handles are highlighted, the
     * temperature cursors are hidden and incoming analyser data is ignored.
     */
    private boolean isMoving = false;
    /**
     * Makes draw recompute allPoints once, on its first pass only.
     */
    private boolean isFirst = true;
    /**
     * Which corner, or the whole box, the last pointIn hit; it selects the branch taken by move.
     */
    private PointInType pointInType = PointInType.wholeMove;
    /**
     * Hit squares around the four corners in image coordinates, clockwise from top-left: rect2 is
     * top-right, rect3 bottom-right and rect4 bottom-left.
     */
    private RectF rect1, rect2, rect3, rect4;
    private AnalyserBean analyserBean = new AnalyserBean();
    private int oriWidth;
    private int oriHeight;
    /**
     * Title counter shared by every instance. Untitled ellipses from the corner or four-argument
     * constructors take C plus its value and bump it; recover and updateIndex reset it.
     */
    public static int index = 1;
    /**
     * Counter value at construction. With a supplied title it is read before any bump, so it need
     * not match the number in the title.
     */
    private int mCurrentIndex;

    public AnalyserEllipse(final Context context, int oriWidth, int oriHeight, PointF point1, PointF point2,
                           final AnalyserListener listener, final String title, AnalyserBean analyserBean) {
        super(context);
        init();
        this.oriWidth = oriWidth;
        this.oriHeight = oriHeight;
        this.analyserBean = analyserBean;
        this.point1 = point1;
        this.point2 = point2;
        // The hit squares depend on point1, point2 and oriWidth, so they are built only after all
        // three are set.
        refreshCircleRange();
        this.isSelected = true;
        initAnimation = true;
        mCurrentIndex = index;
        // 编辑title，递增索引
        if (StringUtils.isNotEmpty(title)) {
            this.title = title;
            // Keeps the counter ahead of the number StringUtils.stripFirstChar takes from the
            // title. With index 3 and a result of 5, index becomes 6; with a result of 2, it stays
            // 3.
            if (index <= StringUtils.stripFirstChar(title)) {
                index = StringUtils.stripFirstChar(title);
                index++;
            }
        } else {
            this.title = "C" + index;
            index++;
        }
        // Rasterizes once so that getAllPoints has data before the first draw.
        calcPoints();
    }

    public AnalyserEllipse(Context context) {
        super(context);
    }

    public AnalyserEllipse(Context context, int oriWidth, int oriHeight, AnalyserBean analyserBean) {
        super(context);
        init();
        this.oriWidth = oriWidth;
        this.oriHeight = oriHeight;
        this.analyserBean = analyserBean;
        // Always true here, since the fields start null. It builds a default square box of side
        // oriHeight / 3, centred horizontally and spanning the middle third vertically. For 640 by
        // 480 this gives (240,160) and (400,320); the inner oriHeight / 3 / 2 is integer division.
        if (point1 == null && point2 == null) {
            point1 = new PointF(oriWidth / 2f - oriHeight / 3 / 2, oriHeight / 3);
            point2 = new PointF(oriWidth / 2f + oriHeight / 3 / 2, oriHeight * 2 / 3);
            refreshCircleRange();
            this.isSelected = true;
            mCurrentIndex = index;
            title = "C" + index;
            index++;
            calcPoints();
        }
    }

    /**
     * Squares of half-side oriWidth / 20 around each corner, for example 32 for a width of 640,
     * using integer division. pointIn uses them, so they must be rebuilt whenever a corner
     * changes.
     */
    private void refreshCircleRange() {
        rect1 = new RectF(point1.x - oriWidth / 20, point1.y - oriWidth / 20, point1.x + oriWidth / 20, point1.y + oriWidth / 20);
        rect2 = new RectF(point2.x - oriWidth / 20, point1.y - oriWidth / 20, point2.x + oriWidth / 20, point1.y + oriWidth / 20);
        rect3 = new RectF(point2.x - oriWidth / 20, point2.y - oriWidth / 20, point2.x + oriWidth / 20, point2.y + oriWidth / 20);
        rect4 = new RectF(point1.x - oriWidth / 20, point2.y - oriWidth / 20, point1.x + oriWidth / 20, point2.y + oriWidth / 20);
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    /**
     * 布局时调用
     * 首次执行缩放动画
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on the first layout only. It scales the view from zero to full size about its
        // centre with an overshoot over 500 ms, and then the flag blocks any repeat.
        if (!initAnimation) {
            animationScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, getWidth() / 2, getHeight() / 2);
            animationScale.setInterpolator(new OvershootInterpolator());
            animationScale.setFillAfter(false);
            animationScale.setDuration(500);
            this.startAnimation(animationScale);
            initAnimation = true;
        }
    }

    private void init() {
        // The transparent background keeps only the drawn shapes visible over the image.
        this.setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
    }

    @Override
    protected void draw() {
        //椭圆两个角点
        final float[] valueStartP = new float[]{point1.x, point1.y, point2.x,
                point2.y};
        // Maps the image-space corners into view space. All drawing below uses asPoint, while hit
        // testing stays in image space.
        Matrix matrix = getImageMatrix();
        float[] asPoint = new float[4];
        // 映射canvas中点到视图中
        matrix.mapPoints(asPoint, valueStartP);
        // These local squares shadow the fields: they have half-side borderWidth around the mapped
        // corners and serve only to place and size the drawn handles.
        final RectF rect1 = new RectF(asPoint[0] - borderWidth, asPoint
                [1] - borderWidth, asPoint[0] + borderWidth, asPoint[1]
                + borderWidth);
        final RectF rect2 = new RectF(asPoint[2] - borderWidth, asPoint
                [1] - borderWidth, asPoint[2] + borderWidth, asPoint[1]
                + borderWidth);
        final RectF rect3 = new RectF(asPoint[2] - borderWidth, asPoint
                [3] - borderWidth, asPoint[2] + borderWidth, asPoint[3]
                + borderWidth);
        final RectF rect4 = new RectF(asPoint[0] - borderWidth, asPoint
                [3] - borderWidth, asPoint[0] + borderWidth, asPoint[3]
                + borderWidth);
        paint.setAntiAlias(true);
        paint.setColor(fontBackground);
        // The title label box comes from getFontRect and the mapped corners. It is filled before
        // the text so the text is drawn on top of the fill.
        Rect bound = getFontRect(title, (int) asPoint[0], (int) asPoint[1], (int) asPoint[2], (int) asPoint[3]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bound, paint);
        paint.setColor(lineColor);
        canvas.drawText(title, bound.left + getFontOffset(), bound.bottom - getFontOffset(), paint);
        if (isSelected) {
            // Inner ring radius, three fifths of borderWidth, for example 6 for a borderWidth of
            // 10. It is also used to shorten the box edges.
            float size = (rect1.right - rect1.left) / 2 / 5 * 3;
            //外边框
            paint.setColor(borderColor);
            paint.setStrokeWidth(lineWidth);
            // Each side of the bounding box is trimmed by size at both ends, so it stops at the
            // inner ring of the corner handles.
            canvas.drawLine(asPoint[0] + size, asPoint[1], asPoint[2]
                    - size, asPoint[1], paint);
            canvas.drawLine(asPoint[2], asPoint[1] + size, asPoint[2],
                    asPoint[3] - size, paint);
            canvas.drawLine(asPoint[0] + size, asPoint[3], asPoint[2]
                    - size, asPoint[3], paint);
            canvas.drawLine(asPoint[0], asPoint[3] - size, asPoint[0],
                    asPoint[1] + size, paint);
            // While dragging, the grabbed corner, or all four corners during a whole move, is
            // filled with selectBorderColor.
            if (isMoving && (pointInType == PointInType.point1Move || pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect1.centerX(), rect1.centerY(), (rect1.right - rect1.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect1.centerX(), rect1.centerY(), size, paint);
            if (isMoving && (pointInType == PointInType.point2Move|| pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect2.centerX(), rect2.centerY(), (rect2.right - rect2.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect2.centerX(), rect2.centerY(), (rect2.right - rect2.left) / 2 / 5 * 3, paint);
            if (isMoving && (pointInType == PointInType.point3Move|| pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect3.centerX(), rect3.centerY(), (rect3.right - rect3.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect3.centerX(), rect3.centerY(), (rect3.right - rect3.left) / 2 / 5 * 3, paint);
            if (isMoving && (pointInType == PointInType.point4Move|| pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect4.centerX(), rect4.centerY(), (rect4.right - rect4.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect4.centerX(), rect4.centerY(), (rect4.right - rect4.left) / 2 / 5 * 3, paint);
        }
        paint.setColor(lineColor);//画椭圆的线
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(asPoint[0], asPoint[1], asPoint[2],
                asPoint[3]), paint);
        // 最高/最低温度点不在区域内时绘制对应光标
        PointF pointHighPoint = analyserBean.getMaxTempPoint();
        PointF pointLowPoint = analyserBean.getMinTempPoint();
        // Cursors mark extreme-temperature points that lie outside the region. They are hidden
        // during a drag, because setAnalyserEntity ignores updates then and the bean still
        // describes the previous position.
        if (!isMoving && analyserBean.isMarkStatus()) {
            // Reused output buffer for mapping one temperature point into view space.
            final float[] floatValue = new float[2];
            switch (analyserBean.getMarkType()) {
                case HIGH_AVG:
                case HIGH:
                    if (!analyserBean.isMaxInclude()) {
                        matrix.mapPoints(floatValue, new float[]{
                                pointHighPoint.x, pointHighPoint.y});
                        drawHighTCursor(floatValue[0] , floatValue[1] );
                    }
                    break;
                case LOW_AVG:
                case LOW:
                    if (!analyserBean.isMinInclude()) {
                        matrix.mapPoints(floatValue, new float[]{
                                pointLowPoint.x, pointLowPoint.y});
                        drawLowTCursor(floatValue[0] , floatValue[1] );
                    }
                    break;
                // The types that mark both the high and the low temperature draw both cursors; AVG
                // draws neither.
                case HIGH_LOW:
                case HIGH_AVG_LOW:
                    if (!analyserBean.isMaxInclude()) {
                        matrix.mapPoints(floatValue, new float[]{
                                pointHighPoint.x, pointHighPoint.y});
                        drawHighTCursor(floatValue[0] , floatValue[1] );
                    }
                    if (!analyserBean.isMinInclude()) {
                        matrix.mapPoints(floatValue, new float[]{
                                pointLowPoint.x, pointLowPoint.y});
                        drawLowTCursor(floatValue[0] , floatValue[1] );
                    }
                    break;
                default:
                    break;
            }
        }
        if (isFirst) {
            calcPoints();
            isFirst = false;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Redraws only when the selection really changes.
        if (this.isSelected != selected) {
            this.isSelected = selected;
            invalidate();
        }
    }

    /**
     * 计算椭圆所在点
     */
    private void calcPoints() {
        // Fills the ellipse row by row, from the outermost row offset i = halfYSpan toward the
        // centre, mirroring each row above and below centreY. For each row it finds the smallest
        // j, starting from the previous row's k, with j*j*b2 + i*i*a2 >= a2*b2, then adds every x
        // from centreX - j to centreX + j. Rows widen toward the centre, so starting at k avoids
        // rescanning.
        allPoints = null;
        if (point1 != null && point2 != null) {
            // The centre and half-spans are truncated to ints, so every point lies on a whole
            // pixel.
            int centreX = (int) ((point1.x + point2.x) / 2);
            int centreY = (int) ((point1.y + point2.y) / 2);
            double a2 = Math.pow((point1.x - point2.x) / 2, 2);
            double b2 = Math.pow((point1.y - point2.y) / 2, 2);
            double a2b2 = a2 * b2;
            int halfYSpan = (int) (Math.abs(point1.y - point2.y) / 2);
            int halfXSpan = (int) (Math.abs(point1.x - point2.x) / 2);
            ArrayList<PointF> pList = new ArrayList<PointF>();
            int k = 0;
            // For corners (0,0) and (4,2): centre (2,1), a2 4, b2 1, halfYSpan 1, halfXSpan 2. Row
            // i 1 stops at j 0 and adds x 2 on y 2 and y 0. Row i 0 stops at j 2 and adds x 0 to 4
            // twice on y 1, giving 12 points.
            for (int i = halfYSpan; i >= 0; i--) {
                // Once k reaches halfXSpan - 1, the search is skipped and the row reuses that
                // half-width; with halfXSpan 1 this holds from the start, giving a single column.
                // If no j up to halfXSpan passes the test, the row adds nothing and k stays.
                if (k != halfXSpan - 1) {
                    for (int j = k; j <= halfXSpan; j++) {
                        double jj = Math.pow(j, 2) * b2;
                        double ii = Math.pow(i, 2) * a2;
                        if ((jj + ii) >= a2b2) {
                            for (int n = centreX - j; n <= (centreX + j); n++) {
                                PointF pColt1 = new PointF(n, centreY + i);
                                PointF pColt2 = new PointF(n, centreY - i);
                                pList.add(pColt1);
                                pList.add(pColt2);
                            }
                            k = j;
                            break;
                        }
                    }
                } else {
                    int jlen = centreX + k;
                    for (int j = (centreX - k); j <= jlen; j++) {
                        PointF pColt1 = new PointF(j, (centreY + i));
                        PointF pColt2 = new PointF(j, (centreY - i));
                        pList.add(pColt1);
                        pList.add(pColt2);
                    }
                }
            }
            // At i 0 both mirrored rows are the same row, so the centre-row points appear twice in
            // the array.
            allPoints = pList.toArray(new PointF[0]);
        }
    }

    @Override
    public PointF[] getAllPoints() {
        return allPoints;
    }

    @Override
    public boolean isSelect() {
        return isSelected;
    }

    private enum PointInType {
        /**
         * None means the last pointIn missed. move then changes no point, but still marks the view
         * as moving.
         */
        None,
        point1Move,
        point2Move,
        point3Move,
        point4Move,
        wholeMove,
    }

    @Override
    /**
     * 判断某点是否落在控制点或椭圆外接矩形内，并记录移动类型
     */
    public boolean pointIn(final float x, final float y) {
        // Corner squares are tested before the box interior, so a touch near a corner resizes
        // rather than moves. x and y must be in the image coordinates used by the squares.
        if (rect1 != null && rect1.contains(x, y)) {
            pointInType = PointInType.point1Move;
            return true;
        } else if (rect2 != null && rect2.contains(x, y)) {
            pointInType = PointInType.point2Move;
            return true;
        } else if (rect3 != null && rect3.contains(x, y)) {
            pointInType = PointInType.point3Move;
            return true;
        } else if (rect4 != null && rect4.contains(x, y)) {
            pointInType = PointInType.point4Move;
            return true;
        } else if (x >= point1.x & x <= point2.x & y >= point1.y & y <= point2.y) {
            pointInType = PointInType.wholeMove;
            return true;
        }
        // A miss leaves None, so a following move changes no corner.
        pointInType = PointInType.None;
        return false;
    }

    @Override
    /**
     * 椭圆移动到控件中心
     */
    public void moveCentre() {
        // Shifts the box by the gap between the image centre and the box centre. For example, 640
        // by 480 with box (100,100)-(200,200) moves by (170,90), subject to the edge clamps in
        // move; endMove then rasterizes the new position.
        PointF mCentreP = new PointF(oriWidth / 2f, oriHeight / 2f);
        PointF pTempP = new PointF();
        pTempP.x = (point2.x + point1.x) / 2;
        pTempP.y = (point2.y + point1.y) / 2;
        pointInType = PointInType.wholeMove;
        move(mCentreP.x - pTempP.x, mCentreP.y - pTempP.y);
        endMove();
    }

    @Override
    /**
     * 整体移动椭圆
     */
    public void moveWhole(final float x, final float y) {
        pointInType = PointInType.wholeMove;
        move(x, y);
    }

    @Override
    /**
     * 移动椭圆
     */
    public void move(float x, float y) {
        // Margin in image units: borderWidth divided by scaleValue. A corner is kept this far
        // inside the image edges, and twice this far from the opposite corner on each axis.
        float space = borderWidth / scaleValue;
        // Top-left handle: x and y are clamped so point1 stays space inside the left and top edges
        // and 2*space before point2.
        if (pointInType == PointInType.point1Move) {
            if (point1.x + x - space < 0) {
                x = space - point1.x;
            } else if (point1.x + x + 2 * space > point2.x) {
                x = point2.x - 2 * space - point1.x;
            } else {
            }
            if (point1.y + y - space < 0) {
                y = space - point1.y;
            } else if (point1.y + y + 2 * space >= point2.y) {
                y = point2.y - 2 * space - point1.y;
            } else {
            }
            // If the clamped corners would sit closer than 2*borderWidth*scaleValue, the whole
            // step is dropped. That leaves the points, the hit areas and isMoving unchanged.
            if (!distanceLimit(point2.x, point2.y, point1.x + x, point1.y
                    + y)) {
                return;
            }
            point1 = new PointF(point1.x + x, point1.y + y);
        } else if (pointInType == PointInType.point2Move) {
            if (point2.x + x < point1.x + 2 * space) {
                x = point1.x + 2 * space - point2.x;
            } else if (point2.x + x + space >= oriWidth) {
                x = oriWidth - space - point2.x;
            } else {
            }
            if (point1.y + y - space < 0) {
                y = space - point1.y;
            } else if (point1.y + y + 2 * space >= point2.y) {
                y = point2.y - 2 * space - point1.y;
            } else {
            }
            if (!distanceLimit(point2.x + x, point2.y, point1.x, point1.y
                    + y)) {
                return;
            }
            point1 = new PointF(point1.x, point1.y + y);
            point2 = new PointF(point2.x + x, point2.y);
        } else if (pointInType == PointInType.point3Move) {
            if (point2.x + x < point1.x + 2 * space) {
                x = point1.x + 2 * space - point2.x;
            } else if (point2.x + x + space >= oriWidth) {
                x = oriWidth - space - point2.x;
            } else {
            }
            if (point2.y + y < point1.y + 2 * space) {
                y = point1.y + 2 * space - point2.y;
            } else if (point2.y + y + space > oriHeight) {
                y = oriHeight - space - point2.y;
            } else {
            }
            if (!distanceLimit(point2.x + x, point2.y + y, point1.x,
                    point1.y)) {
                return;
            }
            point2 = new PointF(point2.x + x, point2.y + y);
        } else if (pointInType == PointInType.point4Move) {
            if (point1.x + x - space < 0) {
                x = space - point1.x;
            } else if (point1.x + x + 2 * space > point2.x) {
                x = point2.x - 2 * space - point1.x;
            } else {
            }
            if (point2.y + y < point1.y + 2 * space) {
                y = point1.y + 2 * space - point2.y;
            } else if (point2.y + y + space > oriHeight) {
                y = oriHeight - space - point2.y;
            } else {
            }
            if (!distanceLimit(point2.x, point2.y + y, point1.x + x,
                    point1.y)) {
                return;
            }
            point1 = new PointF(point1.x + x, point1.y);
            point2 = new PointF(point2.x, point2.y + y);
        } else if (pointInType == PointInType.wholeMove) {
            if (point1.x + x - space < 0) {
                x = space - point1.x;
            } else if (point1.x + x + space >= oriWidth) {
                x = oriWidth - space - point1.x;
            } else {
            }
            if (point1.y + y - space < 0) {
                y = space - point1.y;
            } else if (point1.y + y + space >= oriHeight) {
                y = oriHeight - space - point1.y;
            } else {
            }
            if (point2.x + x - space < 0) {
                x = space - point2.x;
            } else if (point2.x + x + space >= oriWidth) {
                x = oriWidth - space - point2.x;
            } else {
            }
            if (point2.y + y - space < 0) {
                y = space - point2.y;
            } else if (point2.y + y + space >= oriHeight) {
                y = oriHeight - space - point2.y;
            } else {
            }
            point1 = new PointF(point1.x + x, point1.y + y);
            point2 = new PointF(point2.x + x, point2.y + y);
        }
        // Reached when a step is applied or the type is None. The hit squares follow the new
        // corners, while allPoints waits for endMove.
        refreshCircleRange();
        isMoving = true;
        invalidate();
    }

    @Override
    public boolean endMove() {
        // Rasterizes the final position once per drag rather than on every step. The method always
        // returns false.
        calcPoints();
        isMoving = false;
        invalidate();
        return false;
    }

    @Override
    /**
     * 刷新analyserBean
     */
    public void setAnalyserEntity(AnalyserBean analyserBean, boolean isInvalidate) {
        // Null beans are ignored, and updates that arrive during a drag are dropped, not queued.
        if (analyserBean == null) {
            return;
        }
        if (isMoving) {
            return;
        }
        // invalidate only schedules a later redraw, so assigning the bean after it still lets that
        // redraw use the new data.
        if (isInvalidate) {
            invalidate();
        }
        this.analyserBean = analyserBean;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @SuppressLint("NewApi")
    private boolean distanceLimit(float x, float y, float tx, float ty) {
        // Straight-line distance between the two given corners. The step is refused below
        // 2*borderWidth*scaleValue, for example 40 for a borderWidth of 10 and a scaleValue of 2.
        double distance = Math.sqrt(Math.pow(tx - x, 2) + Math.pow(ty - y, 2));
        if (distance < 2 * borderWidth * scaleValue) {
            return false;
        } else
            return true;
    }

    @Override
    /**
     * 返回椭圆中心坐标点
     */
    public Point getCentrePoints() {
        // The midpoint is truncated toward zero to whole pixels.
        int centreX = (int) ((point1.x + point2.x) / 2);
        int centreY = (int) ((point1.y + point2.y) / 2);
        return new Point(centreX, centreY);
    }

    @Override
    public PointF[] getPositionPoint() {
        // Returns the held PointF objects themselves. move replaces the fields with new objects
        // rather than editing these ones.
        return new PointF[]{point1, point2};
    }

    @Override
    public void recover() {
        // Resets the shared counter, so the next untitled ellipse is named C1.
        index = 1;
    }

    @Override
    public AnalyserType getType() {
        return AnalyserType.ELLIPSE;
    }

    @Override
    public AnalyserBean getAnalyserEntity() {
        return analyserBean;
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void updateIndex(int mIndex) {
        // Sets the shared counter for all instances; the next untitled ellipse takes this number.
        index = mIndex;
    }
}
