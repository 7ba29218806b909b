/*
 * Builds the app's storage paths under a "MobIR Pin" folder on the inner or external SD card, with
 * one subfolder for each FilePathType. getAppSafeDirectory is the only place where paths are
 * formed. The other helpers fix the type, most fix storage 1, and some append a file name. A
 * missing directory is created by running mkdirs on a "tempDir" child. A media scan of that child
 * is then started, and the child is deleted when the scan reports it has finished.
 * createAppAllBlankDir repeats this for every type on a background thread.
 */
package com.selvino.mobileir.mobileirparts.manager

import android.content.Context

import com.selvino.mobileir.mobileirparts.enumeration.FilePathType
import com.selvino.mobileir.mobileirparts.other.MediaScannerHelper
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils

import java.io.File

class AppFilePathManager {
    companion object {

        private val TAG = "AppFilePathManager"

        /**
         * 应用内部安全路径 根据参数返回不同类型的路径, 若目录不存在自动创建
         *
         * @param storageType 1内置sd卡 其他为外置sd卡
         */
        internal fun getAppSafeDirectory(filePathType: FilePathType, storageType: Int, ctx: Context): String {

            val baseDir: String
            // Only 1 selects the inner card. Any other value, such as 0 or 2, selects the external
            // card.
            if (storageType == 1) {
                baseDir = SDCardUtils.innerSDCardPath + File.separator + "MobIR Pin" + File.separator
            } else {
                baseDir = SDCardUtils.externalSdPath + File.separator + "MobIR Pin" + File.separator
            }

            // The when is used as an expression over the enum, so adding a FilePathType constant
            // without a branch here stops compilation. Every returned path ends in a separator,
            // for example base + "K/".
            val directoryPath = when (filePathType) {
                FilePathType.IMAGE_SOURCE_PATH -> baseDir + "SourceImage" + File.separator
                FilePathType.VIS_IMAGE_SOURCE_PATH -> baseDir + ".VisSourceImage" + File.separator//可见光数据,隐藏文件夹
                FilePathType.VIDEO_SOURCE_PATH -> baseDir + "SourceVideo" + File.separator
                FilePathType.CURVE_PATH -> baseDir + "Curve" + File.separator
                FilePathType.K_PATH -> baseDir + "K" + File.separator
                FilePathType.ARM_PATH -> baseDir + "ArmUpdate" + File.separator
                FilePathType.Y16_PATH -> baseDir + "Y16" + File.separator
                FilePathType.Y8_PATH -> baseDir + "Y8" + File.separator
                FilePathType.WENPIAO_PATH -> baseDir + "wenpiao" + File.separator
                FilePathType.CUSTOM_PALETTE -> baseDir + "Custom" + File.separator

            }


            val directory = File(directoryPath)
            //如果目录存在并且是文件夹,返回
            if (directory.exists() && directory.isDirectory) {
                return directoryPath
            }
            //目录不存在,通过创建临时子目录一并创建目录
            val tempDirPath = directoryPath + "tempDir" + File.separator
            val tempFile = File(tempDirPath)
            // mkdirs also creates every missing parent, including directoryPath itself. Its result
            // is not checked, and the path is returned either way.
            tempFile.mkdirs()
            //通知媒体扫描器扫描临时目录
            val path:  Array<String>  = Array(1) { tempFile.absolutePath }//绝对路径

            // The scan runs asynchronously. The callback deletes only tempDir and leaves
            // directoryPath in place.
            MediaScannerHelper(ctx, path, object : MediaScannerHelper.ScanListener {
                override fun onScanFinish() {
                    tempFile.delete()
                }
            })
            // Returns without waiting for the scan or the deletion.
            return directoryPath


        }

        /**
         * Always on inner storage (type 1). The result is the directory plus "k.dat".
         */
        fun getKFileAbsPath(ctx: Context): String {
            val path = getAppSafeDirectory(FilePathType.K_PATH, 1, ctx)
            return path + "k.dat"

        }


        /**
         * Returns the directory itself, ending in a separator, with no file name appended. The
         * Y16, Y8 and wenpiao helpers below do the same.
         */
        fun getCurveFileAbsPath(ctx: Context): String {
            return getAppSafeDirectory(FilePathType.CURVE_PATH, 1, ctx)

        }

        /**
         * Inner storage, with "arm.bin" appended to the ArmUpdate directory.
         */
        fun getArmPackageFileAbsPath(ctx: Context): String {
            val path = getAppSafeDirectory(FilePathType.ARM_PATH, 1, ctx)
            return path + "arm.bin"

        }

        fun getY16FileAbsPath(ctx: Context): String {
            return getAppSafeDirectory(FilePathType.Y16_PATH, 1, ctx)

        }

        fun getY8FileAbsPath(ctx: Context): String {
            return getAppSafeDirectory(FilePathType.Y8_PATH, 1, ctx)

        }


        fun getWenpiaoFileAbsPath(ctx: Context): String {
            return getAppSafeDirectory(FilePathType.WENPIAO_PATH, 1, ctx)

        }

        /**
         * Unlike the fixed-storage helpers, this one and the three source-path helpers forward the
         * caller's storageType.
         */
        fun getCustomPalettePath(storageType: Int, ctx: Context): String {
            return getAppSafeDirectory(FilePathType.CUSTOM_PALETTE, storageType, ctx)

        }

        fun getImageSourceFileAbsPath(storageType: Int, ctx: Context): String {
            return getAppSafeDirectory(FilePathType.IMAGE_SOURCE_PATH, storageType, ctx)
        }

        fun getVisImageSourceFileAbsPath(storageType: Int, ctx: Context): String {
            return getAppSafeDirectory(FilePathType.VIS_IMAGE_SOURCE_PATH, storageType, ctx)
        }

        fun getVideoSourceFileAbsPath(storageType: Int, ctx: Context): String {
            return getAppSafeDirectory(FilePathType.VIDEO_SOURCE_PATH, storageType, ctx)
        }

        /**
         * Each call starts a new thread and returns at once, so the directories may not exist yet
         * when it returns. Only inner storage (type 1) is prepared.
         */
        fun createAppAllBlankDir(ctx: Context) {
            // 在子线程中创建应用所需的全部目录
            Thread(object : Runnable {
                override fun run() {
                    for (filePathType in FilePathType.values()) {
                        getAppSafeDirectory(filePathType, 1, ctx)
                    }
                }
            }).start()

        }

    }


}
