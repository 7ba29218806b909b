/*
 * libNativeCore: the app's native imaging, measuring and recording code (jni/NativeCore.kt).
 *
 * THE SENSOR CONVENTION (shared with the camera stand-in, stubs/host/.../UsbThermalCamera.kt):
 * - Frame: 120 x 92 raw values X (row-major, 16-bit little-endian on the wire), the first 2 rows
 *   are reference rows; the 120 x 90 rows below them are the picture.
 * - K (one 120 x 92 block per gear): per-pixel gain, 8192 = 1.0.
 * - B: the last shutter frame (per pixel), avgB: its mean over the picture rows.
 *   Y16 = K * (X - B) / 8192 + avgB, so that Y16 - avgB is the signal of the scene relative to the
 *   closed shutter, in curve units. Before any shutter frame B = 0 and avgB = 0.
 * - Curves (1700 values per gear): curve[i] is the Y16 signal of a black body at
 *   T = -20.0 + 0.1 * i degrees C, ascending.
 * - Gear table: one value per gear, the FPA temperature in 0.01 degrees C that the gear is made for,
 *   ascending (the app picks the gear from it; K and curve of gear g are the g-th blocks).
 * - Temperature of a relative Y16 y (MeasureParam, temperatures in 0.01 degrees C):
 *   Ts = lastShutterTs (the shutter, also the surroundings), drift = kj * (realTimeTlen -
 *   lastShutterTlen) / 10000, e = emiss / 100 (1 when emiss is 0 or 100 and over);
 *   curve(T) = curve(Ts) + (y - drift) / e, then T = T * kf / 10000 + b / 100 when kf is not 0.
 *   So a spot of emissivity e at temperature T in surroundings at Ts gives
 *   X = offset + gain * (curve(Ts) + e * (curve(T) - curve(Ts))).
 * - Output images are turned a quarter: 90 wide x 120 high, Y16[y * 90 + x]. Rotation type 3 is
 *   the other way round (180 degrees from type 1); flipY mirrors left and right.
 */
#include "nativecore.h"

#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <x264.h>

#define MAXPIX (120 * 92)
#define CURVE_T0 (-20.0)
#define CURVE_STEP 0.1

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int W = 120, H = 92, REF = 2;
static int16_t K[MAXPIX];
static int16_t B[MAXPIX];
static int g_avgB = 0;
static int16_t Y16[MAXPIX];
static uint8_t Y8[MAXPIX];
static int g_bright = 127, g_contrast = 200; /* as the app sends them: 0..255 and 0..400 */
static int g_autoDim = 1, g_dimMax = 0, g_dimMin = 0, g_onceAuto = 0;
static int g_eqType = 0;

static int16_t *g_jw = NULL;
static int g_jwN = 0;
static int16_t *g_curves = NULL;
static int g_curveCount = 0, g_curveLen = 0;

typedef struct {
    double emiss, lastTs, lastTlen, realTlen, b, kf, kj;
    int gear;
    int valid;
} Measure;
static Measure g_mp;

/* ---------------------------------------------------------------- buffers and fields */

void buf_put(Buf *b, const void *d, size_t n) {
    if (b->len + n > b->cap) {
        size_t c = b->cap ? b->cap : 256;
        while (c < b->len + n) c *= 2;
        b->p = realloc(b->p, c);
        b->cap = c;
    }
    memcpy(b->p + b->len, d, n);
    b->len += n;
}

void buf_free(Buf *b) {
    free(b->p);
    b->p = NULL;
    b->len = b->cap = 0;
}

static jfieldID find_field(JNIEnv *env, jobject o, const char *name, const char *sigs, char *sig) {
    if (o == NULL) return NULL;
    jclass c = (*env)->GetObjectClass(env, o);
    for (const char *s = sigs; *s; s++) {
        char one[2] = {*s, 0};
        jfieldID f = (*env)->GetFieldID(env, c, name, one);
        if (f != NULL) {
            *sig = *s;
            (*env)->DeleteLocalRef(env, c);
            return f;
        }
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, c);
    return NULL;
}

