/*
 * Draws an analysis rectangle over an image and lets the user drag either the whole rectangle or
 * any of its four corner handles. The rectangle is held as two corners, point1 and point2, in
 * image coordinates; move keeps point1 above and to the left of point2. pointIn classifies a touch
 * and stores the result in pointInType, which the following move calls read; endMove then rebuilds
 * the integer pixel grid via calcPoints. draw maps both corners through the image matrix and
 * paints the title, handles, border and temperature cursors. A static counter shared by every
 * instance numbers the default titles R1, R2 and so on.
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
import java.util.List;

public class AnalyserRect extends BaseImageView implements AnalysersInterface {
    private PointF point1, point2;
    private PointF[] allPointFs;
    /**
     * Set by pointIn, moveWhole and moveCentre; it picks the branch move takes and which handles
     * draw highlights.
     */
    private PointInType pointInType = PointInType.wholeMove;
    private String title;
    /**
     * Image bounds, in the same units as point1 and point2, that move clamps against.
     */
    private int oriWidth, oriHeight;
    /**
     * Touch hit boxes around the four corners in image coordinates: 1 top-left, 2 top-right, 3
     * bottom-right, 4 bottom-left; draw uses separate screen-space boxes.
     */
    private RectF rect1, rect2, rect3, rect4;
    /**
     * Shared by all instances: the number the next default title gets. recover and updateIndex
     * reset it.
     */
    public static int index = 1;
    /**
     * Holds the value index had when this instance was built, before any increment.
     */
    private int mCurrentIndex;
    private boolean isMoveOn = false;// 用于记录拖动或者移动事件是否在进行,用于显示不同画笔颜色
    private boolean isFirst = true;
    /**
     * While false, the first onLayout plays the pop-in animation; only the AnalyserBean-only
     * constructor leaves it false.
     */
    private boolean isInit = false;
    private boolean isSelected = false;
    private ScaleAnimation animationScale;
    private AnalyserBean analyserBean = new AnalyserBean();
    private enum PointInType {
        None, point1Move, point2Move, point3Move, point4Move, wholeMove
    }

    public AnalyserRect(Context context, int oriWidth, int oriHeight,
                        PointF point1, PointF point2, AnalyserListener listener,
                        String title, AnalyserBean analyserBean) {
        super(context);
        init();
        this.oriWidth = oriWidth;
        this.oriHeight = oriHeight;
        this.analyserBean = analyserBean;
        this.point1 = point1;
        this.point2 = point2;
        refreshCircleRange();
        isSelected = true;
        isInit = true;
        this.mCurrentIndex = index;
        if (StringUtils.isNotEmpty(title)) {
            this.title = title;
            // When the number stripFirstChar yields from the given title is at least index, index
            // moves one past it so later default titles do not reuse it. For example, a yield of 5
            // with index 3 sets index to 6; a yield of 2 leaves index at 3.
            if(index <= StringUtils.stripFirstChar(title)) {
                index = StringUtils.stripFirstChar(title) ;
                index ++ ;
            }
        } else {
            // No title given, so the shared counter names this rectangle and advances.
            this.title = "R" + index;
            index++;
        }
        calcPoints();
    }

    public AnalyserRect(Context context, int oriWidth, int oriHeight, AnalyserBean analyserBean) {
        super(context);
        init();
        this.oriWidth = oriWidth;
        this.oriHeight = oriHeight;
        this.analyserBean = analyserBean;
        // Both fields are still null in a freshly built object, so this branch always runs: the
        // new rectangle covers the middle third of the image in each direction.
        if (point1 == null && point2 == null) {// 创建
            point1 = new PointF((float) oriWidth / 3, (float) oriHeight / 3);
            point2 = new PointF(((float) (oriWidth * 2)) / 3,
                    ((float) (oriHeight * 2)) / 3);
            refreshCircleRange();
            isSelected = true;
            this.mCurrentIndex = index;
            this.title = "R" + index;
            index++;
            calcPoints();
        } 
    }

    private void refreshCircleRange() {
        // Hit-box half-size scales with image width: oriWidth 400 gives 20, so each box is 40 by
        // 40.
        int circleRange = oriWidth / 20;
        rect1 = new RectF(point1.x - circleRange, point1.y - circleRange,
                point1.x + circleRange, point1.y + circleRange);
        // Top-right corner: x from point2, y from point1.
        rect2 = new RectF(point2.x - circleRange, point1.y - circleRange,
                point2.x + circleRange, point1.y + circleRange);
        rect3 = new RectF(point2.x - circleRange, point2.y - circleRange,
                point2.x + circleRange, point2.y + circleRange);
        // Bottom-left corner: x from point1, y from point2.
        rect4 = new RectF(point1.x - circleRange, point2.y - circleRange,
                point1.x + circleRange, point2.y + circleRange);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isInit) {
            // Scales from zero to full size about the view's centre, with an overshoot, over 500
            // ms.
            animationScale = new ScaleAnimation(0f, 1f, 0f, 1f, getWidth() / 2, getHeight() / 2);
            animationScale.setInterpolator(new OvershootInterpolator());
            animationScale.setFillAfter(false);
            animationScale.setDuration(500);
            this.startAnimation(animationScale);
            isInit = true;
        }
    }

    /**
     * Called first by both data-taking constructors, before any fields are set.
     */
    private void init() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setClickable(false);
    }

    @Override
    protected void draw() {
        Matrix matrix = getImageMatrix();
        // 获取图片的缩放系数
        float[] value = new float[9];
        matrix.getValues(value);
        // dst[0], dst[1] are point1 on screen and dst[2], dst[3] are point2.
        float[] dst = new float[4];
        matrix.mapPoints(dst, new float[]{this.point1.x, this.point1.y,
                this.point2.x, this.point2.y});
        // These locals hide the hit-box fields; they are screen-space handles with radius
        // borderWidth, so handle size on screen does not change with zoom.
        RectF rect1 = new RectF(dst[0] - borderWidth, dst[1] - borderWidth,
                dst[0] + borderWidth, dst[1] + borderWidth);
        RectF rect2 = new RectF(dst[2] - borderWidth, dst[1] - borderWidth,
                dst[2] + borderWidth, dst[1] + borderWidth);
        RectF rect3 = new RectF(dst[2] - borderWidth, dst[3] - borderWidth,
                dst[2] + borderWidth, dst[3] + borderWidth);
        RectF rect4 = new RectF(dst[0] - borderWidth, dst[3] - borderWidth,
                dst[0] + borderWidth, dst[3] + borderWidth);
        paint.setAntiAlias(true);

        // 绘制背景
        paint.setColor(fontBackground);
        // Label background is laid out from the screen-space corners, and the title is drawn
        // inside it.
        Rect rect = getFontRect(title, (int) dst[0], (int) dst[1],
                (int) dst[2], (int) dst[3]);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
        paint.setColor(lineColor);
        canvas.drawText(title, rect.left + getFontOffset(), rect.bottom
                - getFontOffset(), paint);
        if (isSelected) {
            // 绘制四个角
            if (isMoveOn
                    && (pointInType == PointInType.point1Move || pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect1.centerX(), rect1.centerY(),
                    (rect1.right - rect1.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            // Inner ring radius is three fifths of the handle radius: a 40-wide box gives radius
            // 20 and ring 12.
            canvas.drawCircle(rect1.centerX(), rect1.centerY(),
                    (rect1.right - rect1.left) / 2 / 5 * 3, paint);

            if (isMoveOn
                    && (pointInType == PointInType.point2Move || pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect2.centerX(), rect2.centerY(),
                    (rect2.right - rect2.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect2.centerX(), rect2.centerY(),
                    (rect2.right - rect2.left) / 2 / 5 * 3, paint);

            if (isMoveOn
                    && (pointInType == PointInType.point3Move || pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect3.centerX(), rect3.centerY(),
                    (rect3.right - rect3.left) / 2, paint);

            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect3.centerX(), rect3.centerY(),
                    (rect3.right - rect3.left) / 2 / 5 * 3, paint);

            if (isMoveOn
                    && (pointInType == PointInType.point4Move || pointInType == PointInType.wholeMove)) {
                paint.setColor(selectBorderColor);
            } else {
                paint.setColor(borderColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rect4.centerX(), rect4.centerY(),
                    (rect4.right - rect4.left) / 2, paint);
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(rect4.centerX(), rect4.centerY(),
                    (rect4.right - rect4.left) / 2 / 5 * 3, paint);
        }
        // 绘制边框
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Unselected rectangles get a plain outline; selected ones get four edges that stop at the
        // inner ring of each handle.
        if (!isSelected) {
            canvas.drawRect(dst[0], dst[1], dst[2], dst[3], paint);
        } else {
            // Each edge is inset by the inner-ring radius, e.g. 12 pixels at each end for a
            // 40-wide handle, so it meets the ring rather than crossing the handle.
            canvas.drawLine(dst[0] + (rect1.right - rect1.left) / 2 / 5 * 3, dst[1],
                    dst[2] - (rect1.right - rect1.left) / 2 / 5 * 3, dst[1], paint);
            canvas.drawLine(dst[0], dst[1] + (rect1.right - rect1.left) / 2 / 5 * 3,
                    dst[0], dst[3] - (rect1.right - rect1.left) / 2 / 5 * 3, paint);
            canvas.drawLine(dst[2], dst[1] + (rect1.right - rect1.left) / 2 / 5 * 3,
                    dst[2], dst[3] - (rect1.right - rect1.left) / 2 / 5 * 3, paint);
            canvas.drawLine(dst[0] + (rect1.right - rect1.left) / 2 / 5 * 3, dst[3],
                    dst[2] - (rect1.right - rect1.left) / 2 / 5 * 3, dst[3], paint);
        }

        /**最大最小温**/
        PointF analyserMax = analyserBean.getMaxTempPoint();
        PointF analyserMin = analyserBean.getMinTempPoint();
        // Cursors are hidden during a drag and drawn only when the bean's mark status is on; each
        // one is skipped when its include flag is true.
        if (!isMoveOn && analyserBean.isMarkStatus()) {
            float[] point = new float[2];
            switch (analyserBean.getMarkType()) {
                case HIGH_AVG:
                case HIGH:
                    if (!analyserBean.isMaxInclude()) {
                        matrix.mapPoints(point, new float[]{analyserMax.x, analyserMax.y});
                        drawHighTCursor(point[0], point[1]);
                    }
                    break;
                case LOW_AVG:
                case LOW:
                    if (!analyserBean.isMinInclude()) {
                        matrix.mapPoints(point, new float[]{analyserMin.x, analyserMin.y});
                        drawLowTCursor(point[0], point[1]);
                    }
                    break;
                case HIGH_LOW:
                case HIGH_AVG_LOW:
                    if (!analyserBean.isMaxInclude()) {
                        matrix.mapPoints(point, new float[]{analyserMax.x, analyserMax.y});
                        drawHighTCursor(point[0], point[1]);
                    }
                    if (!analyserBean.isMinInclude()) {
                        matrix.mapPoints(point, new float[]{analyserMin.x, analyserMin.y});
                        drawLowTCursor(point[0], point[1]);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs calcPoints once on the first draw; if the corners are still null, as after the
        // Context-only constructor, calcPoints returns at once.
        if (isFirst) {
            calcPoints();
            isFirst = false;
        }
    }
    
    @Override
    public boolean isSelect() {
        return isSelected;
    }
    
    @Override
    public boolean pointIn(float x, float y) {
        if (rect1 != null && rect1.contains(x, y)) {
            pointInType = PointInType.point1Move;
            return true;
        }
        if (rect2 != null && rect2.contains(x, y)) {
            pointInType = PointInType.point2Move;
            return true;
        }
        if (rect3 != null && rect3.contains(x, y)) {
            pointInType = PointInType.point3Move;
            return true;
        }
        if (rect4 != null && rect4.contains(x, y)) {
            pointInType = PointInType.point4Move;
            return true;
        }
        if (x >= point1.x && x <= point2.x & y >= point1.y
                && y <= point2.y) {
            pointInType = PointInType.wholeMove;
            return true;
        }
        pointInType = PointInType.None;
        return false;
    }

    @Override
    public void moveWhole(float disX, float disY) {
        // Forces whole-rectangle movement whatever pointIn last recorded.
        pointInType = PointInType.wholeMove;
        move(disX, disY);
    }

    @Override
    public void move(float x, float y) {
        // Converts the on-screen handle size to image units, so the margin kept from edges and the
        // minimum width and height of 2 * space follow the zoom.
        float space = borderWidth / scaleValue;
        PointF newPoint1;
        PointF newPoint2;
        float disx = x;
        float disy = y;
        if (pointInType == PointInType.point1Move) {
            // Keeps point1 at least space from the left edge and 2 * space left of point2. With
            // space 10, point1.x 15 and disx -20, disx becomes -5 and point1.x ends at 10.
            if ((point1.x + disx - space) < 0) {
                disx = space - point1.x;
            } else if ((point1.x + disx + 2 * space) > point2.x) {
                disx = point2.x - 2 * space - point1.x;
            }
            if ((point1.y + disy - space) < 0) {
                disy = space - point1.y;
            } else if ((point1.y + disy + 2 * space) >= point2.y) {
                disy = point2.y - 2 * space - point1.y;
            }
            // If the new corners would be under 10 units apart diagonally, the whole move is
            // dropped: the hit boxes are not refreshed and isMoveOn is not set.
            if (!distanceLimit(point2.x, point2.y, point1.x + disx, point1.y
                    + disy)) {
                return;
            }
            newPoint1 = new PointF(point1.x + disx, point1.y + disy);
            point1 = newPoint1;
        } else if (pointInType == PointInType.point2Move) {
            if ((point2.x + disx) < (point1.x + 2 * space)) {
                disx = point1.x + 2 * space - point2.x;
            } else if ((point2.x + disx + space) >= oriWidth) {
                disx = oriWidth - space - point2.x;
            }
            if ((point1.y + disy - space) < 0) {
                disy = space - point1.y;
            } else if ((point1.y + disy + 2 * space) >= point2.y) {
                disy = point2.y - 2 * space - point1.y;
            }
            if (!distanceLimit(point2.x + disx, point2.y, point1.x, point1.y
                    + disy)) {
                return;
            }
            newPoint1 = new PointF(point1.x, point1.y + disy);
            newPoint2 = new PointF(point2.x + disx, point2.y);
            point1 = newPoint1;
            point2 = newPoint2;
        } else if (pointInType == PointInType.point3Move) {
            if ((point2.x + disx) < (point1.x + 2 * space)) {
                disx = point1.x + 2 * space - point2.x;
            } else if ((point2.x + disx + space) >= oriWidth) {
                disx = oriWidth - space - point2.x;
            }
            if ((point2.y + disy) < (point1.y + 2 * space)) {
                disy = point1.y + 2 * space - point2.y;
            } else if ((point2.y + disy + space) > oriHeight) {
                disy = oriHeight - space - point2.y;
            }
            if (!distanceLimit(point2.x + disx, point2.y + disy, point1.x,
                    point1.y)) {
                return;
            }
            newPoint2 = new PointF(point2.x + disx, point2.y + disy);
            point2 = newPoint2;
        } else if (pointInType == PointInType.point4Move) {
            if ((point1.x + disx - space) < 0) {
                disx = space - point1.x;
            } else if ((point1.x + disx + 2 * space) > point2.x) {
                disx = point2.x - 2 * space - point1.x;
            }
            if ((point2.y + disy) < (point1.y + 2 * space)) {
                disy = point1.y + 2 * space - point2.y;
            } else if ((point2.y + disy + space) > oriHeight) {
                disy = oriHeight - space - point2.y;
            }

            if (!distanceLimit(point2.x, point2.y + disy, point1.x + disx,
                    point1.y)) {
                return;
            }
            newPoint1 = new PointF(point1.x + disx, point1.y);
            newPoint2 = new PointF(point2.x, point2.y + disy);
            point1 = newPoint1;
            point2 = newPoint2;
        } else if (pointInType == PointInType.wholeMove) {
            // The same delta is clamped against each corner in turn, so a later check can override
            // an earlier one. With oriWidth 400, space 10, point2.x 380 and disx 30, the point1
            // check passes but the point2 check cuts disx to 10.
            if ((point1.x + disx - space) < 0) {
                disx = space - point1.x;
            } else if ((point1.x + disx + space) >= oriWidth) {
                disx = oriWidth - space - point1.x;
            }
            if ((point1.y + disy - space) < 0) {
                disy = space - point1.y;
            } else if ((point1.y + disy + space) >= oriHeight) {
                disy = oriHeight - space - point1.y;
            }
            if ((point2.x + disx - space) < 0) {
                disx = space - point2.x;
            } else if ((point2.x + disx + space) >= oriWidth) {
                disx = oriWidth - space - point2.x;
            }
            if ((point2.y + disy - space) < 0) {
                disy = space - point2.y;
            } else if ((point2.y + disy + space) >= oriHeight) {
                disy = oriHeight - space - point2.y;
            }
            newPoint1 = new PointF(point1.x + disx, point1.y + disy);
            newPoint2 = new PointF(point2.x + disx, point2.y + disy);
            point1 = newPoint1;
            point2 = newPoint2;
        }
        // Runs even when pointInType is None, in which case no corner changes but the view is
        // still marked as moving and redrawn.
        refreshCircleRange();
        isMoveOn = true;
        this.invalidate();
    }
    
    @Override
    public void moveCentre() {
        // Shifts the rectangle so its centre lands on the image centre: a centre x of 100 on a
        // 400-wide image asks for disx 100, still subject to move's clamping.
        PointF oriPoint = new PointF();
        oriPoint.x = oriWidth / 2f;
        oriPoint.y = oriHeight / 2f;
        PointF point = new PointF();
        point.x = (point2.x + point1.x) / 2;
        point.y = (point2.y + point1.y) / 2;
        pointInType = PointInType.wholeMove;
        move(oriPoint.x - point.x, oriPoint.y - point.y);
        endMove();
    }
    
    @Override
    public boolean endMove() {
        // Rebuilds the pixel grid and clears isMoveOn, so the temperature cursors are drawn again.
        // Always returns false.
        calcPoints();
        isMoveOn = false;
        invalidate();
        return false;
    }

    @Override
    public void setAnalyserEntity(AnalyserBean entity, boolean isRepaint) {
        if (entity != null) {
            // During a drag a repaint request is ignored and the new entity is dropped. invalidate
            // only requests a later redraw, so calling it before the assignment still lets the
            // redraw see the new bean.
            if(isRepaint) {
                if (isMoveOn) {
                    return;
                }
                invalidate();
            }
            this.analyserBean = entity;
        }
    }
    
    @Override
    public void setSelected(boolean isSelect) {
        // Redraws only when the state actually changes.
        if (this.isSelected != isSelect) {
            this.isSelected = isSelect;
            invalidate();
        }
    }

    @Override
    public Point getCentrePoints() {
        // Integer division by truncation: corner x values 10.5 and 20 give 15.
        int x = (int) ((point1.x + point2.x) / 2);
        int y = (int) ((point1.y + point2.y) / 2);
        return new Point(x, y);
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    /**
     * Lists every integer point from the lower to the upper bound on each axis, inclusive, row by
     * row. Corners (10.6, 5) and (12, 6) give x 10 to 12 and y 5 to 6, six points; the start is
     * cast down, so it can sit just outside the rectangle. A 100 by 100 rectangle gives 10,201
     * points.
     */
    private void calcPoints() {
        if (point1 == null || point2 == null) {
            return;
        }
        List<PointF> arrayPoints = new ArrayList<PointF>();
        for (int i = (int) Math.min(point1.y, point2.y); i <= Math.max(
                point1.y, point2.y); i++) {
            for (int j = (int) Math.min(point1.x, point2.x); j <= Math.max(
                    point1.x, point2.x); j++) {
                arrayPoints.add(new PointF(j, i));
            }
        }
        allPointFs = arrayPoints.toArray(new PointF[0]);
    }
    
    @Override
    public PointF[] getAllPoints() {
        // Returns the stored array itself, null until calcPoints has run with both corners set.
        return allPointFs;
    }

    @Override
    public PointF[] getPositionPoint() {
        return new PointF[]{point1, point2};
    }

    @Override
    public void recover() {
        // Resets the counter shared by all instances, so the next default title is R1 again.
        index = 1;
    }
    
    @Override
    public AnalyserType getType() {
        return AnalyserType.RECT;
    }
    
    @SuppressLint("NewApi")
    private boolean distanceLimit(float x1, float y1, float x2, float y2) {
        return !(Math
                .sqrt(Math.pow((x2 - x1), 2.0) + Math.pow((y2 - y1), 2.0)) < 10);
    }

    @Override
    public AnalyserBean getAnalyserEntity() {
        return analyserBean;
    }

    @Override
    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }
    
    /**
     * Leaves the corners, title, hit boxes and point grid unset.
     */
    public AnalyserRect(Context context) {
        super(context);
    }

    @Override
    public void updateIndex(int index) {
        // Sets the shared counter for all instances, not just this one.
        AnalyserRect.index = index ;
    }
}
