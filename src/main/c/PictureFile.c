/*
 * libNativeCore: the infrared picture file. A picture stays a plain JPEG: saveFileWithExifInfo
 * puts an EXIF segment (APP1, the ExifParameter's tags) after its start, and the infrared data
 * go into APP9 segments named "IRDATA" (split into parts of at most 65000 bytes), which viewers
 * skip. The data are records (4-character tag, 32-bit little-endian length, content):
 *   EXIF ExifParameter, PARM ImageParam, MEAS ImageMeasure, ANLS the analysers (count, objects),
 *   Y16  the Y16 values (16-bit little-endian), CURV the two curves and the gear table as given.
 * Objects are written field by field (name, JNI type, value), so each class is read back into the
 * fields of the same names. openFile answers 2 for a picture that holds Y16, 1 for a JPEG that
 * does not (yet), 0 for anything else; set* change the open picture, closeFile writes it.
 */
#include "nativecore.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NREC 6
static const char *TAGS[NREC] = {"EXIF", "PARM", "MEAS", "ANLS", "Y16 ", "CURV"};
enum { R_EXIF, R_PARM, R_MEAS, R_ANLS, R_Y16, R_CURV };

static char f_path[4096];
static int f_open = 0, f_dirty = 0;
static Buf f_rec[NREC];

static void put16(Buf *b, unsigned v) {
    uint8_t d[2] = {v & 255, (v >> 8) & 255};
    buf_put(b, d, 2);
}

static void put32(Buf *b, uint32_t v) {
    uint8_t d[4] = {v & 255, (v >> 8) & 255, (v >> 16) & 255, v >> 24};
    buf_put(b, d, 4);
}

static void putstr(Buf *b, const char *s) {
    size_t n = strlen(s);
    put16(b, (unsigned)n);
    buf_put(b, s, n);
}

/* ---------------------------------------------------------------- objects, field by field */

typedef struct {
    const uint8_t *p;
    size_t len, pos;
    int bad;
} Rd;

static const uint8_t *take(Rd *r, size_t n) {
    if (r->bad || r->pos + n > r->len) {
        r->bad = 1;
        return NULL;
    }
    r->pos += n;
    return r->p + r->pos - n;
}

static uint32_t get16(Rd *r) {
    const uint8_t *d = take(r, 2);
    return d ? d[0] | d[1] << 8 : 0;
}

static uint32_t get32(Rd *r) {
    const uint8_t *d = take(r, 4);
    return d ? (uint32_t)d[0] | d[1] << 8 | d[2] << 16 | (uint32_t)d[3] << 24 : 0;
}

static void getstr(Rd *r, char *out, size_t cap) {
    size_t n = get16(r);
    const uint8_t *d = take(r, n);
    if (!d || n >= cap) n = 0;
    memcpy(out, d ? d : (const uint8_t *)"", n);
    out[n] = 0;
}

static char *class_name(JNIEnv *env, jclass c, char *out, size_t cap) {
    jclass cc = (*env)->GetObjectClass(env, c);
    jstring s = (*env)->CallObjectMethod(env, c, (*env)->GetMethodID(env, cc, "getName", "()Ljava/lang/String;"));
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, cap, "%s", u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cc);
    for (char *p = out; *p; p++)
        if (*p == '.') *p = '/';
    return out;
}

/* JNI signature of a class name from Class.getName() ("int", "[S", "java/lang/String") */
static void sig_of(const char *n, char *sig, size_t cap) {
    static const char *prim[][2] = {{"int", "I"}, {"short", "S"}, {"long", "J"}, {"float", "F"}, {"double", "D"},
                                   {"boolean", "Z"}, {"byte", "B"}, {"char", "C"}};
    for (int i = 0; i < 8; i++)
        if (!strcmp(n, prim[i][0])) {
            snprintf(sig, cap, "%s", prim[i][1]);
            return;
        }
    if (n[0] == '[') snprintf(sig, cap, "%s", n);
    else snprintf(sig, cap, "L%s;", n);
}

static int is_instance(JNIEnv *env, jobject o, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    int r = c && (*env)->IsInstanceOf(env, o, c);
    (*env)->ExceptionClear(env);
    return r;
}

static void write_obj(JNIEnv *env, Buf *b, jobject o, int depth);