int nc_get_num(JNIEnv *env, jobject o, const char *name, double *out) {
    char s;
    jfieldID f = find_field(env, o, name, "ISFDJBZ", &s);
    if (f == NULL) return 0;
    switch (s) {
    case 'I': *out = (*env)->GetIntField(env, o, f); break;
    case 'S': *out = (*env)->GetShortField(env, o, f); break;
    case 'F': *out = (*env)->GetFloatField(env, o, f); break;
    case 'D': *out = (*env)->GetDoubleField(env, o, f); break;
    case 'J': *out = (double)(*env)->GetLongField(env, o, f); break;
    case 'B': *out = (*env)->GetByteField(env, o, f); break;
    default: *out = (*env)->GetBooleanField(env, o, f); break;
    }
    return 1;
}

int nc_set_num(JNIEnv *env, jobject o, const char *name, double v) {
    char s;
    jfieldID f = find_field(env, o, name, "ISFDJBZ", &s);
    if (f == NULL) return 0;
    switch (s) {
    case 'I': (*env)->SetIntField(env, o, f, (jint)v); break;
    case 'S': (*env)->SetShortField(env, o, f, (jshort)v); break;
    case 'F': (*env)->SetFloatField(env, o, f, (jfloat)v); break;
    case 'D': (*env)->SetDoubleField(env, o, f, v); break;
    case 'J': (*env)->SetLongField(env, o, f, (jlong)v); break;
    case 'B': (*env)->SetByteField(env, o, f, (jbyte)v); break;
    default: (*env)->SetBooleanField(env, o, f, v != 0); break;
    }
    return 1;
}

int nc_get_str(JNIEnv *env, jobject o, const char *name, char *out, size_t cap) {
    out[0] = 0;
    if (o == NULL) return 0;
    jclass c = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, c, name, "Ljava/lang/String;");
    (*env)->DeleteLocalRef(env, c);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    jstring js = (*env)->GetObjectField(env, o, f);
    if (js == NULL) return 1;
    const char *u = (*env)->GetStringUTFChars(env, js, NULL);
    snprintf(out, cap, "%s", u);
    (*env)->ReleaseStringUTFChars(env, js, u);
    (*env)->DeleteLocalRef(env, js);
    return 1;
}

static double num_or(JNIEnv *env, jobject o, const char *name, double def) {
    double v;
    return nc_get_num(env, o, name, &v) ? v : def;
}

/* ---------------------------------------------------------------- conversions */

JNIEXPORT void JNICALL FN(convertByteArr2ShortArr)(JNIEnv *env, jobject thiz, jbyteArray src, jshortArray dst) {
    jsize n = (*env)->GetArrayLength(env, src) / 2, m = (*env)->GetArrayLength(env, dst);
    if (m < n) n = m;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL);
    jshort *d = (*env)->GetShortArrayElements(env, dst, NULL);
    for (jsize i = 0; i < n; i++) d[i] = (jshort)((uint8_t)s[2 * i] | ((uint8_t)s[2 * i + 1] << 8));
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, dst, d, 0);
}

