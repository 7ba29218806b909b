/*
 * Background service that uploads album files the server does not yet list, then registers each
 * one with the server. onStartCommand starts a single worker thread that runs uploadAll and stops
 * the service when the pass ends or anything throws. onDestroy sets stopped, which the loop checks
 * before each file. uploadAll fetches the server's md5 list once, walks the local rows oldest
 * first, and hands each file to upload. upload shares the held set with uploadAll, so nothing is
 * sent twice in one pass.
 */
package com.selvino.mobileir.mobileirparts.yun;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 相册同步：把服务器还没有的图片和视频（图片连同可见光图片）上传到对象存储，再登记到服务器的云相册。
 * 对象名为 md5("IMG"|"VID"|"VIS" + 文件名) + 扩展名；inst 为运行中的服务。
 */
public class OSSService extends Service {
    private static final String TAG = "OSSService";
    public static OSSService inst;
    private Thread uploadThread;
    /**
     * This flag is written by onDestroy on the main thread and read by the worker, hence volatile.
     * It ends the pass only between files, never in the middle of one.
     */
    private volatile boolean stopped;

    @Override
    public void onCreate() {
        super.onCreate();
        inst = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start requests to this instance never start a second thread.
        if (uploadThread == null) {
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        uploadAll();
                    } catch (Exception e) {
                        Log.e(TAG, "sync stopped", e);
                    }
                    // stopSelf is called even after a failure, so the service does not stay alive
                    // once its single pass is over.
                    stopSelf();
                }
            }, TAG);
            uploadThread.start();
        }
        // If the process is killed mid-sync, the system does not recreate the service; the next
        // explicit start runs a fresh pass.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopped = true;
        // inst is cleared so that other code sees no running service after destruction.
        inst = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void uploadAll() throws Exception {
        Context ctx = MainApp.getContext();
        String token = SharePreferenceUtil.getToken(ctx);
        // Any network or JSON failure here throws out of uploadAll and ends the pass before
        // anything is uploaded.
        JSONObject list = new JSONObject(OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/list")
                .addParams("token", token).build().execute().body().string());
        // optString turns a numeric 1 into "1" as well, so both forms count as success. Any other
        // value stops the pass without uploading.
        if (!"1".equals(list.optString("success"))) {
            return;
        }
        Set<String> held = new HashSet<>();
        JSONArray rows = list.optJSONArray("rows");
        // A missing rows array is treated as an empty server album, so every local file is
        // considered for upload.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            held.add(rows.getJSONObject(i).optString("md5"));
        }
        for (GuideFile file : GuideFileHelper.getInstance().getAllAscByTime()) {
            if (stopped) {
                return;
            }
            // A null type counts as a picture; only type 1 is a video. A video goes up as mp4
            // under "VID" plus its name, and a picture goes up as jpg under "IMG" plus its name.
            boolean video = file.getType() != null && file.getType() == 1;
            String ext = video ? "mp4" : "jpg";
            upload(file, (video ? "VID" : "IMG") + file.getName(), ext, SDCardUtils.Companion.getGuideFilePath(file, 0, ctx), "", token, held);
            if (!video) {
                // Each picture also sends the file at path index 1, under a "VIS" name and with
                // description "vis".
                upload(file, "VIS" + file.getName(), ext, SDCardUtils.Companion.getGuideFilePath(file, 1, ctx), "vis", token, held);
            }
        }
    }

    /** Puts one file into the bucket and registers it, unless the server holds it or it is missing. */
    private void upload(GuideFile file, String fileName, String ext, String path, String description,
                        String token, Set<String> held) throws Exception {
        // The hash covers the prefixed name, so a picture and its visible-light image always get
        // different object keys.
        String md5 = MD5Utils.md5(fileName);
        File local = new File(path);
        if (held.contains(md5) || !local.isFile()) {
            return;
        }
        // This call is synchronous. A failure throws before the server is told about the file, and
        // the exception ends the rest of the pass.
        OSSHelper.getOSSClient().putObject(new PutObjectRequest(OSSHelper.BUCKET, md5 + "." + ext, path));
        String response = OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/addfile")
                .addParams("token", token)
                .addParams("md5", md5)
                .addParams("file_name", fileName)
                .addParams("file_ext", ext)
                .addParams("file_size", String.valueOf(local.length()))
                .addParams("uploadtime", String.valueOf(System.currentTimeMillis()))
                .addParams("description", description)
                .addParams("name", file.getName())
                .addParams("visName", file.getVisName())
                .addParams("mark", file.getMark())
                .addParams("thumb_md5", file.getThumb_md5())
                .addParams("shottime", num(file.getShottime()))
                .addParams("type", num(file.getType()))
                .addParams("storage_type", num(file.getStorage_type()))
                .addParams("palette", num(file.getPalette()))
                .addParams("emiss", num(file.getEmiss()))
                .addParams("trangemax", num(file.getTrangemax()))
                .addParams("trangemin", num(file.getTrangemin()))
                .addParams("logoType", num(file.getLogoType()))
                .addParams("highlowType", num(file.getHighlowType()))
                .addParams("paletteArrayListPoint", file.getPaletteArrayListPoint())
                .addParams("longtitude", num(file.getLongtitude()))
                .addParams("latitude", num(file.getLatitude()))
                .build().execute().body().string();
        // The registration response is only logged. Recording the md5 here stops a second row with
        // the same name from being uploaded again in this pass.
        held.add(md5);
        Log.d(TAG, fileName + " uploaded: " + response);
    }

    private static String num(Number value) {
        // Null becomes "0", and other numbers keep their own text form; for example, 25.5f gives
        // "25.5".
        return String.valueOf(value == null ? 0 : value);
    }
}
