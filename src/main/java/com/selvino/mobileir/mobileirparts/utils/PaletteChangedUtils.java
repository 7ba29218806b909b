/*
 * Converts colours between RGB, with channels 0..255, and HSB, with hue in degrees and saturation
 * and brightness 0..1. rgb2hsb returns floats; hsb2rgb returns ints truncated toward 0.
 */
package com.selvino.mobileir.mobileirparts.utils;

public class PaletteChangedUtils {


    //rgb 转 hsb
    public static float[] rgb2hsb(float[] rgb) {
        float[] hsb = new float[3];

        // Sorting a clone leaves the caller's array unchanged; the sorted copy gives min, mid and
        // max.
        float[] rgb_sorts = rgb.clone();
        //对色值排序
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2 - i; j++) {
                if (rgb_sorts[j] > rgb_sorts[j + 1]) {
                    float temp = rgb_sorts[j + 1];
                    rgb_sorts[j + 1] = rgb_sorts[j];
                    rgb_sorts[j] = temp;

                }
            }

        }
        //获取最大色值和最小色值的序号（012->RGB）
        int rgb_max = 0;
        int rgb_min = 0;

        // On equal channels the last matching index wins for both min and max.
        for (int i = 0; i < 3; i++) {
            if (rgb_sorts[0] == rgb[i]) {
                rgb_min = i;
            }
            if (rgb_sorts[2] == rgb[i]) {
                rgb_max = i;
            }
        }

        hsb[2] = rgb_sorts[2] / 255.0f;//计算B
        // S is 1 - min/max; a zero max (black) gives 0 instead of dividing by zero.
        hsb[1] = rgb_sorts[2] == 0 ? 0 : 1 - rgb_sorts[0] / rgb_sorts[2];//S
        // The result is 1 when the max channel is one step after the min channel in R→G→B→R order,
        // which gives a positive hue offset. For example max R (0) and min B (2) give (0-2+3)%3 =
        // 1.
        float difference_value = (rgb_max - rgb_min + 3) % 3;//差值的符号用差值位于RGB中的位置表示（126->RGB）
        int flag = 1;
        if (difference_value == 1) {
            flag = 1;

        } else {

            // A result of 2 moves the hue back from the max channel: {255,0,128} gives about -30.1
            // before the wrap.
            flag = -1;
        }
        // With S = 1 - min/max, the bracket below equals (mid - min)/(max - min), the offset
        // inside a 60-degree sector. For S = 0 this value is infinite, but the grey rule discards
        // it.
        float S_For_Calc_H = 1 - 1.0f / hsb[1];
        // For {255,128,0}: S_For_Calc_H = 1-1/1 = 0, so hue = 0*120 + 60*(128/1/255) ≈ 30.1.
        hsb[0] = rgb_max * 120 + flag * 60 * (S_For_Calc_H + rgb_sorts[1] / hsb[1] / rgb_sorts[2]);
        // Wraps negative angles, e.g. -30 becomes 330. A grey (no saturation) has hue 0.
        hsb[0] = hsb[1] == 0 ? 0 : (hsb[0] + 360) % 360;


        return hsb;
    }

    //hsb转rgb
    public static int[] hsb2rgb(float[] hsb) {
        float h = hsb[0], s = hsb[1], b = hsb[2];
        float r = 0f, g = 0f, blue = 0f;
        // The %6 folds h 360 back into sector 0, and the offset within the sector with it.
        int h_i = (int) (h / 60.0f % 6);
        // f is the position inside the sector: h 30 gives h_i 0 and f 0.5.
        float f = h / 60.0f % 6 - h_i;
        float p = (1 - s) * b;
        float q = (1 - f * s) * b;
        // For h 30 with s 1 and b 1, p, q and t are 0, 0.5 and 0.5, so case 0 gives r 1, g 0.5,
        // blue 0.
        float t = (1 - (1 - f) * s) * b;

        switch (h_i) {
            case 0:
                r = b;
                g = t;
                blue = p;
                break;
            case 1:
                r = q;
                g = b;
                blue = p;
                break;
            case 2:
                r = p;
                g = b;
                blue = t;
                break;
            case 3:
                r = p;
                g = q;
                blue = b;
                break;
            case 4:
                r = t;
                g = p;
                blue = b;
                break;
            case 5:
                r = b;
                g = p;
                blue = q;
                break;

        }
        int rgb_result[] = new int[3];
        // The cast cuts off the fraction instead of rounding: 0.5 gives 127, so a round trip can
        // come out one step low.
        rgb_result[0] = (int)(r*255.0);
        rgb_result[1] = (int)(g*255.0);
        rgb_result[2] = (int)(blue*255.0);

        return rgb_result;

    }
}