/* one value of signature sig: primitives as little-endian bytes, strings, lists, arrays, objects */
static void write_val(JNIEnv *env, Buf *b, jobject o, jfieldID f, const char *sig, int depth) {
    union { jint i; jfloat f; jlong j; jdouble d; } u;
    switch (sig[0]) {
    case 'Z': { uint8_t v = (*env)->GetBooleanField(env, o, f); buf_put(b, &v, 1); return; }
    case 'B': { jbyte v = (*env)->GetByteField(env, o, f); buf_put(b, &v, 1); return; }
    case 'C': put16(b, (*env)->GetCharField(env, o, f)); return;
    case 'S': put16(b, (uint16_t)(*env)->GetShortField(env, o, f)); return;
    case 'I': put32(b, (uint32_t)(*env)->GetIntField(env, o, f)); return;
    case 'F': u.f = (*env)->GetFloatField(env, o, f); put32(b, (uint32_t)u.i); return;
    case 'J': u.j = (*env)->GetLongField(env, o, f); put32(b, (uint32_t)u.j); put32(b, (uint32_t)(u.j >> 32)); return;
    case 'D': u.d = (*env)->GetDoubleField(env, o, f); put32(b, (uint32_t)u.j); put32(b, (uint32_t)(u.j >> 32)); return;
    }
    jobject v = (*env)->GetObjectField(env, o, f);
    if (v == NULL) {
        buf_put(b, "n", 1);
    } else if (!strcmp(sig, "Ljava/lang/String;")) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        buf_put(b, "s", 1);
        putstr(b, s);
        (*env)->ReleaseStringUTFChars(env, v, s);
    } else if (sig[0] == '[' && sig[1] != 'L' && sig[1] != '[') {
        static const char es[] = "ZBCSIJFD";
        static const int sz[] = {1, 1, 2, 2, 4, 8, 4, 8};
        int k = (int)(strchr(es, sig[1]) - es);
        jsize n = (*env)->GetArrayLength(env, v);
        void *d = (*env)->GetPrimitiveArrayCritical(env, v, NULL);
        buf_put(b, "a", 1);
        put32(b, (uint32_t)n);
        buf_put(b, d, (size_t)n * sz[k]);
        (*env)->ReleasePrimitiveArrayCritical(env, v, d, JNI_ABORT);
    } else if (sig[0] == '[') {
        jsize n = (*env)->GetArrayLength(env, v);
        buf_put(b, "A", 1);
        put32(b, (uint32_t)n);
        for (jsize i = 0; i < n; i++) {
            jobject e = (*env)->GetObjectArrayElement(env, v, i);
            write_obj(env, b, e, depth + 1);
            (*env)->DeleteLocalRef(env, e);
        }
    } else if (is_instance(env, v, "java/util/List")) {
        jclass lc = (*env)->FindClass(env, "java/util/List");
        jint n = (*env)->CallIntMethod(env, v, (*env)->GetMethodID(env, lc, "size", "()I"));
        jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
        buf_put(b, "l", 1);
        put32(b, (uint32_t)n);
        for (jint i = 0; i < n; i++) {
            jobject e = (*env)->CallObjectMethod(env, v, get, i);
            write_obj(env, b, e, depth + 1);
            (*env)->DeleteLocalRef(env, e);
        }
    } else {
        buf_put(b, "o", 1);
        write_obj(env, b, v, depth + 1);
    }
    (*env)->DeleteLocalRef(env, v);
}

/* 'O' class, then its fields (own and inherited, not static): name, signature, value; an enum is
 * 'E' class and constant name; a missing object 'n' */