JNIEXPORT void JNICALL FN(convertShortArr2ByteArr)(JNIEnv *env, jobject thiz, jshortArray src, jbyteArray dst) {
    jsize n = (*env)->GetArrayLength(env, src), m = (*env)->GetArrayLength(env, dst) / 2;
    if (m < n) n = m;
    jshort *s = (*env)->GetShortArrayElements(env, src, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
    for (jsize i = 0; i < n; i++) {
        d[2 * i] = (jbyte)(s[i] & 0xff);
        d[2 * i + 1] = (jbyte)((s[i] >> 8) & 0xff);
    }
    (*env)->ReleaseShortArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
}

/* ---------------------------------------------------------------- session */

JNIEXPORT void JNICALL FN(start)(JNIEnv *env, jobject thiz, jint w, jint h, jint ref, jfloat scale) {
    pthread_mutex_lock(&g_lock);
    if (w > 0 && h > ref && w * h <= MAXPIX) {
        W = w;
        H = h;
        REF = ref;
    }
    for (int i = 0; i < MAXPIX; i++) {
        K[i] = 8192;
        B[i] = 0;
    }
    g_avgB = 0;
    memset(Y16, 0, sizeof Y16);
    memset(Y8, 0, sizeof Y8);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(stop)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_lock);
    g_avgB = 0;
    memset(B, 0, sizeof B);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(setCurrentK)(JNIEnv *env, jobject thiz, jshortArray k) {
    jsize n = (*env)->GetArrayLength(env, k);
    if (n > MAXPIX) n = MAXPIX;
    pthread_mutex_lock(&g_lock);
    (*env)->GetShortArrayRegion(env, k, 0, n, K);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(updateB)(JNIEnv *env, jobject thiz, jshortArray x) {
    jsize n = (*env)->GetArrayLength(env, x);
    if (n < W * H) return;
    pthread_mutex_lock(&g_lock);
    (*env)->GetShortArrayRegion(env, x, 0, W * H, B);
    long sum = 0;
    for (int i = REF * W; i < W * H; i++) sum += B[i];
    g_avgB = (int)(sum / (W * (H - REF)));
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jshort JNICALL FN(getAvgB)(JNIEnv *env, jobject thiz) { return (jshort)g_avgB; }

JNIEXPORT void JNICALL FN(getCurrentY16)(JNIEnv *env, jobject thiz, jshortArray dst) {
    jsize n = (*env)->GetArrayLength(env, dst), m = W * (H - REF);
    pthread_mutex_lock(&g_lock);
    (*env)->SetShortArrayRegion(env, dst, 0, n < m ? n : m, Y16);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(getCurrentY8)(JNIEnv *env, jobject thiz, jbyteArray dst) {
    jsize n = (*env)->GetArrayLength(env, dst), m = W * (H - REF);
    pthread_mutex_lock(&g_lock);
    (*env)->SetByteArrayRegion(env, dst, 0, n < m ? n : m, (jbyte *)Y8);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL FN(dimming)(JNIEnv *env, jobject thiz, jobject maxmin, jboolean isAuto) {
    double mx, mn;
    if (!nc_get_num(env, maxmin, "max", &mx)) mx = num_or(env, maxmin, "maxY16", 0);
    if (!nc_get_num(env, maxmin, "min", &mn)) mn = num_or(env, maxmin, "minY16", 0);
    g_dimMax = (int)mx;
    g_dimMin = (int)mn;
    g_autoDim = isAuto || g_dimMax <= g_dimMin;
}

JNIEXPORT void JNICALL FN(setBright)(JNIEnv *env, jobject thiz, jint v) { g_bright = v < 0 ? 0 : v > 255 ? 255 : v; }
JNIEXPORT void JNICALL FN(setContrast)(JNIEnv *env, jobject thiz, jint v) { g_contrast = v < 0 ? 0 : v > 400 ? 400 : v; }
JNIEXPORT void JNICALL FN(setEqualLineMode)(JNIEnv *env, jobject thiz, jobject eq) { g_eqType = (int)num_or(env, eq, "type", 0); }
/* the next frame takes its range from itself, also while a manual range is set */
JNIEXPORT void JNICALL FN(getOnceFrame)(JNIEnv *env, jobject thiz) { g_onceAuto = 1; }

/* ---------------------------------------------------------------- drawing */

/* palette index of every value of y (n values) mapped by [lo, hi], brightness and contrast */
static void map8(const int16_t *y, int n, int lo, int hi, int bright, int contrast, uint8_t *out) {
    if (hi <= lo) hi = lo + 1;
    double cf = contrast / 200.0, off = bright - 127;
    for (int i = 0; i < n; i++) {
        double v = (y[i] - lo) * 255.0 / (hi - lo);
        v = (v - 127.5) * cf + 127.5 + off;
        out[i] = (uint8_t)(v < 0 ? 0 : v > 255 ? 255 : v + 0.5);
    }
}

static void range(const int16_t *y, int n, int *lo, int *hi) {
    int a = 32767, b = -32768;
    for (int i = 0; i < n; i++) {
        if (y[i] < a) a = y[i];
        if (y[i] > b) b = y[i];
    }
    *lo = a;
    *hi = b;
}

static void rec_frame(const jint *px, int w, int h);

/* y8 (w x h) through the palette, scaled to the bitmap; returns the bitmap's pixels when keep */
static void draw(JNIEnv *env, jobject bitmap, jintArray palette, const uint8_t *y8, int w, int h, int record) {
    if (bitmap == NULL || palette == NULL) return;
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jint bw = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
    jint bh = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
    jint pal[256] = {0};
    jsize pn = (*env)->GetArrayLength(env, palette);
    (*env)->GetIntArrayRegion(env, palette, 0, pn < 256 ? pn : 256, pal);
    jint *px = malloc(sizeof(jint) * bw * bh);
    for (int by = 0; by < bh; by++) {
        int sy = by * h / bh;
        for (int bx = 0; bx < bw; bx++) px[by * bw + bx] = pal[y8[sy * w + bx * w / bw]];
    }
    jintArray arr = (*env)->NewIntArray(env, bw * bh);
    (*env)->SetIntArrayRegion(env, arr, 0, bw * bh, px);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V"), arr, 0, bw, 0, 0, bw, bh);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, bc);
    if (record) rec_frame(px, bw, bh);
    free(px);
}

/* X frame -> Y16 (turned), Y8; caller holds g_lock */
static void frame_to_y16(JNIEnv *env, jshortArray xArr, jboolean flip, jint rot) {
    int n = W * H, ow = H - REF, oh = W;
    if ((*env)->GetArrayLength(env, xArr) < n) return;
    jshort *x = (*env)->GetShortArrayElements(env, xArr, NULL);
    for (int r = 0; r < ow; r++) {
        for (int c = 0; c < W; c++) {
            int s = (r + REF) * W + c;
            long v = (long)K[s] * (x[s] - B[s]) / 8192 + g_avgB;
            int dx = rot == 3 ? r : ow - 1 - r, dy = rot == 3 ? oh - 1 - c : c;
            if (flip) dx = ow - 1 - dx;
            Y16[dy * ow + dx] = (int16_t)(v < -32768 ? -32768 : v > 32767 ? 32767 : v);
        }
    }
    (*env)->ReleaseShortArrayElements(env, xArr, x, JNI_ABORT);
    int lo, hi;
    if (g_autoDim || g_onceAuto) {
        range(Y16, ow * oh, &lo, &hi);
    } else {
        lo = g_dimMin;
        hi = g_dimMax;
    }
    g_onceAuto = 0;
    map8(Y16, ow * oh, lo, hi, g_bright, g_contrast, Y8);
}

JNIEXPORT jint JNICALL FN(convertXToImage)(JNIEnv *env, jobject thiz, jshortArray x, jobject bitmap, jintArray palette, jboolean flip, jint rot) {
    pthread_mutex_lock(&g_lock);
    frame_to_y16(env, x, flip, rot);
    draw(env, bitmap, palette, Y8, H - REF, W, 1);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* ---------------------------------------------------------------- measuring */

static double curve_at(const int16_t *c, int len, double t) {
    double f = (t - CURVE_T0) / CURVE_STEP;
    if (f <= 0) return c[0] + f * (c[1] - c[0]);
    if (f >= len - 1) return c[len - 1] + (f - (len - 1)) * (c[len - 1] - c[len - 2]);
    int i = (int)f;
    return c[i] + (f - i) * (c[i + 1] - c[i]);
}

static double curve_temp(const int16_t *c, int len, double y) {
    double f;
    if (y <= c[0]) {
        f = c[1] != c[0] ? (y - c[0]) / (c[1] - c[0]) : 0;
    } else if (y >= c[len - 1]) {
        f = (len - 1) + (c[len - 1] != c[len - 2] ? (y - c[len - 1]) / (c[len - 1] - c[len - 2]) : 0);
    } else {
        int a = 0, b = len - 1;
        while (b - a > 1) {
            int m = (a + b) / 2;
            if (c[m] <= y) a = m; else b = m;
        }
        f = a + (c[b] != c[a] ? (y - c[a]) / (c[b] - c[a]) : 0);
    }
    return CURVE_T0 + f * CURVE_STEP;
}

static void read_measure(JNIEnv *env, jobject mp, Measure *m) {
    m->emiss = num_or(env, mp, "emiss", 0);
    m->lastTs = num_or(env, mp, "lastShutterTs", 0);
    m->lastTlen = num_or(env, mp, "lastShutterTlen", 0);
    m->realTlen = num_or(env, mp, "realTimeTlen", 0);
    m->b = num_or(env, mp, "b", 0);
    m->kf = num_or(env, mp, "kf", 0);
    m->kj = num_or(env, mp, "kj", 0);
    m->gear = (int)num_or(env, mp, "changRTfpgIndex", 0);
    m->valid = 1;
}

static double emiss_of(const Measure *m) { return m->emiss > 0 && m->emiss < 100 ? m->emiss / 100.0 : 1.0; }

static double measure_temp(const int16_t *c, int len, double y, const Measure *m) {
    double yref = curve_at(c, len, m->lastTs / 100.0);
    double drift = m->kj * (m->realTlen - m->lastTlen) / 10000.0;
    double t = curve_temp(c, len, yref + (y - drift) / emiss_of(m));
    return m->kf != 0 ? t * m->kf / 10000.0 + m->b / 100.0 : t;
}

static double measure_y16(const int16_t *c, int len, double t, const Measure *m) {
    if (m->kf != 0) t = (t - m->b / 100.0) * 10000.0 / m->kf;
    double yref = curve_at(c, len, m->lastTs / 100.0);
    double drift = m->kj * (m->realTlen - m->lastTlen) / 10000.0;
    return (curve_at(c, len, t) - yref) * emiss_of(m) + drift;
}

static const int16_t *gear_curve(int gear) {
    if (g_curves == NULL || g_curveCount <= 0) return NULL;
    if (gear < 0) gear = 0;
    if (gear >= g_curveCount) gear = g_curveCount - 1;
    return g_curves + (size_t)gear * g_curveLen;
}

static jshort clamp16(double v) { return (jshort)(v < -32768 ? -32768 : v > 32767 ? 32767 : lround(v)); }

JNIEXPORT void JNICALL FN(realTimeMeasureInit)(JNIEnv *env, jobject thiz, jshortArray jw, jint jwN, jshortArray curves, jint count, jint len) {
    if (len < 2 || count <= 0 || (*env)->GetArrayLength(env, curves) < count * len) return;
    pthread_mutex_lock(&g_lock);
    free(g_jw);
    free(g_curves);
    g_jwN = jwN < (*env)->GetArrayLength(env, jw) ? jwN : (*env)->GetArrayLength(env, jw);
    g_jw = malloc(sizeof(int16_t) * (g_jwN + 1));
    (*env)->GetShortArrayRegion(env, jw, 0, g_jwN, g_jw);
    g_curves = malloc(sizeof(int16_t) * count * len);
    (*env)->GetShortArrayRegion(env, curves, 0, count * len, g_curves);
    g_curveCount = count;
    g_curveLen = len;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jfloat JNICALL FN(realTimeGetTemp)(JNIEnv *env, jobject thiz, jshort y16, jobject mp) {
    Measure m;
    read_measure(env, mp, &m);
    pthread_mutex_lock(&g_lock);
    g_mp = m;
    const int16_t *c = gear_curve(m.gear);
    float t = c ? (float)measure_temp(c, g_curveLen, y16, &m) : 0;
    pthread_mutex_unlock(&g_lock);
    return t;
}

JNIEXPORT jshort JNICALL FN(realTimeGetY16)(JNIEnv *env, jobject thiz, jfloat temp, jobject mp) {
    Measure m;
    read_measure(env, mp, &m);
    pthread_mutex_lock(&g_lock);
    g_mp = m;
    const int16_t *c = gear_curve(m.gear);
    jshort y = c ? clamp16(measure_y16(c, g_curveLen, temp, &m)) : 0;
    pthread_mutex_unlock(&g_lock);
    return y;
}

/* the Y16 signal of the shutter at ts (0.01 degrees C), through the current gear's curve */
JNIEXPORT jshort JNICALL FN(getY16ByShutterTemp)(JNIEnv *env, jobject thiz, jshort ts) {
    pthread_mutex_lock(&g_lock);
    const int16_t *c = gear_curve(g_mp.gear);
    jshort y = c ? clamp16(curve_at(c, g_curveLen, ts / 100.0)) : 0;
    pthread_mutex_unlock(&g_lock);
    return y;
}

/* a saved picture measures through the curve of its own gear, as it did live */
JNIEXPORT jfloat JNICALL FN(imageGetTemp)(JNIEnv *env, jobject thiz, jshortArray jw, jint jwN, jshortArray curr, jshortArray near,
                                          jint len, jshort y16, jobject mp) {
    if (len < 2 || (*env)->GetArrayLength(env, curr) < len) return 0;
    Measure m;
    read_measure(env, mp, &m);
    int16_t *c = malloc(sizeof(int16_t) * len);
    (*env)->GetShortArrayRegion(env, curr, 0, len, c);
    float t = (float)measure_temp(c, len, y16, &m);
    free(c);
    return t;
}

/* the inverse of imageGetTemp: the relative Y16 of temp through the picture's own curve */
JNIEXPORT jshort JNICALL FN(imageGetY16)(JNIEnv *env, jobject thiz, jshortArray curr, jint len, jfloat temp, jobject mp) {
    if (len < 2 || (*env)->GetArrayLength(env, curr) < len) return 0;
    Measure m;
    read_measure(env, mp, &m);
    int16_t *c = malloc(sizeof(int16_t) * len);
    (*env)->GetShortArrayRegion(env, curr, 0, len, c);
    jshort y = clamp16(measure_y16(c, len, temp, &m));
    free(c);
    return y;
}

/* ---------------------------------------------------------------- scene search */

#define OWMAX 92
#define OHMAX 120

/* up to 5 boxes (left, top, right, bottom in picture pixels) of the 4-connected parts of mask
 * whose size is in [minA, maxA], largest first */
static int find_boxes(const uint8_t *mask, int w, int h, int minA, int maxA, int *out) {
    static int stack[MAXPIX];
    uint8_t seen[MAXPIX];
    int boxes[64][5], nb = 0;
    memset(seen, 0, sizeof seen);
    for (int i = 0; i < w * h; i++) {
        if (!mask[i] || seen[i]) continue;
        int sp = 0, area = 0, l = w, t = h, r = -1, b = -1;
        stack[sp++] = i;
        seen[i] = 1;
        while (sp) {
            int p = stack[--sp], x = p % w, y = p / w;
            area++;
            if (x < l) l = x;
            if (x > r) r = x;
            if (y < t) t = y;
            if (y > b) b = y;
            int nbr[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int k = 0; k < 4; k++) {
                if (nbr[k] >= 0 && mask[nbr[k]] && !seen[nbr[k]]) {
                    seen[nbr[k]] = 1;
                    stack[sp++] = nbr[k];
                }
            }
        }
        if (area >= minA && area <= maxA && nb < 64) {
            int *bx = boxes[nb++];
            bx[0] = l > 1 ? l - 1 : 1;
            bx[1] = t > 0 ? t - 1 : 0;
            bx[2] = r + 2 < w ? r + 2 : w;
            bx[3] = b + 2 < h ? b + 2 : h;
            bx[4] = area;
        }
    }
    int found = 0;
    for (; found < 5 && found < nb; found++) {
        int best = found;
        for (int j = found + 1; j < nb; j++)
            if (boxes[j][4] > boxes[best][4]) best = j;
        for (int k = 0; k < 5; k++) {
            int tmp = boxes[found][k];
            boxes[found][k] = boxes[best][k];
            boxes[best][k] = tmp;
        }
        memcpy(out + 4 * found, boxes[found], 4 * sizeof(int));
    }
    return found;
}

static int cmp_d(const void *a, const void *b) {
    double x = *(const double *)a, y = *(const double *)b;
    return x < y ? -1 : x > y;
}

/* body: parts at 28..40 degrees C of 30 pixels and more; camera: parts of at most 25 pixels at
 * least 8 degrees warmer than the scene's median */
static jintArray search(JNIEnv *env, jshortArray x, jobject bitmap, jintArray palette, jboolean flip, jint rot, int body) {
    int out[20];
    pthread_mutex_lock(&g_lock);
    frame_to_y16(env, x, flip, rot);
    draw(env, bitmap, palette, Y8, H - REF, W, 1);
    int w = H - REF, h = W, n = w * h, found = 0;
    const int16_t *c = gear_curve(g_mp.gear);
    memset(out, 0, sizeof out);
    if (c != NULL && g_mp.valid) {
        static double t[MAXPIX], sorted[MAXPIX];
        uint8_t mask[MAXPIX];
        for (int i = 0; i < n; i++) t[i] = sorted[i] = measure_temp(c, g_curveLen, Y16[i] - g_avgB, &g_mp);
        qsort(sorted, n, sizeof(double), cmp_d);
        double med = sorted[n / 2];
        for (int i = 0; i < n; i++) mask[i] = body ? (t[i] >= 28 && t[i] <= 40) : (t[i] >= med + 8);
        found = body ? find_boxes(mask, w, h, 30, n, out) : find_boxes(mask, w, h, 1, 25, out);
    }
    pthread_mutex_unlock(&g_lock);
    if (!found && !body)
        for (int i = 0; i < 20; i++) out[i] = -1;
    jintArray r = (*env)->NewIntArray(env, 20);
    (*env)->SetIntArrayRegion(env, r, 0, 20, out);
    return r;
}

JNIEXPORT jintArray JNICALL FN(convertXTohoughCamImagePoints)(JNIEnv *env, jobject thiz, jshortArray x, jobject bitmap, jintArray palette,
                                                              jboolean flip, jint rot) {
    return search(env, x, bitmap, palette, flip, rot, 0);
}

JNIEXPORT jintArray JNICALL FN(convertXTohoughCamImageBodySigns)(JNIEnv *env, jobject thiz, jshortArray x, jobject bitmap, jintArray palette,
                                                                 jboolean flip, jint rot) {
    return search(env, x, bitmap, palette, flip, rot, 1);
}

/* ---------------------------------------------------------------- other pictures */

JNIEXPORT jlong JNICALL FN(convertY8ToImageWithoutResize)(JNIEnv *env, jobject thiz, jbyteArray y8, jshortArray y16, jobject eq,
                                                          jobject bitmap, jintArray palette) {
    jsize n = (*env)->GetArrayLength(env, y8);
    if (n < (H - REF) * W) return 0;
    uint8_t *v = malloc(n);
    (*env)->GetByteArrayRegion(env, y8, 0, n, (jbyte *)v);
    draw(env, bitmap, palette, v, H - REF, W, 0);
    free(v);
    return 1;
}

/* a 90 x 120 Y16 picture mapped by its own range (auto) or [dimMin, dimMax] */
JNIEXPORT jlong JNICALL FN(imageY16ToBitmap)(JNIEnv *env, jobject thiz, jshortArray y16, jfloat scale, jobject bitmap, jobject eq,
                                             jshort dimMax, jshort dimMin, jboolean isAuto, jintArray palette) {
    jsize n = (*env)->GetArrayLength(env, y16);
    int w = H - REF, h = n / w;
    if (h <= 0) return 0;
    int16_t *v = malloc(sizeof(int16_t) * n);
    uint8_t *p = malloc(n);
    (*env)->GetShortArrayRegion(env, y16, 0, n, v);
    int lo = dimMin, hi = dimMax;
    if (isAuto || hi <= lo) range(v, w * h, &lo, &hi);
    map8(v, w * h, lo, hi, 127, 200, p);
    draw(env, bitmap, palette, p, w, h, 0);
    free(v);
    free(p);
    return 1;
}

/* ---------------------------------------------------------------- recording (H.264, Annex B) */

static pthread_mutex_t r_lock = PTHREAD_MUTEX_INITIALIZER;
static x264_t *r_enc = NULL;
static x264_picture_t r_pic;
static FILE *r_file = NULL;
static int r_w, r_h, r_paused, r_frames;

static void rec_write(x264_picture_t *in) {
    x264_nal_t *nal;
    int nn;
    x264_picture_t out;
    int sz = x264_encoder_encode(r_enc, &nal, &nn, in, &out);
    if (sz > 0) fwrite(nal[0].p_payload, 1, sz, r_file);
}

static void rec_frame(const jint *px, int w, int h) {
    pthread_mutex_lock(&r_lock);
    if (r_enc != NULL) {
        if (!r_paused) { /* while the shutter is closed the last picture is repeated */
            uint8_t *yp = r_pic.img.plane[0], *up = r_pic.img.plane[1], *vp = r_pic.img.plane[2];
            for (int y = 0; y < r_h; y++) {
                for (int x = 0; x < r_w; x++) {
                    uint32_t c = (uint32_t)px[(y * h / r_h) * w + x * w / r_w];
                    int R = (c >> 16) & 255, G = (c >> 8) & 255, Bl = c & 255;
                    yp[y * r_pic.img.i_stride[0] + x] = (uint8_t)((66 * R + 129 * G + 25 * Bl + 128) / 256 + 16);
                    if (!(x & 1) && !(y & 1)) {
                        up[(y / 2) * r_pic.img.i_stride[1] + x / 2] = (uint8_t)((-38 * R - 74 * G + 112 * Bl + 128) / 256 + 128);
                        vp[(y / 2) * r_pic.img.i_stride[2] + x / 2] = (uint8_t)((112 * R - 94 * G - 18 * Bl + 128) / 256 + 128);
                    }
                }
            }
        }
        r_pic.i_pts = r_frames++;
        rec_write(&r_pic);
    }
    pthread_mutex_unlock(&r_lock);
}

static void rec_close(void) {
    while (x264_encoder_delayed_frames(r_enc) > 0) rec_write(NULL);
    x264_picture_clean(&r_pic);
    x264_encoder_close(r_enc);
    fclose(r_file);
    r_enc = NULL;
    r_file = NULL;
}

JNIEXPORT void JNICALL FN(startRecording)(JNIEnv *env, jobject thiz, jint w, jint h, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&r_lock);
    if (r_enc != NULL) rec_close();
    x264_param_t prm;
    x264_param_default_preset(&prm, "veryfast", "zerolatency");
    prm.i_width = w & ~1;
    prm.i_height = h & ~1;
    prm.i_csp = X264_CSP_I420;
    prm.i_fps_num = 25;
    prm.i_fps_den = 1;
    prm.b_vfr_input = 0;
    prm.b_repeat_headers = 1;
    prm.b_annexb = 1;
    prm.i_threads = 1;
    prm.i_log_level = X264_LOG_WARNING;
    x264_param_apply_profile(&prm, "baseline");
    r_file = fopen(p, "wb");
    if (r_file != NULL && (r_enc = x264_encoder_open(&prm)) != NULL) {
        x264_picture_alloc(&r_pic, X264_CSP_I420, prm.i_width, prm.i_height);
        memset(r_pic.img.plane[0], 16, prm.i_width * prm.i_height);
        memset(r_pic.img.plane[1], 128, prm.i_width * prm.i_height / 4);
        memset(r_pic.img.plane[2], 128, prm.i_width * prm.i_height / 4);
        r_w = prm.i_width;
        r_h = prm.i_height;
        r_paused = 0;
        r_frames = 0;
    } else if (r_file != NULL) {
        fclose(r_file);
        r_file = NULL;
    }
    pthread_mutex_unlock(&r_lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

/* 1 once the stream is finished and closed (also when nothing was recording) */
JNIEXPORT jint JNICALL FN(stopRecording)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&r_lock);
    if (r_enc != NULL) rec_close();
    pthread_mutex_unlock(&r_lock);
    return 1;
}

JNIEXPORT void JNICALL FN(setIsRecordingShutterBegin)(JNIEnv *env, jobject thiz) { r_paused = 1; }
JNIEXPORT void JNICALL FN(setIsRecordingShutterEnd)(JNIEnv *env, jobject thiz) { r_paused = 0; }
