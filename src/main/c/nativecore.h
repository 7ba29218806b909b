/* Shared declarations of libNativeCore (see NativeCore.c for the sensor convention). */
#ifndef NATIVECORE_H
#define NATIVECORE_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

#define FN(name) Java_com_selvino_mobileir_mobileirparts_jni_NativeCore_##name

/* growable byte buffer */
typedef struct {
    uint8_t *p;
    size_t len, cap;
} Buf;

void buf_put(Buf *b, const void *d, size_t n);
void buf_free(Buf *b);

/* field access by name; each returns 0 when the field does not exist */
int nc_get_num(JNIEnv *env, jobject o, const char *name, double *out);
int nc_set_num(JNIEnv *env, jobject o, const char *name, double v);
int nc_get_str(JNIEnv *env, jobject o, const char *name, char *out, size_t cap);

#endif