static void write_obj(JNIEnv *env, Buf *b, jobject o, int depth) {
    char name[512], sig[512];
    if (o == NULL || depth > 8) {
        buf_put(b, "n", 1);
        return;
    }
    jclass c = (*env)->GetObjectClass(env, o);
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jclass fc = (*env)->FindClass(env, "java/lang/reflect/Field");
    class_name(env, c, name, sizeof name);
    if ((*env)->CallBooleanMethod(env, c, (*env)->GetMethodID(env, cc, "isEnum", "()Z"))) {
        jclass ec = (*env)->FindClass(env, "java/lang/Enum");
        jstring s = (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, ec, "name", "()Ljava/lang/String;"));
        const char *u = (*env)->GetStringUTFChars(env, s, NULL);
        buf_put(b, "E", 1);
        putstr(b, name);
        putstr(b, u);
        (*env)->ReleaseStringUTFChars(env, s, u);
        return;
    }
    buf_put(b, "O", 1);
    putstr(b, name);
    size_t countAt = b->len;
    put16(b, 0);
    unsigned count = 0;
    jmethodID getFields = (*env)->GetMethodID(env, cc, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
    jmethodID getSuper = (*env)->GetMethodID(env, cc, "getSuperclass", "()Ljava/lang/Class;");
    jmethodID fName = (*env)->GetMethodID(env, fc, "getName", "()Ljava/lang/String;");
    jmethodID fType = (*env)->GetMethodID(env, fc, "getType", "()Ljava/lang/Class;");
    jmethodID fMods = (*env)->GetMethodID(env, fc, "getModifiers", "()I");
    jclass k = c;
    while (k != NULL) {
        class_name(env, k, name, sizeof name);
        if (!strcmp(name, "java/lang/Object")) break;
        jobjectArray fs = (*env)->CallObjectMethod(env, k, getFields);
        jsize n = (*env)->GetArrayLength(env, fs);
        for (jsize i = 0; i < n; i++) {
            jobject fld = (*env)->GetObjectArrayElement(env, fs, i);
            if (((*env)->CallIntMethod(env, fld, fMods) & 0x88) == 0) { /* static, transient */
                jstring fn = (*env)->CallObjectMethod(env, fld, fName);
                jclass ft = (*env)->CallObjectMethod(env, fld, fType);
                char tn[512];
                sig_of(class_name(env, ft, tn, sizeof tn), sig, sizeof sig);
                const char *u = (*env)->GetStringUTFChars(env, fn, NULL);
                putstr(b, u);
                putstr(b, sig);
                (*env)->ReleaseStringUTFChars(env, fn, u);
                write_val(env, b, o, (*env)->FromReflectedField(env, fld), sig, depth);
                count++;
                (*env)->DeleteLocalRef(env, fn);
                (*env)->DeleteLocalRef(env, ft);
            }
            (*env)->DeleteLocalRef(env, fld);
        }
        (*env)->DeleteLocalRef(env, fs);
        jclass s = (*env)->CallObjectMethod(env, k, getSuper);
        if (k != c) (*env)->DeleteLocalRef(env, k);
        k = s;
    }
    b->p[countAt] = count & 255;
    b->p[countAt + 1] = count >> 8;
}

static jobject read_obj(JNIEnv *env, Rd *r, jobject into);

static jobject new_of(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    jobject o;
    if (init != NULL) {
        o = (*env)->NewObject(env, c, init);
    } else {
        (*env)->ExceptionClear(env);
        o = (*env)->AllocObject(env, c);
    }
    (*env)->ExceptionClear(env);
    return o;
}

/* reads one value; sets it into field f of o when f is known, else skips it */
static void read_val(JNIEnv *env, Rd *r, jobject o, jfieldID f, const char *sig) {
    union { jint i; jfloat f; jlong j; jdouble d; } u;
    const uint8_t *d;
    switch (sig[0]) {
    case 'Z': d = take(r, 1); if (d && f) (*env)->SetBooleanField(env, o, f, d[0]); return;
    case 'B': d = take(r, 1); if (d && f) (*env)->SetByteField(env, o, f, (jbyte)d[0]); return;
    case 'C': u.i = get16(r); if (f) (*env)->SetCharField(env, o, f, (jchar)u.i); return;
    case 'S': u.i = get16(r); if (f) (*env)->SetShortField(env, o, f, (jshort)u.i); return;
    case 'I': u.i = (jint)get32(r); if (f) (*env)->SetIntField(env, o, f, u.i); return;
    case 'F': u.i = (jint)get32(r); if (f) (*env)->SetFloatField(env, o, f, u.f); return;
    case 'J': case 'D':
        u.j = get32(r);
        u.j |= (jlong)get32(r) << 32;
        if (f && sig[0] == 'J') (*env)->SetLongField(env, o, f, u.j);
        if (f && sig[0] == 'D') (*env)->SetDoubleField(env, o, f, u.d);
        return;
    }
    d = take(r, 1);
    if (!d) return;
    jobject v = NULL;
    if (*d == 's') {
        char *s = malloc(65536);
        getstr(r, s, 65536);
        v = (*env)->NewStringUTF(env, s);
        free(s);
    } else if (*d == 'a') {
        static const char es[] = "ZBCSIJFD";
        static const int sz[] = {1, 1, 2, 2, 4, 8, 4, 8};
        const char *kp = strchr(es, sig[1]);
        int k = kp ? (int)(kp - es) : 1;
        uint32_t n = get32(r);
        const uint8_t *data = take(r, (size_t)n * sz[k]);
        if (!data) return;
        switch (sig[1]) {
        case 'Z': v = (*env)->NewBooleanArray(env, n); break;
        case 'B': v = (*env)->NewByteArray(env, n); break;
        case 'C': v = (*env)->NewCharArray(env, n); break;
        case 'S': v = (*env)->NewShortArray(env, n); break;
        case 'I': v = (*env)->NewIntArray(env, n); break;
        case 'J': v = (*env)->NewLongArray(env, n); break;
        case 'F': v = (*env)->NewFloatArray(env, n); break;
        default: v = (*env)->NewDoubleArray(env, n); break;
        }
        void *p = (*env)->GetPrimitiveArrayCritical(env, v, NULL);
        memcpy(p, data, (size_t)n * sz[k]);
        (*env)->ReleasePrimitiveArrayCritical(env, v, p, 0);
    } else if (*d == 'A') {
        uint32_t n = get32(r);
        char ec[512];
        snprintf(ec, sizeof ec, "%s", sig + 1);
        if (ec[0] == 'L') {
            memmove(ec, ec + 1, strlen(ec));
            ec[strlen(ec) - 1] = 0;
        }
        jclass c = (*env)->FindClass(env, ec);
        (*env)->ExceptionClear(env);
        if (c) v = (*env)->NewObjectArray(env, n, c, NULL);
        for (uint32_t i = 0; i < n && !r->bad; i++) {
            jobject e = read_obj(env, r, NULL);
            if (v && e) (*env)->SetObjectArrayElement(env, v, i, e);
            (*env)->ExceptionClear(env);
        }
    } else if (*d == 'l') {
        uint32_t n = get32(r);
        v = f ? (*env)->GetObjectField(env, o, f) : NULL;
        if (v == NULL) v = new_of(env, "java/util/ArrayList");
        jclass lc = (*env)->FindClass(env, "java/util/List");
        (*env)->CallVoidMethod(env, v, (*env)->GetMethodID(env, lc, "clear", "()V"));
        (*env)->ExceptionClear(env);
        jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
        for (uint32_t i = 0; i < n && !r->bad; i++) {
            jobject e = read_obj(env, r, NULL);
            (*env)->CallBooleanMethod(env, v, add, e);
            (*env)->ExceptionClear(env);
        }
    } else if (*d == 'o') {
        jobject cur = f ? (*env)->GetObjectField(env, o, f) : NULL;
        v = read_obj(env, r, cur);
    }
    if (f && (v || *d == 'n')) (*env)->SetObjectField(env, o, f, v);
    (*env)->ExceptionClear(env);
}

