/*
 * Stand-in for the FFmpeg libraries (avcodec-57, avutil-55, swscale-4, avfilter-6, avformat-57,
 * swresample-2) that jni/NativeCore.kt loads by name before libNativeCore. Nothing calls into them
 * (libNativeCore encodes with Debian's libx264), so each is built from this empty file.
 */
