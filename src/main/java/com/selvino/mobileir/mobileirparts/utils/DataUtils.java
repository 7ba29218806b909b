/*
 * Keeps the on-device media folders and the GuideFile database in line with each other. The scans
 * read the "MobIR Pin" folder under the inner SD card path, with "SourceImage" for photos and
 * "SourceVideo" for videos, and keep only file names containing marker substrings.
 * refreshData2DbByType inserts one database row per matching file. syncDataBaseOnLocal removes
 * rows whose file is gone, and the last two methods return the first row, in the helper's list
 * order, whose file still exists.
 */
package com.selvino.mobileir.mobileirparts.utils;

import android.content.Context;

import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DataUtils {
    private static final String TAG = "DataUtils";
    /**
     * 获取本地文件数量
     */
    public static int getLocalFileCount(Context context) {
        // Both paths are built fresh on each call from the SD card root, so a missing folder makes
        // listFiles return null and adds 0 to the count.
        String imgPath = SDCardUtils.Companion.getInnerSDCardPath() + File.separator + "MobIR Pin" + File.separator + "SourceImage";
        String videoPath = SDCardUtils.Companion.getInnerSDCardPath() + File.separator + "MobIR Pin" + File.separator + "SourceVideo";
        File imgFile = new File(imgPath);
        File videoFile = new File(videoPath);
        File[] files = imgFile.listFiles();
        File[] videoFiles = videoFile.listFiles();
        int count = 0;
        if (files != null && files.length != 0) {
            for (File file : files) {
                // Only files with a size above 0 are counted. For example, IMG_1.jpg at 10 bytes,
                // IMG_2.jpg at 0 bytes and other.png give a count of 1.
                if (FileUtils.Companion.getFileSize(file.getAbsolutePath()) > 0) {
                    String name = file.getName();
                    //需要过滤出拍摄以及导入的图片或者视频
                    if (name.contains("IMG")) {
                        count++;
                    }
                }
            }
        }
        if (videoFiles != null && videoFiles.length != 0) {
            for (File file : videoFiles) {
                if (FileUtils.Companion.getFileSize(file.getAbsolutePath()) > 0) {
                    String name = file.getName();
                    //需要过滤出拍摄以及导入的图片或者视频
                    if (name.contains("IMG") || name.contains("VIS")) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 查看文件文件是否有关键字
     */
    public static Boolean isContains(String keyword, File file) {
        // A path that is not a directory, or cannot be read, makes listFiles return null, so the
        // result is false.
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            List<File> fileList = Arrays.asList(files);
            for (int i = 0; i < fileList.size(); i++) {
                String name = fileList.get(i).getName();
                // Matching is a case-sensitive substring test on each direct child's name, and it
                // returns at the first hit.
                if (name.contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化数据
     */
    public static void refreshData2DbByType(int type) {
        String path = SDCardUtils.Companion.getInnerSDCardPath() + File.separator + "MobIR Pin";
        File file = null;
        // Type 0 maps to SourceImage and 1 to SourceVideo.
        if (type == 0) {
            file = new File(path + File.separator + "SourceImage");
        } else if (1 == type) {
            file = new File(path + File.separator + "SourceVideo");
        }
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            List<File> fileList = Arrays.asList(files);
            for (int i = 0; i < fileList.size(); i++) {
                String name = fileList.get(i).getName();
                //需要过滤出拍摄以及导入的图片或者视频
                if (name.contains("IMG") || name.contains("VIS") || name.contains("VID")) {
                    // Only the bare name is passed, not the full path, and that converted name is
                    // what gets stored.
                    String newName = StringUtils.Companion.getFileNameByFilePath(name);
                    GuideFile entity = new GuideFile();
                    entity.setName(newName);
                    // The name is stored with any "_V" still in it; "_V" is removed only from the
                    // copy used to parse the shot time.
                    if (newName.contains("_V")) {
                        newName = newName.replace("_V", "");
                    }
                    // The shot time is parsed with the pattern "_yyyyMMdd_HHmmss" applied to the
                    // name with "_V" removed.
                    entity.setShottime(GuideDateUtils.Companion.stringToLong(newName, "_yyyyMMdd_HHmmss"));
                    if (type == 0) {
                        entity.setType(0);
                    } else {
                        entity.setType(1);
                    }
                    entity.setStorage_type(1);
                    // This method does not check for an existing row before inserting, so every
                    // matching file reaches insertFile on each call.
                    GuideFileHelper.getInstance().insertFile(entity);
                }
            }
        }
    }

    /**
     * 按时间顺序遍历本地文件和数据库文件，如果数据库里存在
     * 但是本地不存在的文件，从数据库中删出
     */
    public static void syncDataBaseOnLocal(Context context) {
        // The list is fetched once and its size is cached, so rows deleted inside the loop do not
        // change which entries are visited.
        List<GuideFile> fileList = GuideFileHelper.getInstance().getAllDescByTime();
        if (fileList != null && fileList.size() > 0) {
            int length = fileList.size();
            for (int i = 0; i < length; i++) {
                GuideFile entity = fileList.get(i);
                // Existence is checked on the path that getGuideFilePath builds with argument 0
                // for this entry.
                String guidePath = SDCardUtils.Companion.getGuideFilePath(entity, 0, context);
                File file = new File(guidePath);
                //本地不存在，而数据库中存在的数据
                if (!file.exists()) {
                    SDCardUtils.Companion.deleteFile(entity, context);
                    GuideFileHelper.getInstance().deleteFile(entity);
                }
            }
        }
    }


    /**
     * 获取数据库中第一个对应存在的文件
     */
    public static String getDataBaseLastFilePath(Context context) {
        // Entries are checked in the order getAllDescByTime returns them, and the first one whose
        // file exists wins. The result is null when the list is null, empty, or has no file on
        // disk.
        List<GuideFile> fileList = GuideFileHelper.getInstance().getAllDescByTime();
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                GuideFile guideFile = fileList.get(i);
                String guidePath = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, context);
                File file1 = new File(guidePath);
                if (file1.exists()) {
                    return guidePath;
                }
            }
        }
        return null;
    }


    /**
     * 获取第一个本地存在的Guidefile文件内容
     */
    public static GuideFile getFirstGuideFile(Context context) {
        // This uses the same scan as getDataBaseLastFilePath but returns the entity instead of its
        // path, so the two agree on which row comes first.
        List<GuideFile> fileList = GuideFileHelper.getInstance().getAllDescByTime();
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0; i < fileList.size(); i++) {
                GuideFile guideFile = fileList.get(i);
                String guidePath = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, context);
                File file1 = new File(guidePath);
                if (file1.exists()) {
                    return guideFile;
                }
            }
        }
        return null;
    }


}
