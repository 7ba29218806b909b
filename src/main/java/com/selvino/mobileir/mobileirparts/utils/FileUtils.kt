/*
 * Path-based file helpers. Every write goes through the private write, which creates parent
 * directories and reports success as a Boolean. Reads return the bytes or null, a null path counts
 * as missing, and getBitmapFromPath decodes a picture with power-of-two subsampling.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 文件工具
 */
class FileUtils {

    companion object {

        fun inputStream2ByteArray(ins: InputStream): ByteArray? {
            return try {
                ins.use { it.readBytes() }
            } catch (e: IOException) {
                null
            }
        }

        fun isFileExist(path: String?): Boolean = path != null && File(path).exists()

        /**
         * Returns false for a null or missing path, and for a directory that still has entries.
         */
        fun deleteFile(path: String?): Boolean = path != null && File(path).delete()

        fun getFileSize(path: String?): Long = if (path == null) 0 else File(path).length()

        private fun write(data: ByteArray, path: String, append: Boolean): Boolean {
            return try {
                // Parent directories are made first so a write into a new folder works. A failure
                // here shows up as the open's IOException, which yields false.
                File(path).parentFile?.mkdirs()
                FileOutputStream(path, append).use { it.write(data) }
                true
            } catch (e: IOException) {
                false
            }
        }

        fun saveFile(data: ByteArray, path: String, append: Boolean): Boolean = write(data, path, append)

        fun appFile(data: ByteArray, path: String): Boolean = write(data, path, true)

        fun writeFile(path: String, content: String, append: Boolean): Boolean = write(content.toByteArray(), path, append)

        fun saveBitmap2JpegFile(bitmap: Bitmap, path: String): Boolean {
            val out = ByteArrayOutputStream()
            // The JPEG is built in memory first, so a failed compress leaves no file; && then
            // skips the write.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) && write(out.toByteArray(), path, false)
        }

        /**
         * The whole file, or null after running notFound or ioErr.
         */
        fun readFile2ByteArr(path: String, notFound: () -> Unit, ioErr: () -> Unit): ByteArray? {
            return try {
                FileInputStream(path).use { it.readBytes() }
            } catch (e: FileNotFoundException) {
                notFound()
                null
            } catch (e: IOException) {
                ioErr()
                null
            }
        }

        /**
         * The picture at path decoded down to about width x height, or null.
         */
        fun getBitmapFromPath(path: String?, width: Int, height: Int): Bitmap? {
            if (!isFileExist(path)) return null
            val opts = BitmapFactory.Options()
            // This pass only fills outWidth and outHeight; no pixels are decoded.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opts)
            var sample = 1
            // Doubles the sample while the next halving still covers both targets: 4000x3000 for
            // 1000x750 goes to 2, then 4, then stops, so the result is not smaller than requested.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2
            opts.inJustDecodeBounds = false
            opts.inSampleSize = sample
            return BitmapFactory.decodeFile(path, opts)
        }
    }
}