/* reads an object written by write_obj into `into` (when of the same class) or a new one */
static jobject read_obj(JNIEnv *env, Rd *r, jobject into) {
    char cls[512], name[512], sig[512];
    const uint8_t *t = take(r, 1);
    if (!t || *t == 'n') return NULL;
    getstr(r, cls, sizeof cls);
    jclass c = (*env)->FindClass(env, cls);
    (*env)->ExceptionClear(env);
    if (*t == 'E') {
        getstr(r, name, sizeof name);
        if (!c) return NULL;
        char vs[600];
        snprintf(vs, sizeof vs, "(Ljava/lang/String;)L%s;", cls);
        jobject e = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", vs), (*env)->NewStringUTF(env, name));
        (*env)->ExceptionClear(env);
        return e;
    }
    jobject o = into;
    if (o != NULL && c != NULL && !(*env)->IsInstanceOf(env, o, c)) o = NULL;
    if (o == NULL && c != NULL) o = new_of(env, cls);
    unsigned n = get16(r);
    for (unsigned i = 0; i < n && !r->bad; i++) {
        getstr(r, name, sizeof name);
        getstr(r, sig, sizeof sig);
        jfieldID f = NULL;
        if (o != NULL) {
            jclass oc = (*env)->GetObjectClass(env, o);
            f = (*env)->GetFieldID(env, oc, name, sig);
            (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, oc);
        }
        read_val(env, r, o, f, sig);
    }
    return o;
}

/* ---------------------------------------------------------------- JPEG */

static uint8_t *read_all(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    uint8_t *d = malloc(n > 0 ? n : 1);
    *len = fread(d, 1, n > 0 ? n : 0, f);
    fclose(f);
    return d;
}

static const char IRID[] = "IRDATA";

/* walks the segments before the picture data; calls back for each (marker, payload) and returns
 * the offset of the first segment that is kept as it is, or 0 when the file is not a JPEG */
typedef void (*SegFn)(int marker, const uint8_t *p, size_t n, void *ctx);

static size_t walk(const uint8_t *d, size_t len, SegFn fn, void *ctx) {
    if (len < 4 || d[0] != 0xFF || d[1] != 0xD8) return 0;
    size_t pos = 2;
    while (pos + 4 <= len && d[pos] == 0xFF) {
        int m = d[pos + 1];
        if (m == 0xDA || m == 0xD9) break;
        size_t n = (size_t)d[pos + 2] << 8 | d[pos + 3];
        if (n < 2 || pos + 2 + n > len) return 0;
        fn(m, d + pos + 4, n - 2, ctx);
        pos += 2 + n;
    }
    return pos;
}

