/*
 * Shows one cloud album picture in a zoomable view and lets the user download or delete it.
 * onCreate reads the file's name, extension, md5 and visible-light name from the launching intent.
 * It then builds the preview URL from the md5 and wires the back, download and delete buttons.
 * Download hands the picture to getObject, which streams it to external storage and drives the
 * progress and done icons, while the matching visible-light object goes through OSSHelper. Delete
 * posts the md5 and then the visible-light hash to the server, and isSucc, set by the first post,
 * decides whether the activity returns result code 4 with the md5.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.dialog.DialogAbandonChange;
import com.selvino.mobileir.mobileirparts.dialog.DialogCircleProgress;
import com.selvino.mobileir.mobileirparts.dialog.DialogDownload;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.yun.OSSHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class YunImageActivity extends BaseActivity {
    private PhotoView imageView;
    private LinearLayout visLayout;
    private TextView album_name;
    private ImageView download, delete, back;
    private ProgressBar downloadProgress;
    /**
     * namev is the visible-light name from the intent; visMD5 is derived from it and is the hash
     * used both for the visible-light object key and for its delete request.
     */
    private String urlString, yunAlbumUrl, LoginToken, name, ext, md5, namev, visMD5;
    private ImageView downloadFinish;
    private Context mContext;
    private Dialog dialog;
    private DialogDownload dialogDownload;
    private GuideFile mGuideFile;
    private DialogCircleProgress delectFileDp;
    private DialogAbandonChange delectDialog;
    /**
     * Becomes true only when the server answers the first delete request with success "1"; the
     * back button and the delete flow read it to report the removal to the caller.
     */
    private Boolean isSucc;

    /**
     * The token is read once, at construction, through the application context, since the
     * activity's own context is not ready until onCreate; every delete request sends this value.
     */
    public YunImageActivity() {
        LoginToken = SharePreferenceUtil.getToken(MainApp.getContext());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reset before anything else so the back button reports no deletion until a delete
        // succeeds in this instance.
        isSucc = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_yun_album);
        mContext = this;
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
        // On notch screens the status bar stays visible and is recolored; on other screens it is
        // hidden.
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.light_gray));
        } else {
            hideStatusBar();
        }
        album_name = findViewById(R.id.album_name);
        download = findViewById(R.id.download);
        delete = findViewById(R.id.delect);
        back = findViewById(R.id.album_yun_back);
        imageView = findViewById(R.id.imageview);
        visLayout = findViewById(R.id.yun_album_layout);
        imageView.enable();
        downloadProgress = findViewById(R.id.img_progress_download01);
        downloadFinish = findViewById(R.id.img_download01);
        delectFileDp = new DialogCircleProgress(this, getString(R.string.delete_tip));
        delectDialog = new DialogAbandonChange(getResources().getString(R.string.sure2delete),R.layout.dialog_delete,this);
        dialogDownload= new DialogDownload(this);
        // The picture container spans the full screen width with a 2:3 width-to-height ratio, e.g.
        // 1080 px wide gives 1080 * 3 / 2 = 1620 px tall; integer division drops any half pixel.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) visLayout.getLayoutParams();
        params.width = ScreenUtils.Companion.getScreenWidth(this);
        params.height = params.width * 3 / 2;
        visLayout.setLayoutParams(params);

        yunAlbumUrl = getIntent().getStringExtra("yun_album_name");
        name = getIntent().getStringExtra("yun_name");
        namev = getIntent().getStringExtra("yun_namev");
        ext = getIntent().getStringExtra("yun_name_ext");
        md5 = getIntent().getStringExtra("yun_name_md5");
        // The visible-light hash is the MD5 of "VIS" followed by namev, e.g. namev "x" hashes the
        // string "VISx"; this hash names the companion object for both download and delete.
        visMD5 = MD5Utils.md5(String.format("VIS%s", namev));
        String gsonStr = getIntent().getStringExtra("yun_guide_file");
        // mGuideFile is stored only later, in getObject's progress callback, as the local record
        // of a downloaded file.
        mGuideFile = new Gson().fromJson(gsonStr, GuideFile.class);
        album_name.setText(name);
        // The preview comes from the server, not OSS: md5 "abc" gives SERVER_URL +
        // "/files/get/abc.jpg", which setImage hands to Glide.
        urlString = String.format("%s%s.jpg", Constants.SERVER_URL + "/files/get/", md5);
        setImage(urlString);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 4 with the md5 under "position" is set only after a successful
                // delete; otherwise finish() returns without a result.
                if (isSucc) {
                    Intent intent = new Intent();
                    intent.putExtra("position", md5);
                    YunImageActivity.this.setResult(4, intent);
                }
                YunImageActivity.this.finish();
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            // These fields are evaluated when the listener object is created, which is after the
            // intent extras were read above; building the listener earlier would format the names
            // from null values, such as "null.null".
            String ObjectName = String.format("%s.%s", md5, ext);
            String file_name = String.format("%s.%s", name, ext);
            // The picture is saved under SourceImage in the app folder on external storage, named
            // by the display name while the OSS key uses the md5; the visible-light copy goes to
            // the dot-prefixed .VisSourceImage folder as "VIS" + namev + ".jpg".
            String filePath = Environment.getExternalStorageDirectory() + "/MobIR Pin/SourceImage/";
            String path = filePath + file_name;
            String VisObjectName = String.format("%s.jpg", visMD5);
            String Visfile_name = String.format("VIS%s.jpg", namev);
            String visPath = Environment.getExternalStorageDirectory() + "/MobIR Pin/.VisSourceImage/" + Visfile_name;

            @Override
            public void onClick(View view) {
                Log.e("yunlog", "VisObjectName=" + VisObjectName);
                Log.e("yunlog", "ObjectName=" + ObjectName);

                new File(filePath);
                // Both downloads start at once; only getObject's callbacks update the icons and
                // dismiss dialogDownload.
                getObject(ObjectName, path);
                OSSHelper.getVisObject(VisObjectName, visPath);
                dialogDownload.show();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Deletion starts only from the dialog's OK button; cancel leaves everything
                    // as it was.
                    delectDialog.show(new DialogAbandonChange.DialogNormalClickListener() {
                        @Override
                        public void onDialogNormalOkBtnClick() {
                            delectDialog.dismiss();
                            delete();
                        }

                        @Override
                        public void onDialogNormalCancelBtnClick() {

                        }
                    });
            }
        });

    }
    /**
     * Deletes the picture first and the visible-light companion second, chaining the second
     * request inside the first one's success path so the companion is removed only once the main
     * file is gone.
     */
    private void delete() {
        // The isShowing check keeps a repeat call from showing the same progress dialog twice; the
        // visible-light callback later relies on it still showing.
        if (delectFileDp != null && !delectFileDp.isShowing()) {
            delectFileDp.show();
        }
            OkHttpUtils.post()
                    .url(Constants.SERVER_URL + "/v1/gallery/deletefile")
                    .addParams("token", LoginToken)
                    .addParams("hash",md5)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d("yunlog", "调用删除接口失败:::");
                            delectFileDp.cancel();
                            OtherUtils.Companion.showToastShort(R.string.delete_failed, mContext);
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("yunlog", "调用删除接口成功::response:" + response);
                            JSONObject jsonObject = null;

                            // A response that is not JSON, lacks "success", or carries any value
                            // other than the string "1" leaves isSucc false and falls into the
                            // failure branch below.
                            try {
                                jsonObject = new JSONObject(response);
                                if ("1".equals(jsonObject.getString("success"))){
                                    isSucc = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!isSucc) {
                                delectFileDp.cancel();
                                OtherUtils.Companion.showToastShort(R.string.delete_failed, mContext);
                                return;
                            }

                            // Also delete the matching visible-light image
                            OkHttpUtils.post()
                                    .url(Constants.SERVER_URL + "/v1/gallery/deletefile")
                                    .addParams("token", LoginToken)
                                    .addParams("hash",visMD5)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            // the picture itself is deleted: finish as after the vis delete
                                            onResponse(null, id);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            Log.d("yunlog", "调用vis删除接口成功::response:" + response);
                                            // Finishing is tied to the progress dialog still
                                            // showing, so this block runs at most once; the
                                            // deletion is reported through result code 4 whether
                                            // the visible-light delete succeeded or not.
                                            if (delectFileDp != null && delectFileDp.isShowing()) {
                                                delectFileDp.cancel();
                                                Intent intent = new Intent();
                                                intent.putExtra("position", md5);
                                                YunImageActivity.this.setResult(4, intent);
                                                YunImageActivity.this.finish();
                                            }
                                        }
                                    });
                        }
                    });
    }
    /**
     * Downloads one object from OSSHelper.BUCKET into path, creating the parent folders first, and
     * drives the spinner, done icon and download dialog from its callbacks.
     */
    private void getObject(final String objectName, final String path) {
        OSSHelper.makeParentDirs(path);
        Log.d("yunlog", "path==" + path);
        GetObjectRequest get_request = new GetObjectRequest(OSSHelper.BUCKET, objectName);
        get_request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                Log.d("yunlog: ", "currentSize = " + currentSize / 1024 + " total_size: " + totalSize / 1024);
                // The guide-file record is inserted when the reported byte count reaches the
                // total, independently of whether the local write in onSuccess later succeeds.
                if (currentSize == totalSize) {
                    GuideFileHelper.getInstance().insertFile(mGuideFile);
                }
            }
        });
        OSS oss = OSSHelper.getOSSClient();
        // The spinner is shown and the done icon hidden before the request starts; both completion
        // callbacks reverse this on the main thread.
        downloadProgress.setVisibility(View.VISIBLE);
        downloadFinish.setVisibility(View.GONE);
        oss.asyncGetObject(get_request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult result) {
                Log.d("yunlog", "Down loadSuccess + result = " + result);
                Log.d("yunlog", "Down loadSuccess + getObjectRequest.getObjectKey() = " + getObjectRequest.getObjectKey() + "getObjectRequest.getObjectKey() = " + getObjectRequest.getBucketName());
                InputStream inputStream = result.getObjectContent();
                try {
                    // The body is copied in 1 KB chunks until read returns -1 at end of stream; an
                    // existing file at path is overwritten.
                    FileOutputStream fos = new FileOutputStream(path);
                    byte[] buf = new byte[1024];
                    int len = -1;
                    while ((len = inputStream.read(buf)) != -1) {
                        // 处理下载的数据
                        fos.write(buf, 0, len);
                    }
                    inputStream.close();
                    fos.close();
                    // View changes go through runOnUiThread so they run on the main thread
                    // whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress.setVisibility(View.GONE);
                            downloadFinish.setVisibility(View.VISIBLE);
                            dialogDownload.dismiss();
                        }
                    });

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Local write errors are rerouted into onFailure, wrapped as a ClientException
                    // with no ServiceException, so they share the failure icon and the
                    // partial-file cleanup.
                    onFailure(getObjectRequest, new ClientException(e), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(getObjectRequest, new ClientException(e), null);
                }
            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress.setVisibility(View.GONE);
                        downloadFinish.setVisibility(View.VISIBLE);
                        downloadFinish.setImageResource(R.drawable.pic_cloud_fail);
                        dialogDownload.dismiss();
                    }
                });

                // A partly written file is removed only for client-side errors, which include the
                // rerouted write errors above; a service error alone leaves path as it was.
                if (clientException != null) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("yunlog", "ErrorCode=" + serviceException.getErrorCode());
                    Log.e("yunlog", "RequestId=" + serviceException.getRequestId());
                    Log.e("yunlog", "HostId=" + serviceException.getHostId());
                    Log.e("yunlog", "RawMessage=" + serviceException.getRawMessage());
                }
            }
        });
    }


    /**
     * DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's disk cache,
     * so reopening the same md5 URL can be served from disk.
     */
    private void setImage(String url) {
        Glide.with(this).load(url).dontAnimate().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }
}
