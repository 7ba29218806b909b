/*
 * Holds static storage helpers; the constructor always throws, so everything is reached through
 * the companion. It finds a removable card by scanning the output of the mount command, and uses
 * Environment and StatFs to check the primary external storage for mount state, writability and
 * size. It also builds media file names and paths from a numeric type code 1–4, taking the
 * directories from AppFilePathManager. The GuideFile helpers turn a GuideFile plus an
 * infrared/visible flag into that type code, and then into a path string or a created File.
 * Deletion goes through those same paths, removing both variants and notifying the media scanner
 * for each file removed.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.manager.AppFilePathManager
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

class SDCardUtils {

    /**
     * Any attempt to construct this class fails at runtime, so the companion object is the only
     * way to reach these members.
     */
    init {
        throw AssertionError("cannot be instantiated")
    }

    companion object {

        private val TAG = "SDCardUtils"

        /**
         * 获取外置SD卡路径
         *
         * 例如：mnt/external_sd,  mnt/sdcard/external_sd
         */
        val externalSdPath: String
            get() {
                // Stays empty if no matching mount line is found or the command fails, so callers
                // get "" rather than null.
                var mountPoint = ""
                try {
                    val runtime = Runtime.getRuntime()
                    // Runs the shell mount command and reads its output one line per mounted
                    // filesystem.
                    val proc = runtime.exec("mount")
                    val `is` = proc.inputStream
                    val isr = InputStreamReader(`is`)
                    val br = BufferedReader(isr)
                    var line = br.readLine()
                    while (line != null) {
                        // Lines mentioning "secure" or "asec" are dropped before the
                        // filesystem-type test, so only the other fat or fuseblk entries can be
                        // chosen.
                        if (!line.contains("secure") && !line.contains("asec")) {
                            if (line.contains("fat") || line.contains("fuseblk")) {
                                // The second space-separated column is taken as the mount point,
                                // and the loop stops at the first match, so with several candidate
                                // mounts only the earliest listed is returned.
                                val columns = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (columns.size > 1) {
                                    mountPoint = columns[1]
                                    break
                                }
                            }
                        }
                        line = br.readLine()
                    }
                    br.close()
                    proc.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // A parsed path that does not exist on disk is discarded as well, so the getter
                // yields either an existing path or "".
                if (!File(mountPoint).exists()) {
                    mountPoint = ""
                }
                return mountPoint
            }


        /**
         * 判断是否有外置SD卡
         */
        val isHaveExternalSd: Boolean
            get() {
                // The getter runs the whole mount scan again on every read, because externalSdPath
                // is computed in its getter and never cached.
                return File(externalSdPath).exists()
            }

        /**
         * 检测手机内置SDCard是否可用
         */
        val isInnerSDCardEnable: Boolean
            get() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

        /**
         * 获取内置SD卡路径
         */
        val innerSDCardPath: String
            get() = Environment.getExternalStorageDirectory().absolutePath

        /**
         * 检测手机内置SD是否可以读写
         */
        fun checkInnerSDCardWritable(): Boolean =  if(isInnerSDCardEnable) checkSDCardWritable(innerSDCardPath+File.separator) else false

        /**
         * Checks writability by creating and deleting a real probe file instead of reading
         * permission flags, and creates the directory first if it is missing. It returns false for
         * a null path, a failed mkdirs, a failed create or any exception.
         */
        private fun checkSDCardWritable(dirPath: String?): Boolean {
            if (dirPath == null) {
                return false
            }


            val sdCardDir = File(dirPath)
            if (!sdCardDir.isDirectory) {
                if (!sdCardDir.mkdirs()) {
                    return false
                }
            }

            // A probe file left from an earlier run is deleted first, because createNewFile
            // returns false when the file already exists, and that would make a writable card look
            // read-only.
            val sdCardFile = File(sdCardDir, ".testfilessss")
            try {
                if (sdCardFile.exists()) {
                    sdCardFile.delete()
                }

                if (!sdCardFile.createNewFile()) {
                    return false
                }
                // Removes the probe so the check leaves no file behind; the result of delete is
                // not checked, so the method still returns true if this delete fails.
                sdCardFile.delete()
            } catch (e: Exception) {
                return false
            }

            return true
        }

        /**
         * 检测手机内置SDCard总大小
         *
         * bytes
         */
        @SuppressLint("ObsoleteSdkInt")
        private fun getSDCardTotalSize(dirPath: String?): Long {
            // A null or empty path returns 0 without calling StatFs.
            if (dirPath == null || dirPath == "") {
                return 0L
            }


            val fs = StatFs(dirPath + File.separator)

            val blockSize: Long
            val total: Long
            // The Long getters exist only from API 18; older versions read Int values and widen
            // them, so both branches end with longs before the multiplication.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = fs.blockSizeLong
                total = fs.blockCountLong
            } else {
                blockSize = fs.blockSize.toLong()
                total = fs.blockCount.toLong()
            }


            // Total bytes are block size × block count; for example 4096 × 1,000,000 =
            // 4,096,000,000, which needs the Long arithmetic because it is larger than Int can
            // hold.
            return blockSize * total
        }

        /**
         * 检测手机内置SDCard总大小
         *
         * bytes
         */
        val innerSDCardTotalSize: Long
            get() = if(!isInnerSDCardEnable) 0L else getSDCardTotalSize(innerSDCardPath)

        /**
         * 检测手机内置SDCard可用大小
         *
         * bytes
         */
        @SuppressLint("ObsoleteSdkInt")
        private fun getSDCardAvailableSize(dirPath: String?): Long {
            // Same guard as getSDCardTotalSize: a null or empty path returns 0 before StatFs is
            // built.
            if (dirPath == null || dirPath == "") {
                return 0L
            }


            val fs = StatFs(dirPath + File.separator)

            val blockSize: Long
            val availableBlocks: Long
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = fs.blockSizeLong
                availableBlocks = fs.availableBlocksLong
            } else {
                blockSize = fs.blockSize.toLong()
                availableBlocks = fs.availableBlocks.toLong()
            }

            // Free bytes are block size × available blocks; for example 4096 × 250,000 =
            // 1,024,000,000.
            return blockSize * availableBlocks
        }


        /**
         * Returns 0 when primary storage is not mounted, so a 0 here can mean either an unmounted
         * volume or one with no free space.
         */
        val innerSDCardAvailableSize: Long
            get() = if(!isInnerSDCardEnable) 0L else getSDCardAvailableSize(innerSDCardPath)

        /**
         * 获取系统根目录的路径
         */
        val rootDirectoryPath: String
            get() = Environment.getRootDirectory().absolutePath


        /**
         * An existing file is left untouched. A failure to create is printed and swallowed, so
         * callers get no error and must check existence themselves if it matters.
         */
        private fun createNewFileIfNotExist(file: File) {
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }


        /**
         * 获取红外源文件完整相对名，不包含路径和后缀
         *
         * type：1 IMG图片，2 VIS图片，3 VID视频，4 VIS视频
         */
        fun getGuideFullFileNameNoSuffix(type: Int, fileName: String): String {
            // A type outside 1–4 keeps the empty prefix, so fileName comes back unchanged; types 2
            // and 4 share "VIS", so here an image and a video with the same name give the same
            // result.
            var prefix = ""
            when (type) {
                1 -> prefix = "IMG"
                2 -> prefix = "VIS"
                3 -> prefix = "VID"
                4 -> prefix = "VIS"
            }

            // For example, type 3 with "_123" gives "VID_123".
            return prefix + fileName
        }


        /**
         * Builds a path string only and creates no file. The directory depends on type: 1 uses the
         * image source path, 2 the visible image source path, and 3 or 4 the video source path;
         * any other type leaves the directory empty.
         */
        fun createGuideFileNoSuffix(
                type: Int,
                fileName: String,
                storageType: Int,
                ctx: Context
        ): String {
            val filenameNoSuffix = getGuideFullFileNameNoSuffix(type, fileName)
            var realPath = ""

            when (type) {
                1 -> {
                    realPath = AppFilePathManager.getImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }

                2 -> {
                    realPath = AppFilePathManager.getVisImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }
                3, 4 -> {
                    realPath = AppFilePathManager.getVideoSourceFileAbsPath(
                        storageType,
                        ctx
                    )
                }

            }

            // Joined with no separator in between, so the directory string has to end with one for
            // the result to be a usable path.
            return realPath + filenameNoSuffix
        }


        /**
         * 获取红外源文件完整相对名
         *
         * type：1 IMG图片(.jpg)，2 VIS图片(.jpg)，3 VID视频(.mp4)，4 VIS视频(.mp4)
         */
        fun getGuideFullFileName(type: Int, fileName: String): String {
            // An unknown type keeps both prefix and suffix empty, so the plain fileName is
            // returned.
            var suffix = ""
            var prefix = ""
            when (type) {
                1 -> {
                    prefix = "IMG"
                    suffix = ".jpg"
                }
                2 -> {
                    prefix = "VIS"
                    suffix = ".jpg"
                }
                3 -> {
                    prefix = "VID"
                    suffix = ".mp4"
                }
                4 -> {
                    prefix = "VIS"
                    suffix = ".mp4"
                }
            }

            // For example, "_123" gives "IMG_123.jpg" for type 1 and "VIS_123.mp4" for type 4.
            return prefix + fileName + suffix
        }


        /**
         * Uses the same type-to-directory choice as createGuideFileNoSuffix, but with the suffixed
         * name, and creates an empty file on disk if none exists yet.
         */
        fun createGuideFile(
                type: Int,
                fileName: String,
                storageType: Int,
                ctx: Context
        ): File {
            val filename = getGuideFullFileName(type, fileName)
            var realPath = ""

            when (type) {
                1 -> {
                    realPath = AppFilePathManager.getImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }

                2 -> {
                    realPath = AppFilePathManager.getVisImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }
                3, 4 -> {
                    realPath = AppFilePathManager.getVideoSourceFileAbsPath(
                        storageType,
                        ctx
                    )
                }

            }

            // File(parent, child) adds the separator itself, unlike the string concatenation used
            // in the path builders.
            val file = File(realPath, filename)

            // Only the file is created, not its directories; if realPath does not exist,
            // createNewFile throws an IOException that is logged, and the returned File still does
            // not exist.
            createNewFileIfNotExist(file)

            return file
        }

        /**
         * A guideFile.type of 1 maps to a video code (3 or 4) and any other value to a photo code
         * (1 or 2); ifrVisType 0 chooses the infrared variant and any other value the visible one.
         * For example, type 1 with ifrVisType 5 gives code 4, then "VIS" + name + ".mp4".
         */
        fun getGuideFullFileName(guideFile: GuideFile, ifrVisType: Int): String {
            val type = if (guideFile != null && guideFile.type == 1) {
                //如果当前是录像类型
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    3
                } else {
                    4
                }
            } else {
                //当前是拍照
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    1
                } else {
                    2
                }
            }
            return getGuideFullFileName(type, guideFile.name)
        }


        /**
         * Uses the same code mapping as getGuideFullFileName and then calls createGuideFile with
         * storage type fixed at 1, so calling it creates an empty file when none exists.
         */
        fun getGuideFile(guideFile: GuideFile, ifrVisType: Int, ctx: Context): File {
            val type = if (guideFile != null && guideFile.type == 1) {
                //如果当前是录像类型
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    3
                } else {
                    4
                }
            } else {
                //当前是拍照
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    1
                } else {
                    2
                }
            }
            // The raw name is passed on; createGuideFile adds the prefix and the suffix.
            val fullFileName = guideFile.name

            return createGuideFile(
                    type,
                    fullFileName,
                    1,
                    ctx
            )
        }

        /**
         * Works like getGuideFile but only returns the path string and never touches the disk, so
         * it is the one to use for existence checks and deletion.
         */
        fun getGuideFilePath(
                guideFile: GuideFile,
                ifrVisType: Int,
                ctx: Context
        ): String {
            val type = if (guideFile != null && guideFile.type == 1) {
                //如果当前是录像类型
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    3
                } else {
                    4
                }
            } else {
                //当前是拍照
                if (ifrVisType == 0) {
                    //当前保存状态是红外
                    1
                } else {
                    2
                }
            }
            val filename = getGuideFullFileName(type, guideFile.name)

            var realPath = ""
            // Fixed at 1 to match getGuideFile, so both resolve to the same location for the same
            // GuideFile.
            val storageType = 1
            when (type) {
                1 -> {
                    realPath = AppFilePathManager.getImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }

                2 -> {
                    realPath = AppFilePathManager.getVisImageSourceFileAbsPath(
                        storageType,
                        ctx
                    )

                }
                3, 4 -> {
                    realPath = AppFilePathManager.getVideoSourceFileAbsPath(
                        storageType,
                        ctx
                    )
                }

            }

            // Joined with no separator, the same as in createGuideFileNoSuffix.
            realPath += filename

            return realPath
        }

        /**
         * Passes straight through to AppFilePathManager with the caller's storage type.
         */
        fun getCustomPalettePath(storageType: Int, ctx: Context): String {
            return AppFilePathManager.getCustomPalettePath(storageType, ctx)
        }

        /**
         * 删除点击选中删除的图像
         */
        fun deleteFile(guideFile: GuideFile, ctx: Context) {

            //先删除IFR
            var filePath = getGuideFilePath(guideFile, 0, ctx)

            // Flag 0 gives the infrared path; each variant is deleted and reported only if it
            // exists, so a GuideFile with just one variant on disk is still handled.
            if (FileUtils.isFileExist(filePath)) {
                FileUtils.deleteFile(filePath)

                // The scanner notice comes only after a deletion and is skipped when there was
                // nothing to delete.
                MediaUtils.noticeMediaScanner(ctx, filePath)
            }


            //再删除VIS
            filePath = getGuideFilePath(guideFile, 1, ctx)
            // Flag 1 gives the visible path, which is handled the same way after the infrared
            // file.
            if (FileUtils.isFileExist(filePath)) {

                FileUtils.deleteFile(filePath)

                MediaUtils.noticeMediaScanner(ctx, filePath)
            }

        }

        /**
         * 删除点击选中删除的图像
         */
        fun deleteFilebyPath(path: String, ctx: Context) {

            // Does the same existence check, delete and scanner notice for any single path,
            // without the GuideFile type mapping.
            if (FileUtils.isFileExist(path)) {
                FileUtils.deleteFile(path)
                MediaUtils.noticeMediaScanner(ctx, path)
            }

        }
    }
}