static void collect(int m, const uint8_t *p, size_t n, void *ctx) {
    if (m == 0xE9 && n > 9 && !memcmp(p, IRID, 7)) buf_put((Buf *)ctx, p + 9, n - 9);
}

static void keep_others(int m, const uint8_t *p, size_t n, void *ctx) {
    Buf *b = ctx;
    if ((m == 0xE9 && n >= 7 && !memcmp(p, IRID, 7)) || (m == 0xE1 && n >= 6 && !memcmp(p, "Exif\0\0", 6))) return;
    uint8_t h[4] = {0xFF, (uint8_t)m, (uint8_t)((n + 2) >> 8), (uint8_t)((n + 2) & 255)};
    buf_put(b, h, 4);
    buf_put(b, p, n);
}

static void segment(Buf *out, int marker, const uint8_t *p, size_t n) {
    uint8_t h[4] = {0xFF, (uint8_t)marker, (uint8_t)((n + 2) >> 8), (uint8_t)((n + 2) & 255)};
    buf_put(out, h, 4);
    buf_put(out, p, n);
}

/* rewrites path: SOI, APP1 exif (when given), the kept segments, IRDATA parts, the rest */
static int rewrite(const char *path, const Buf *exif) {
    size_t len;
    uint8_t *d = read_all(path, &len);
    if (!d) return 0;
    Buf head = {0}, out = {0}, data = {0};
    size_t rest = walk(d, len, keep_others, &head);
    if (rest == 0) {
        free(d);
        buf_free(&head);
        return 0;
    }
    if (exif == NULL) { /* keep the file's own EXIF segment */
        size_t pos = 2;
        while (pos + 4 <= rest) {
            size_t n = (size_t)d[pos + 2] << 8 | d[pos + 3];
            if (d[pos + 1] == 0xE1 && !memcmp(d + pos + 4, "Exif\0\0", 6)) buf_put(&out, d + pos, n + 2);
            pos += 2 + n;
        }
    }
    Buf all = {0};
    size_t app0 = head.len >= 4 && head.p[1] == 0xE0 ? 2 + ((size_t)head.p[2] << 8 | head.p[3]) : 0; /* JFIF stays first */
    buf_put(&all, "\xFF\xD8", 2);
    buf_put(&all, head.p, app0);
    if (exif && exif->len) segment(&all, 0xE1, exif->p, exif->len);
    buf_put(&all, out.p, out.len);
    buf_put(&all, head.p + app0, head.len - app0);
    put32(&data, 0x31445249); /* "IRD1" */
    for (int i = 0; i < NREC; i++) {
        if (!f_rec[i].len && !(i == R_EXIF && f_rec[i].p)) continue;
        buf_put(&data, TAGS[i], 4);
        put32(&data, (uint32_t)f_rec[i].len);
        buf_put(&data, f_rec[i].p, f_rec[i].len);
    }
    for (size_t off = 0, part = 0; off < data.len; off += 65000, part++) {
        size_t n = data.len - off < 65000 ? data.len - off : 65000;
        Buf seg = {0};
        buf_put(&seg, IRID, 7);
        put16(&seg, (unsigned)part);
        buf_put(&seg, data.p + off, n);
        segment(&all, 0xE9, seg.p, seg.len);
        buf_free(&seg);
    }
    buf_put(&all, d + rest, len - rest);
    FILE *f = fopen(path, "wb");
    int ok = f && fwrite(all.p, 1, all.len, f) == all.len;
    if (f) fclose(f);
    free(d);
    buf_free(&head);
    buf_free(&out);
    buf_free(&data);
    buf_free(&all);
    return ok;
}

/* reads the records of path into f_rec; 2 with Y16, 1 without, 0 when not a JPEG */
static int load(const char *path) {
    for (int i = 0; i < NREC; i++) buf_free(&f_rec[i]);
    size_t len;
    uint8_t *d = read_all(path, &len);
    if (!d) return 0;
    Buf data = {0};
    int ok = walk(d, len, collect, &data) != 0;
    free(d);
    if (!ok) return 0;
    Rd r = {data.p, data.len, 0, 0};
    if (data.len >= 4 && get32(&r) == 0x31445249) {
        while (r.pos + 8 <= r.len) {
            const uint8_t *tag = take(&r, 4);
            uint32_t n = get32(&r);
            const uint8_t *p = take(&r, n);
            if (!p) break;
            for (int i = 0; i < NREC; i++)
                if (!memcmp(tag, TAGS[i], 4)) {
                    buf_free(&f_rec[i]);
                    buf_put(&f_rec[i], p, n);
                }
        }
    }
    buf_free(&data);
    return f_rec[R_Y16].len ? 2 : 1;
}

