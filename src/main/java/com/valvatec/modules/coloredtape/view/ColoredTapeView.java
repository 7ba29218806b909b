/*
 * Draws a vertical colour scale from a 256-entry palette loaded from raw resources, labelling the
 * highest temperature at the top and the lowest at the bottom. setLowHight clamps new values into
 * the limits from setTemperatureRangeLimit and is ignored while locked. setCurrentIndex swaps the
 * palette, and each setter ends with invalidate so that onDraw repaints.
 */
package com.valvatec.modules.coloredtape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;
import java.util.Locale;

/**
 * 色带：从下到上显示当前色板的颜色，两端标出最低、最高温度（带单位）；锁定时温度区间不随画面变化
 */
public class ColoredTapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[256];
    float low;
    float high;
    /**
     * The limits are unbounded until setTemperatureRangeLimit is called.
     */
    private float rangeMin = -Float.MAX_VALUE;
    private float rangeMax = Float.MAX_VALUE;
    private String unit = "";
    private boolean lock;

    public ColoredTapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        // The view starts with palette 0, or the grey fallback if that resource cannot be read.
        setCurrentIndex(0);
    }

    /** 温度可显示的范围，超出的温度按边界显示 */
    public void setTemperatureRangeLimit(float min, float max) {
        rangeMin = min;
        rangeMax = max;
        // The shown values are re-clamped here, but while locked they stay as they were.
        setLowHight(low, high);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
        invalidate();
    }

    /** 显示新的温度区间；锁定时不变 */
    public void setLowHight(float low, float high) {
        if (lock) {
            return;
        }
        // For example, limits of -20 to 150 with a low of -30 give -20. A low above high is not
        // corrected.
        this.low = Math.max(rangeMin, Math.min(rangeMax, low));
        this.high = Math.max(rangeMin, Math.min(rangeMax, high));
        invalidate();
    }

    /** 当前色板：读取 raw 资源 palette&lt;index&gt;（256 项，每项 B,G,R,保留） */
    public void setCurrentIndex(int index) {
        // A missing resource gives id 0, so openRawResource throws and the grey fallback below is
        // used.
        int id = getResources().getIdentifier("palette" + index, "raw", getContext().getPackageName());
        int[] newColors = new int[256];
        try (InputStream input = getResources().openRawResource(id)) {
            byte[] buffer = new byte[1024];
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until 1024 bytes are
            // read or the stream ends. A shorter file leaves zeros, which draw as black.
            while (read < buffer.length) {
                int n = input.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            for (int i = 0; i < 256; i++) {
                // Entry i takes bytes 4i, 4i+1 and 4i+2. Masking with 0xff maps them to 0 to 255,
                // so byte -1 becomes 255.
                newColors[i] = Color.rgb(buffer[i * 4 + 2] & 0xff, buffer[i * 4 + 1] & 0xff, buffer[i * 4] & 0xff);
            }
        } catch (Exception e) {
            for (int i = 0; i < 256; i++) {
                // The fallback is a grey ramp from black at index 0 to white at 255.
                newColors[i] = Color.rgb(i, i, i);
            }
        }
        colors = newColors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textHeight = paint.getTextSize() * 1.5f;
        float top = textHeight;
        // One and a half text heights are left at each end for the labels; for example, a view 300
        // px tall with 20 px text gets a band from 30 to 270.
        float bottom = getHeight() - textHeight;
        // The palette is reversed so that its last entry sits at the top, next to the high label.
        int[] topToBottom = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            topToBottom[i] = colors[colors.length - 1 - i];
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(0, top, 0, bottom, topToBottom, null, Shader.TileMode.CLAMP));
        // The band fills the left half of the view, leaving the right half for the lock letter.
        canvas.drawRect(0, top, getWidth() / 2f, bottom, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawText(String.format(Locale.US, "%.1f%s", high, unit), 0, paint.getTextSize(), paint);
        canvas.drawText(String.format(Locale.US, "%.1f%s", low, unit), 0, getHeight() - paint.getTextSize() / 3, paint);
        if (lock) {
            canvas.drawText("M", getWidth() / 2f + 2, (top + bottom) / 2, paint);
        }
    }
}
