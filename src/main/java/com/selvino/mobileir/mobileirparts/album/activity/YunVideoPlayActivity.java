/*
 * Plays one cloud album video streamed from the server and lets the user download or delete it.
 * onCreate sets up the status bar and dialogs, then init reads the name, extension and md5 from
 * the launching intent. It starts playback from a URL built from the md5 and wires the back,
 * download and delete buttons. Download streams the object to external storage through getObject,
 * which also stores the guide-file record, and delete posts the md5 to the server. The isSucc
 * flag, set only by a successful delete, decides whether the activity returns result code 4 with
 * the md5.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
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
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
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

public class YunVideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private ImageView mBack, download, delete;
    private String VideoPath, name, ext, md5;
    private String LoginToken;
    private TextView album_name;
    private ImageView downloadFinish;
    private Context mContext;
    private Dialog dialog;
    private GuideFile mGuideFile;
    private ProgressBar downloadProgress;
    private DialogDownload dialogDownload;
    private DialogCircleProgress delectFileDp;
    private DialogAbandonChange delectDialog;

    /**
     * Becomes true only when the server answers the delete request with success "1"; the back
     * button reads it to report the removal.
     */
    private Boolean isSucc;

    /**
     * The token is read at construction through the application context, before onCreate runs, and
     * is sent with every delete request.
     */
    public YunVideoPlayActivity() {
        LoginToken = SharePreferenceUtil.getToken(MainApp.getContext());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reset first so the back button reports no deletion until a delete succeeds in this
        // instance.
        isSucc = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_yun_video);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
        // On notch screens initStatusBar waits for the decor view's first layout, and the listener
        // removes itself so later layout passes do not run it again; other screens just hide the
        // status bar.
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    initStatusBar();
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });

        } else {
            hideStatusBar();
        }
        mContext = this;
        videoView = findViewById(R.id.videoview);
        mBack = findViewById(R.id.video_yun_back);
        download = findViewById(R.id.download);
        delete = findViewById(R.id.delect);
        album_name = findViewById(R.id.album_name);
        downloadProgress = findViewById(R.id.video_progress_download01);
        downloadFinish = findViewById(R.id.video_download01);
        delectFileDp = new DialogCircleProgress(this, getString(R.string.delete_tip));
        delectDialog = new DialogAbandonChange(getResources().getString(R.string.sure2delete),R.layout.dialog_delete,this);
        dialogDownload= new DialogDownload(this);
        init();
    }

    /**
     * Reads the intent extras before any listener is built, because the download listener computes
     * its fields from them when it is created.
     */
    private void init() {
        name = getIntent().getStringExtra("yun_name");
        ext = getIntent().getStringExtra("yun_name_ext");
        md5 = getIntent().getStringExtra("yun_name_md5");
        // md5 "abc" gives SERVER_URL + "/files/get/" + "/" + "abc.mp4", i.e.
        // ".../files/get//abc.mp4"; the same value feeds setVideoPath and the log.
        VideoPath = Constants.SERVER_URL + "/files/get/" + "/" + md5 + ".mp4";
        album_name.setText(name);
        videoView.setVideoPath(VideoPath);
        String gsonStr = getIntent().getStringExtra("yun_guide_file");
        mGuideFile = new Gson().fromJson(gsonStr, GuideFile.class);
        Log.e("yunlog", "VideoPath=" + VideoPath);
        // The controller is bound both ways, as the view's controller and with the view as its
        // player, so its play, pause and seek controls act on this video.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        // VideoView accepts start() before the stream is prepared and begins playing once
        // preparation completes.
        videoView.start();
        // FLAG_FULLSCREEN is applied after the notch handling in onCreate, for every screen type.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 4 with the md5 under "position" is set only after a successful
                // delete; otherwise finish() returns without a result.
                if (isSucc) {
                    Intent intent = new Intent();
                    intent.putExtra("position", md5);
                    YunVideoPlayActivity.this.setResult(4, intent);
                }
                YunVideoPlayActivity.this.finish();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            // Evaluated when the listener is created, after init has read the extras; the OSS key
            // is md5.ext while the local file under SourceVideo is named name.ext.
            String ObjectName = String.format("%s.%s", md5, ext);
            String file_name = String.format("%s.%s", name, ext);
            String filepath = Environment.getExternalStorageDirectory() + "/MobIR Pin/SourceVideo/";
            String path = filepath + file_name;

            @Override
            public void onClick(View view) {
                Log.e("yunlog", "ObjectName=" + ObjectName);
                // The dialog opens before the request starts; getObject's callbacks dismiss it on
                // both success and failure.
                dialogDownload.show();
                getObject(ObjectName, path);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion starts only from the dialog's OK button; cancel does nothing.
                delectDialog.show(new DialogAbandonChange.DialogNormalClickListener() {
                    @Override
                    public void onDialogNormalOkBtnClick() {
                        delectDialog.dismiss();
                        deletefile();
                    }

                    @Override
                    public void onDialogNormalCancelBtnClick() {

                    }
                });

            }
        });

    }

    /**
     * Sends a single delete request for the video's md5, shows the progress dialog while it runs
     * and finishes with result code 4 once the server reports success.
     */
    private void deletefile() {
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
                        public void onResponse(String response, int id) {
                            Log.d("yunlog", "调用删除接口成功::response:" + response);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response);
                                // A response that is not JSON, lacks "success", or has any value
                                // other than the string "1" leaves isSucc false and takes the
                                // failure branch below.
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
                            // Finishing depends on the progress dialog still showing, so this
                            // block runs at most once.
                            if (delectFileDp != null && delectFileDp.isShowing()) {
                                delectFileDp.cancel();
                                Intent intent = new Intent();
                                intent.putExtra("position", md5);
                                YunVideoPlayActivity.this.setResult(4, intent);
                                YunVideoPlayActivity.this.finish();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // isSucc stays false here, so a later back press returns no result.
                            delectFileDp.cancel();
                            OtherUtils.Companion.showToastShort(R.string.delete_failed, mContext);
                        }
                    });
    }
    /**
     * Downloads one object from OSSHelper.BUCKET into path, creating the parent folders first, and
     * drives the spinner, done icon and download dialog from its callbacks.
     */
    private void getObject(final String objectName, final String path) {
        OSSHelper.makeParentDirs(path);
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
        downloadProgress.setVisibility(View.VISIBLE);
        downloadFinish.setVisibility(View.GONE);
        oss.asyncGetObject(get_request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult result) {
                Log.d("yunlog", "Down loadSuccess + result = "+result);
                Log.d("yunlog", "Down loadSuccess + getObjectRequest.getObjectKey() = "+getObjectRequest.getObjectKey() + "getObjectRequest.getObjectKey() = "+getObjectRequest.getBucketName());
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
                    // Write errors are rerouted into onFailure as a ClientException with no
                    // ServiceException, so they share the failure icon and the file cleanup.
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
                // Any failure, client-side or service-side, deletes the file at path if one
                // exists, before the exception details are logged.
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                if (clientException != null) {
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
}