/* ---------------------------------------------------------------- EXIF */

typedef struct {
    Buf ifd, extra;
    int count;
    size_t base; /* offset of this IFD's data area in the TIFF */
} Ifd;

/* entries are written in ascending tag order by the caller; values longer than 4 bytes go to extra */
static void tag(Ifd *d, unsigned t, unsigned type, uint32_t n, const void *v, size_t size) {
    put16(&d->ifd, t);
    put16(&d->ifd, type);
    put32(&d->ifd, n);
    if (size <= 4) {
        uint8_t z[4] = {0};
        memcpy(z, v, size);
        buf_put(&d->ifd, z, 4);
    } else {
        put32(&d->ifd, 0x80000000u | (uint32_t)d->extra.len); /* fixed up in ifd_end */
        buf_put(&d->extra, v, size);
        if (size & 1) buf_put(&d->extra, "", 1);
    }
    d->count++;
}

static void tag_str(Ifd *d, unsigned t, const char *s) {
    if (*s) tag(d, t, 2, (uint32_t)strlen(s) + 1, s, strlen(s) + 1);
}

static void tag_rat(Ifd *d, unsigned t, int n, const double *v) {
    uint32_t r[6];
    for (int i = 0; i < n; i++) {
        r[2 * i] = (uint32_t)(v[i] * 1000 + 0.5);
        r[2 * i + 1] = 1000;
    }
    tag(d, t, 5, n, r, 8 * n);
}

/* the IFD at offset `at` of the TIFF: count, entries, next 0, then the values */
static void ifd_end(Ifd *d, Buf *tiff, size_t at) {
    size_t data = at + 2 + 12 * d->count + 4;
    put16(tiff, d->count);
    for (int i = 0; i < d->count; i++) {
        uint8_t *e = d->ifd.p + 12 * i;
        uint32_t v = e[8] | e[9] << 8 | e[10] << 16 | (uint32_t)e[11] << 24;
        if (v & 0x80000000u) {
            v = (uint32_t)(data + (v & 0x7fffffff));
            e[8] = v & 255, e[9] = (v >> 8) & 255, e[10] = (v >> 16) & 255, e[11] = v >> 24;
        }
    }
    buf_put(tiff, d->ifd.p, d->ifd.len);
    put32(tiff, 0);
    buf_put(tiff, d->extra.p, d->extra.len);
    buf_free(&d->ifd);
    buf_free(&d->extra);
}

static double num(JNIEnv *env, jobject o, const char *name) {
    double v = 0;
    nc_get_num(env, o, name, &v);
    return v;
}

/* "Exif\0\0" + TIFF (little-endian): IFD0 with the text and resolution tags, and a GPS IFD */
static void exif_segment(JNIEnv *env, jobject e, Buf *out) {
    char s[1024];
    double v[3];
    Ifd i0 = {0}, gps = {0};
    nc_get_str(env, e, "ImageDescription", s, sizeof s), tag_str(&i0, 0x010E, s);
    nc_get_str(env, e, "Make", s, sizeof s), tag_str(&i0, 0x010F, s);
    nc_get_str(env, e, "Model", s, sizeof s), tag_str(&i0, 0x0110, s);
    v[0] = num(env, e, "XResolution"), tag_rat(&i0, 0x011A, 1, v);
    v[0] = num(env, e, "YResolution"), tag_rat(&i0, 0x011B, 1, v);
    uint16_t unit = (uint16_t)num(env, e, "ResolutionUnit");
    tag(&i0, 0x0128, 3, 1, &unit, 2);
    nc_get_str(env, e, "Software", s, sizeof s), tag_str(&i0, 0x0131, s);
    nc_get_str(env, e, "DateTime", s, sizeof s), tag_str(&i0, 0x0132, s);
    nc_get_str(env, e, "Copyright", s, sizeof s), tag_str(&i0, 0x8298, s);
    int withGps = num(env, e, "GPSInfo") != 0;
    uint32_t gpsAt = 0;
    if (withGps) tag(&i0, 0x8825, 4, 1, &gpsAt, 4);

    nc_get_str(env, e, "GPSVersion", s, sizeof s);
    uint8_t ver[4] = {0};
    for (int i = 0, k = 0; s[i] && k < 4; i++)
        if (s[i] >= '0' && s[i] <= '9') ver[k++] = (uint8_t)(s[i] - '0');
    tag(&gps, 0x0000, 1, 4, ver, 4);
    nc_get_str(env, e, "GPSLatitudeRef", s, sizeof s), tag_str(&gps, 0x0001, s);
    v[0] = num(env, e, "GPSLatitudeD"), v[1] = num(env, e, "GPSLatitudeM"), v[2] = num(env, e, "GPSLatitudeS");
    tag_rat(&gps, 0x0002, 3, v);
    nc_get_str(env, e, "GPSLongitudeRef", s, sizeof s), tag_str(&gps, 0x0003, s);
    v[0] = num(env, e, "GPSLongitudeD"), v[1] = num(env, e, "GPSLongitudeM"), v[2] = num(env, e, "GPSLongitudeS");
    tag_rat(&gps, 0x0004, 3, v);
    uint8_t altRef = (uint8_t)num(env, e, "GPSAltitudeRef");
    tag(&gps, 0x0005, 1, 1, &altRef, 1);
    v[0] = num(env, e, "GPSAltitude"), tag_rat(&gps, 0x0006, 1, v);

    Buf tiff = {0};
    buf_put(&tiff, "II*\0\x08\0\0\0", 8);
    size_t i0Size = 2 + 12 * i0.count + 4 + i0.extra.len;
    if (withGps) { /* the pointer is the last IFD0 entry */
        uint32_t at = (uint32_t)(8 + i0Size);
        memcpy(i0.ifd.p + 12 * (i0.count - 1) + 8, &at, 4);
    }
    ifd_end(&i0, &tiff, 8);
    if (withGps) ifd_end(&gps, &tiff, tiff.len);
    buf_free(&gps.ifd);
    buf_free(&gps.extra);
    buf_put(out, "Exif\0\0", 6);
    buf_put(out, tiff.p, tiff.len);
    buf_free(&tiff);
}

/* ---------------------------------------------------------------- JNI */

static void set_rec(int i, const Buf *b) {
    buf_free(&f_rec[i]);
    buf_put(&f_rec[i], b->p ? b->p : (const uint8_t *)"", b->len);
    f_dirty = 1;
}

JNIEXPORT jlong JNICALL FN(saveFileWithExifInfo)(JNIEnv *env, jobject thiz, jstring path, jobject exif) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    Buf seg = {0}, obj = {0};
    exif_segment(env, exif, &seg);
    write_obj(env, &obj, exif, 0);
    Buf saved[NREC];
    memcpy(saved, f_rec, sizeof saved); /* an open picture keeps its records */
    memset(f_rec, 0, sizeof f_rec);
    buf_put(&f_rec[R_EXIF], obj.p, obj.len);
    int ok = rewrite(p, &seg);
    buf_free(&f_rec[R_EXIF]);
    memcpy(f_rec, saved, sizeof saved);
    buf_free(&seg);
    buf_free(&obj);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok ? 1 : 0;
}

JNIEXPORT jlong JNICALL FN(openFile)(JNIEnv *env, jobject thiz, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(f_path, sizeof f_path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    int r = load(f_path);
    f_open = r != 0;
    f_dirty = 0;
    return r;
}

JNIEXPORT jlong JNICALL FN(closeFile)(JNIEnv *env, jobject thiz) {
    int ok = 1;
    if (!f_open) return 0;
    if (f_dirty) ok = rewrite(f_path, NULL);
    for (int i = 0; i < NREC; i++) buf_free(&f_rec[i]);
    f_open = f_dirty = 0;
    return ok;
}

JNIEXPORT jlong JNICALL FN(createFileParamInfo)(JNIEnv *env, jobject thiz, jobject param, jobject measure) {
    if (!f_open) return 0;
    Buf a = {0}, b = {0};
    write_obj(env, &a, param, 0);
    write_obj(env, &b, measure, 0);
    set_rec(R_PARM, &a);
    set_rec(R_MEAS, &b);
    buf_free(&a);
    buf_free(&b);
    return 1;
}

JNIEXPORT jlong JNICALL FN(setFileY16Info)(JNIEnv *env, jobject thiz, jshortArray y16) {
    if (!f_open) return 0;
    jsize n = (*env)->GetArrayLength(env, y16);
    Buf b = {0};
    jshort *s = (*env)->GetShortArrayElements(env, y16, NULL);
    for (jsize i = 0; i < n; i++) put16(&b, (uint16_t)s[i]);
    (*env)->ReleaseShortArrayElements(env, y16, s, JNI_ABORT);
    set_rec(R_Y16, &b);
    buf_free(&b);
    return 1;
}

JNIEXPORT jlong JNICALL FN(setFileTwoCurveAndJwTabInfo)(JNIEnv *env, jobject thiz, jbyteArray bytes) {
    if (!f_open) return 0;
    jsize n = (*env)->GetArrayLength(env, bytes);
    Buf b = {0};
    jbyte *s = (*env)->GetByteArrayElements(env, bytes, NULL);
    buf_put(&b, s, n);
    (*env)->ReleaseByteArrayElements(env, bytes, s, JNI_ABORT);
    set_rec(R_CURV, &b);
    buf_free(&b);
    return 1;
}

JNIEXPORT jlong JNICALL FN(setFileAnalysersInfo)(JNIEnv *env, jobject thiz, jobject list) {
    if (!f_open) return 0;
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jint n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, lc, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    Buf b = {0};
    put32(&b, (uint32_t)n);
    for (jint i = 0; i < n; i++) {
        jobject e = (*env)->CallObjectMethod(env, list, get, i);
        write_obj(env, &b, e, 0);
        (*env)->DeleteLocalRef(env, e);
    }
    set_rec(R_ANLS, &b);
    buf_free(&b);
    return 1;
}

static int rec_into(JNIEnv *env, int i, jobject into) {
    if (!f_open || !f_rec[i].len) return 0;
    Rd r = {f_rec[i].p, f_rec[i].len, 0, 0};
    read_obj(env, &r, into);
    return !r.bad;
}

JNIEXPORT jlong JNICALL FN(getFileExifInfo)(JNIEnv *env, jobject thiz, jobject exif) { return rec_into(env, R_EXIF, exif); }

JNIEXPORT jlong JNICALL FN(getFileParamInfo)(JNIEnv *env, jobject thiz, jobject ret) {
    jclass c = (*env)->GetObjectClass(env, ret);
    int ok = 1;
    const char *names[2] = {"imageParam", "imageMeasure"};
    int recs[2] = {R_PARM, R_MEAS};
    for (int k = 0; k < 2; k++) {
        char sig[128];
        snprintf(sig, sizeof sig, "Lcom/selvino/mobileir/mobileirparts/jni/%s;", k ? "ImageMeasure" : "ImageParam");
        jfieldID f = (*env)->GetFieldID(env, c, names[k], sig);
        if (f == NULL) {
            (*env)->ExceptionClear(env);
            ok = 0;
            continue;
        }
        jobject cur = (*env)->GetObjectField(env, ret, f);
        if (!f_open || !f_rec[recs[k]].len) {
            ok = 0;
            continue;
        }
        Rd r = {f_rec[recs[k]].p, f_rec[recs[k]].len, 0, 0};
        jobject o = read_obj(env, &r, cur);
        if (o != NULL) (*env)->SetObjectField(env, ret, f, o);
        ok = ok && !r.bad;
    }
    return ok;
}

JNIEXPORT jlong JNICALL FN(getFileY16Info)(JNIEnv *env, jobject thiz, jshortArray y16) {
    if (!f_open || !f_rec[R_Y16].len) return 0;
    jsize n = (*env)->GetArrayLength(env, y16), m = (jsize)(f_rec[R_Y16].len / 2);
    jshort *d = (*env)->GetShortArrayElements(env, y16, NULL);
    for (jsize i = 0; i < n && i < m; i++) d[i] = (jshort)(f_rec[R_Y16].p[2 * i] | f_rec[R_Y16].p[2 * i + 1] << 8);
    (*env)->ReleaseShortArrayElements(env, y16, d, 0);
    return 1;
}

JNIEXPORT jlong JNICALL FN(getFileTwoCurveAndJwTabInfo)(JNIEnv *env, jobject thiz, jbyteArray bytes) {
    if (!f_open || !f_rec[R_CURV].len) return 0;
    jsize n = (*env)->GetArrayLength(env, bytes), m = (jsize)f_rec[R_CURV].len;
    (*env)->SetByteArrayRegion(env, bytes, 0, n < m ? n : m, (const jbyte *)f_rec[R_CURV].p);
    return 1;
}

JNIEXPORT jlong JNICALL FN(getFileAnalysersInfo)(JNIEnv *env, jobject thiz, jobject list) {
    if (!f_open || !f_rec[R_ANLS].len) return 0;
    jclass lc = (*env)->FindClass(env, "java/util/List");
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    Rd r = {f_rec[R_ANLS].p, f_rec[R_ANLS].len, 0, 0};
    uint32_t n = get32(&r);
    for (uint32_t i = 0; i < n && !r.bad; i++) {
        jobject e = read_obj(env, &r, NULL);
        if (e != NULL) (*env)->CallBooleanMethod(env, list, add, e);
        (*env)->ExceptionClear(env);
    }
    return !r.bad;
}
