/*
 * Shows the user's cloud gallery as a four-column grid of date headers and photo or video tiles,
 * and lets the user open, multi-select, download and delete entries. The list response is read
 * from the local cache first, then fetched again in UpdateResponseList. parsedJson turns it into
 * the shared rows list, and convertFile2AlbumDetailFile sorts rows and expands them into
 * yunAlbumDetailFileList, the list the adapter displays. Both lists are touched by the UI thread
 * and by background tasks, and yunAlbumDetailFileList is only ever changed in place because the
 * adapter keeps that exact object. Downloads pull objects from the OSS bucket into local folders
 * and report each step to the static UiHandler as WHAT_DOWNLOAD messages. Deletion sends server
 * delete requests and drops the items, and any date header left empty, from the local lists;
 * refreshUI then recounts photos and videos and leaves multi-select mode.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.adapter.YunAlbumAdapter;
import com.selvino.mobileir.mobileirparts.album.adapter.YunAlbumHolder;
import com.selvino.mobileir.mobileirparts.album.bean.YunAlbumDetailFile;
import com.selvino.mobileir.mobileirparts.album.view.MarginDecoration;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.dialog.DialogAbandonChange;
import com.selvino.mobileir.mobileirparts.dialog.DialogCircleProgress;
import com.selvino.mobileir.mobileirparts.dialog.DialogDownload;
import com.selvino.mobileir.mobileirparts.login.domain.DataBean;
import com.selvino.mobileir.mobileirparts.login.utils.CacheUtils;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils;
import com.selvino.mobileir.mobileirparts.utils.NetworkUtils;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils;
import com.selvino.mobileir.mobileirparts.yun.OSSHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which delivers the netWorkChanged callback overridden below and supplies
 * the status-bar helpers used in onCreate.
 */
public class YunAlbumActivity extends BaseActivity {
    /**
     * The what code of every download status message; arg1 carries the status (1 started, 2
     * finished, 3 failed, 4 close the download dialog) and arg2 the adapter position of the item,
     * where one applies.
     */
    public static final int WHAT_DOWNLOAD = 11;
    private String TAG = "YunAlbumActivity";
    /**
     * Gates the extra debug logging in RefreshFileTask and in the item tap handler.
     */
    private boolean DEBUG = true;
    private ImageView backClickImageView;
    private Context mContext;
    private LinearLayout editLayout;
    private TextView countTv, albumTextView, albumTitle;
    private ImageView selectIv, cloudIv, delectIv;
    /**
     * Decides what the select button does next: true means the next press clears every selection,
     * false means it selects every file item.
     */
    private boolean isSelectAll;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * The adapter's backing list of header and file items; it is refilled with clear and addAll so
     * the reference held by the adapter stays valid.
     */
    private List<YunAlbumDetailFile> yunAlbumDetailFileList = new ArrayList<>();
    private Bitmap defaultBP;
    /**
     * Written on the UI thread in RefreshFileTask.onPreExecute and read by the same task in
     * doInBackground to decide whether to rebuild the display list.
     */
    private boolean isNeedSync;
    private YunAlbumAdapter mYunAlbumAdapter;
    private Dialog dialog;
    /**
     * Server entries parsed by parsedJson and used for list building, photo and video counts, and
     * deletions; parsedJson only appends, so every refill must clear it first.
     */
    private List<GuideFile> rows = new ArrayList<>();
    /**
     * True while multi-select mode is on; taps then toggle selection instead of opening the
     * viewer, and refreshUI or the album text button turn it off.
     */
    private boolean isCancelMode = false; //多选 yes
    /**
     * Initial download state given to every item built in convertFile2AlbumDetailFile; UiHandler
     * later sets 1 on a finished download and 3 on a failed one.
     */
    private int downloadState = 0;
    /**
     * Totals cached by refreshUI; their sum is compared with rows.size() to decide whether the
     * counts must be redone.
     */
    private int imgCount, videoCount;
    private DialogDownload dialogDownload;
    private DialogAbandonChange delectDialog;
    private DialogCircleProgress delectFileDp, refreshDialogCircleProgress;
    private GestureDetector mGestureDetector;
    private String saveJson;
    private String description, LoginToken;
    /**
     * Last download status written before a message is sent; written from the click thread and
     * from the OSS callbacks.
     */
    private int downloadFlag;
    /**
     * Static so download code can post to it; it is assigned in onCreate and every sender checks
     * it for null first.
     */
    public static UiHandler mHandler;
    private FrameLayout none_network;
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    /**
     * tokenMessage holds the raw "rows" text of the last list response and gates parsing,
     * tokensuccess holds its "success" value, and url is the cover thumbnail address built in
     * UpdateResponseList.
     */
    private String tokenMessage, url, tokensuccess;
    /**
     * Suffix appended to the cover thumbnail URL when the first entry is not a jpg.
     */
    private String mthumbMp4 = "?x-oss-process=video/snapshot,t_1000,f_jpg,w_100,h_120,m_fast";
    /**
     * Suffix appended to the cover thumbnail URL when the first entry is a jpg.
     */
    private String mthumbJPG = "?x-oss-process=image/resize,h_200";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreate start");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_album);
        //虚拟导航键颜色
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            Window window = this.getWindow();
            window.setNavigationBarColor(Color.parseColor("#000000"));
        }
        //刘海屏适配
        if (judgeNotchUtils.hasNotchScreen(YunAlbumActivity.this)) {
            changeStatusBarTextImgColor(true);
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    initStatusBar();
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });

        } else {
            hideStatusBar();
        }
        // Created here on the main thread, so the handler is bound to the main looper and download
        // messages sent from other threads are handled on the UI thread.
        mHandler = new UiHandler();
        mContext = this;
        // Read once; every list and delete request in this class sends this token.
        LoginToken = SharePreferenceUtil.getToken(MainApp.getContext());
        // initViews must run before init: init starts UpdateResponseList, whose onPreExecute runs
        // right away and shows refreshDialogCircleProgress, and setListener needs the views.
        initViews();
        init();
    }

    @Override
    public void netWorkChanged(int netWorkState) {
        super.netWorkChanged(netWorkState);
        switch (netWorkState) {
            case NetworkUtils.NETWORK_NONE:
                none_network.setVisibility(View.VISIBLE);
                albumTextView.setClickable(false);
                selectIv.setClickable(false);
                cloudIv.setClickable(false);
                delectIv.setClickable(false);
                break;
            case NetworkUtils.NETWORK_WIFI:
            case NetworkUtils.NETWORK_MOBILE:
                none_network.setVisibility(View.GONE);
                albumTextView.setClickable(true);
                selectIv.setClickable(true);
                cloudIv.setClickable(true);
                delectIv.setClickable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views and sets up the grid; the span rule that lets headers fill a row is added
     * later in onResume, once the adapter exists.
     */
    private void initViews() {
        backClickImageView = findViewById(R.id.album_back);
        countTv = findViewById(R.id.count_tv);
        editLayout = findViewById(R.id.edit_layout);
        albumTextView = findViewById(R.id.album_textView);
        selectIv = findViewById(R.id.select);
        cloudIv = findViewById(R.id.cloud);
        delectIv = findViewById(R.id.delect);
        albumTitle = findViewById(R.id.album_title);
        none_network = findViewById(R.id.none_network);
        mRecyclerView = findViewById(R.id.album_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Four columns; a header item takes all four spans, and a file item takes one.
        gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new MarginDecoration(this));
        dialogDownload = new DialogDownload(this);
        // Built here rather than in init because UpdateResponseList.onPreExecute shows it as soon
        // as the fetch starts.
        refreshDialogCircleProgress = new DialogCircleProgress(mContext, mContext.getString(R.string.refresh_tip));
    }

    private void init() {
        // Starts the fetch before the dialogs and listeners are set up; the dialogs are only
        // needed after a user action.
        getDataFromNet();
        delectFileDp = new DialogCircleProgress(mContext, mContext.getString(R.string.delete_tip));
        delectDialog = new DialogAbandonChange(getResources().getString(R.string.sure2delete), R.layout.dialog_delete, mContext);
        setListener();
    }

    //云相册请求数据：先读取缓存数据，再请求网络，并把数据保存在本地
    private void getDataFromNet() {
        // The cache key is the list URL itself, the same key that UpdateResponseList and onDestroy
        // write to.
        saveJson = CacheUtils.getString(this, Constants.SERVER_URL + "/v1/gallery/list");
        Log.e(TAG, "saveJson =11" + saveJson);
        // Parsing the cached copy fills rows at once, so the RefreshFileTask started in onResume
        // can build the grid before the network answers; with 5 cached entries, rows holds 5 while
        // the display list holds 0, which triggers a rebuild.
        if (!TextUtils.isEmpty(saveJson)) {
            parsedJson(saveJson);
        }
        Log.e(TAG, "LoginToken =" + (TextUtils.isEmpty(LoginToken) ? "empty" : "set"));
        // The network fetch runs after the cached parse and replaces rows once it returns.
        updateResponseList();
    }

    private void updateResponseList() {
        new UpdateResponseList().execute();

    }

    /*使用AsyncTask请求网络数据*/
    private class UpdateResponseList extends AsyncTask<String, Integer, Boolean> {
        // built in the background, handed to the adapter's list in onPostExecute
        private List<YunAlbumDetailFile> list;

        @Override
        protected void onPreExecute() {
            setTitle("loading...");
            // The dialog stays up until onPostExecute dismisses it, whether or not the request
            // succeeded.
            refreshDialogCircleProgress.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A blocking call, allowed here because doInBackground runs off the UI thread; an
                // IOException skips everything below and the old items stay on screen.
                String response = OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/list").
                        addParams("token", LoginToken).id(100).build().execute().body().string();
                if (response != null) {
                    Log.e(TAG, "response222" + response);
                    //联网成功的时候先判断token是否合法
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when "rows" or "success" is missing; tokenMessage then
                        // keeps its earlier value, which is null on the first fetch, and parsing
                        // is skipped.
                        tokenMessage = jsonObject.getString("rows");
                        tokensuccess = jsonObject.getString("success");
                        // A "0" success value means the server rejected the token; the toast goes
                        // through runOnUiThread because this code runs on the background thread.
                        if (tokensuccess.equals("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(YunAlbumActivity.this, R.string.token_message_error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The response is cached whatever its success value, so the next
                    // getDataFromNet starts from the latest server answer.
                    CacheUtils.putString(YunAlbumActivity.this, Constants.SERVER_URL + "/v1/gallery/list", response);
                    //清空rows，防止依次累加
                    rows.clear();
                    if (tokenMessage != null) {
                        parsedJson(response);
                    }

                    // An empty response leaves list null, and onPostExecute then keeps the items
                    // already shown.
                    if (rows != null && rows.size() > 0) {
                        list = convertFile2AlbumDetailFile();
                        // rows.get(0) is read after convertFile2AlbumDetailFile has sorted rows,
                        // so this is the first entry in SortByShottime order.
                        GuideFile guidefile = rows.get(0);
                        if (guidefile.getFile_ext().equals("jpg")) {
                            // Builds SERVER_URL, a slash, md5, a dot, the extension and the
                            // thumbnail suffix, so an entry with md5 "abc" and extension jpg gives
                            // SERVER_URL + "/abc.jpg" + mthumbJPG.
                            url = String.format("%s%s.%s%s", Constants.SERVER_URL + "/", guidefile.getMd5(), guidefile.getFile_ext(), mthumbJPG);
                        } else {
                            url = String.format("%s%s.%s%s", Constants.SERVER_URL + "/", guidefile.getMd5(), guidefile.getFile_ext(), mthumbMp4);
                        }
                        Log.e(TAG, "url==" + url);
                        // get() blocks until Glide has loaded and center-cropped a 200 by 200
                        // bitmap; the InterruptedException and ExecutionException caught below
                        // come from this wait.
                        Bitmap bitmap = Glide.with(mContext).load(url).asBitmap().centerCrop().into(200, 200).get();
                        // Stored as the album's cover image, which refreshUI replaces with the
                        // pic_none drawable once there are no photos or videos.
                        SharePreferenceUtil.setFirstBitmap(MainApp.getContext(), bitmap);
                    }
                } else {
                    Log.e(TAG, "response == null");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Returns true on every path, including the caught failures; onPostExecute does not
            // look at the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Replaces the contents in place so the adapter, which holds this list object, sees
            // the new items.
            if (list != null) {
                yunAlbumDetailFileList.clear();
                yunAlbumDetailFileList.addAll(list);
            }
            refreshDialogCircleProgress.dismiss();
            // Uses the adapter created in onResume, which must exist by the time this task
            // finishes.
            mYunAlbumAdapter.notifyDataSetChanged();
            Log.e(TAG, "onResume over");
        }
    }

    /**
     * Appends every non-"vis" entry of the response's "rows" array to the shared rows list;
     * callers clear rows first when they want a fresh list.
     */
    private DataBean parsedJson(String response) {
        DataBean dataBean = new DataBean();
        //解析数据
        try {
            jsonObject = new JSONObject(response);
            // optJSONArray returns null when "rows" is missing or is not an array, and then
            // nothing is added.
            jsonArray = jsonObject.optJSONArray("rows");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The returned DataBean is given rows only when the array has entries; both
                // callers in this class ignore the return value.
                dataBean.setRows(rows);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject row = (JSONObject) jsonArray.get(i);
                    description = row.optString("description");
                    // Entries whose description is "vis" are left out of rows, so they are never
                    // shown, counted or downloaded as grid items.
                    if (row != null && !description.equals("vis")) {
                        GuideFile rowsBean = new GuideFile();
                        String md5 = row.optString("md5");
                        rowsBean.setMd5(md5);
                        rowsBean.setMark(row.optString("mark"));
                        rowsBean.setFile_ext(row.optString("file_ext"));
                        rowsBean.setFile_name(row.optString("file_name"));
                        rowsBean.setThumb_md5(row.optString("thumb_md5"));
                        // Each numeric field must hold a number; anything else makes the parse
                        // calls throw NumberFormatException, which this JSONException catch does
                        // not handle.
                        rowsBean.setFile_size(Long.parseLong(row.optString("file_size")));
                        rowsBean.setUploadtime(Long.parseLong(row.optString("uploadtime")));
                        rowsBean.setVisName(row.optString("visName"));
                        rowsBean.setName(row.optString("name"));
                        rowsBean.setShottime(Long.parseLong(row.optString("shottime")));
                        rowsBean.setType(Integer.parseInt(row.optString("type")));
                        rowsBean.setStorage_type(Integer.parseInt(row.optString("storage_type")));
                        rowsBean.setPalette(Integer.parseInt(row.optString("palette")));
                        rowsBean.setEmiss(Integer.parseInt(row.optString("emiss")));
                        rowsBean.setTrangemax(Integer.parseInt(row.optString("trangemax")));
                        rowsBean.setTrangemin(Integer.parseInt(row.optString("trangemin")));
                        rowsBean.setLogoType(Integer.parseInt(row.optString("logoType")));
                        rowsBean.setHighlowType(Integer.parseInt(row.optString("highlowType")));
                        rowsBean.setPaletteArrayListPoint(row.optString("paletteArrayListPoint"));
                        rowsBean.setLongtitude(Double.parseDouble(row.optString("longtitude")));
                        rowsBean.setLatitude(Double.parseDouble(row.optString("latitude")));
                        // Appended, not replaced, which is why callers clear rows before a full
                        // refill.
                        rows.add(rowsBean);
                        Log.e(TAG, "md5 == " + md5);
                    }
                }
                Log.e(TAG, rows.size() + "");
                Log.e(TAG, rows.size() + "-----1111");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBean;
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume start");
        // The adapter is built only on the first resume and wraps yunAlbumDetailFileList; later
        // resumes just redraw it.
        if (mYunAlbumAdapter == null) {
            mYunAlbumAdapter = new YunAlbumAdapter(this, mRecyclerView, yunAlbumDetailFileList);
            mRecyclerView.setAdapter(mYunAlbumAdapter);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A header takes the full span count, so with four columns it fills its own
                    // row and the files of that day start on the next row.
                    return mYunAlbumAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;

                }
            });
        } else {
            mYunAlbumAdapter.notifyDataSetChanged();
        }
        // Runs on every resume so the grid and the counts catch up with changes made while the
        // activity was hidden, such as a delete in the viewer.
        new RefreshFileTask().execute();
        super.onResume();
    }

    /**
     * Rebuilds the display list from rows when the two sizes differ, then refreshes the counts,
     * the toolbar icons and the grid.
     */
    private class RefreshFileTask extends AsyncTask<String, Integer, Boolean> {
        // built in the background, handed to the adapter's list in onPostExecute
        private List<YunAlbumDetailFile> list;

        @Override
        protected void onPreExecute() {
            int dataBaseSize = rows.size();
            int localFileCount = yunAlbumDetailFileList.size();
            if (DEBUG) {
                Log.d(TAG, "onPreExecute dataBaseSize=" + dataBaseSize);
                Log.d(TAG, "onPreExecute localFileCount=" + localFileCount);
            }
            // The rebuild is triggered whenever the two counts differ; with 3 rows and an empty
            // display list, isNeedSync becomes true.
            isNeedSync = dataBaseSize != localFileCount;
            if (isNeedSync) {
                Log.d(TAG, "isNeedSync ");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (isNeedSync) {
                if (rows != null) {
                    // The rebuild runs in the background; the result is only copied into the
                    // adapter's list in onPostExecute, on the UI thread.
                    list = convertFile2AlbumDetailFile();
                }
            }
            Log.d(TAG, "yunAlbumDetailFileList " + yunAlbumDetailFileList.size());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute  result:" + result);
            if (list != null) {
                yunAlbumDetailFileList.clear();
                yunAlbumDetailFileList.addAll(list);
            }
            // refreshUI can leave multi-select mode and disable the delete and download icons, so
            // the icon state that follows must come after it, based on what is still selected.
            refreshUI();
            if (isSelected()) {
                delectIv.setImageResource(R.drawable.delect);
                delectIv.setClickable(true);
                cloudIv.setImageResource(R.drawable.yun);
                cloudIv.setClickable(true);
            } else {
                delectIv.setImageResource(R.drawable.delect00);
                delectIv.setClickable(false);
                cloudIv.setImageResource(R.drawable.yun00);
                cloudIv.setClickable(false);
            }
            if (mYunAlbumAdapter != null) {
                mYunAlbumAdapter.notifyDataSetChanged();
            }
            // Closes the refresh dialog shown by UpdateResponseList if it is still open.
            if (refreshDialogCircleProgress != null && refreshDialogCircleProgress.isShowing()) {
                refreshDialogCircleProgress.cancel();
            }
        }
    }

    /**
     * Sorts rows with SortByShottime and walks them, adding a header item whenever the day key
     * differs from the previous file's, followed by the file item; files shot on days A, A, B give
     * header A, file, file, header B, file.
     */
    private List<YunAlbumDetailFile> convertFile2AlbumDetailFile() {
        Log.d("date", "convertFile2AlbumDetailFile:");
        String lastDate = "";
        List<YunAlbumDetailFile> list = new ArrayList<>();
        Collections.sort(rows, new SortByShottime());
        for (GuideFile file : rows) {
            String date;
            long shotTime = file.getShottime();
            // Formats the shot time and keeps the first eight characters, the year, month and day
            // part, so two shots on the same day at different times share one key.
            date = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", shotTime).substring(0, 8);
            Log.d("date", "date:" + date);
            if (!StringUtils.Companion.equals(lastDate, date)) {
                // A header carries no GuideFile, only the day string, with the header flag set;
                // tap and selection code must therefore check isHeader before using getGuideFile.
                YunAlbumDetailFile yunAlbumHeader = new YunAlbumDetailFile(null, date, true, false, downloadState);
                list.add(yunAlbumHeader);
                lastDate = date;
            }
            YunAlbumDetailFile yunAlbumDetailFile = new YunAlbumDetailFile(file, null, false, false, downloadState);
            list.add(yunAlbumDetailFile);
        }
        return list;
    }

    /**
     * Recounts photos and videos from rows, updates the count text and cover image, and leaves
     * multi-select mode if it is on.
     */
    private void refreshUI() {
        // Recounts only when the number of rows differs from the cached total; after deleting one
        // of 4 photos and 1 video, rows has 4 against a total of 5, so both counts are redone.
        if (rows.size() != imgCount + videoCount) {
            imgCount = 0;
            videoCount = 0;
            for (GuideFile file : rows) {
                int type = file.getType();
                // Type 0 counts as a photo and type 1 as a video; any other type is counted in
                // neither, so the sum then never matches and the recount runs on every call.
                if (type == 0) {
                    imgCount++;
                } else if (type == 1) {
                    videoCount++;
                }
            }
            countTv.setText(imgCount + getResources().getString(R.string.photo_unit)
                    + getResources().getString(R.string.photo) + "，" +
                    videoCount + getResources().getString(R.string.video_unit)
                    + getResources().getString(R.string.video));

            // With no photos or videos left, the stored cover image is replaced by the pic_none
            // drawable.
            if (imgCount == 0 && videoCount == 0) {
                defaultBP = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_none);
                SharePreferenceUtil.setFirstBitmap(MainApp.getContext(), defaultBP);
            }
        } else if (rows.size() == 0) {
            countTv.setText("0" + getResources().getString(R.string.photo_unit)
                    + getResources().getString(R.string.photo) + "，0"
                    + getResources().getString(R.string.video_unit)
                    + getResources().getString(R.string.video));
            defaultBP = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_none);
            SharePreferenceUtil.setFirstBitmap(MainApp.getContext(), defaultBP);
        }
        // Sets the same idle toolbar state as the cancel branch of the album text button; callers
        // set isCancelMode to true first when they want this reset to run.
        if (isCancelMode == true) {
            isCancelMode = false;
            albumTextView.setText(getResources().getString(R.string.select));
            albumTextView.setTextColor(getResources().getColor(R.color.black));
            albumTitle.setText(getResources().getString(R.string.yun_album));
            editLayout.setVisibility(View.GONE);
            selectIv.setImageResource(R.drawable.select_all00);
            cloudIv.setImageResource(R.drawable.yun00);
            delectIv.setImageResource(R.drawable.delect00);
            selectIv.setClickable(false);
            cloudIv.setClickable(false);
            delectIv.setClickable(false);
        }
    }

    /**
     * Wires the back button, the mode toggle, select all, download, delete, item taps and the
     * offline overlay.
     */
    private void setListener() {
        backClickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving multi-select mode restores the idle toolbar and clears every selection,
                // redrawing only the items that were selected.
                if (isCancelMode) {
                    isCancelMode = false;

                    albumTextView.setText(getResources().getString(R.string.select));
                    albumTextView.setTextColor(getResources().getColor(R.color.black));
                    albumTitle.setText(getResources().getString(R.string.yun_album));
                    editLayout.setVisibility(View.GONE);
                    selectIv.setImageResource(R.drawable.select_all00);
                    cloudIv.setImageResource(R.drawable.yun00);
                    delectIv.setImageResource(R.drawable.delect00);
                    selectIv.setClickable(false);
                    cloudIv.setClickable(false);
                    delectIv.setClickable(false);

                    if (yunAlbumDetailFileList != null) {
                        for (int i = 0; i < yunAlbumDetailFileList.size(); i++) {
                            YunAlbumDetailFile mFile = yunAlbumDetailFileList.get(i);
                            if (mFile.isSelected()) {
                                mFile.setSelected(false);
                                mYunAlbumAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                } else {
                    // Entering multi-select mode shows the edit bar and enables its three actions.
                    isCancelMode = true;

                    albumTextView.setText(getResources().getString(R.string.cancel));
                    albumTextView.setTextColor(getResources().getColor(R.color.mi_yellow));
                    albumTitle.setText(getResources().getString(R.string.select_project));
                    editLayout.setVisibility(View.VISIBLE);
                    selectIv.setImageResource(R.drawable.select_all);
                    cloudIv.setImageResource(R.drawable.yun);
                    delectIv.setImageResource(R.drawable.delect);
                    selectIv.setClickable(true);
                    cloudIv.setClickable(true);
                    delectIv.setClickable(true);
                }
            }
        });

        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing branch: every file item is deselected, headers are skipped, and with
                // nothing selected the delete and download icons end up disabled.
                if (isSelectAll) {
                    selectIv.setImageResource(R.drawable.select_all);
                    boolean selected = false;
                    for (YunAlbumDetailFile yunAlbumDetailFile : yunAlbumDetailFileList) {
                        if (yunAlbumDetailFile.isHeader()) {
                            continue;
                        }
                        yunAlbumDetailFile.setSelected(false);
                        if (yunAlbumDetailFile.isSelected()) {
                            selected = true;
                            break;
                        }
                    }
                    mYunAlbumAdapter.notifyDataSetChanged();
                    isSelectAll = false;
                    albumTitle.setText(getResources().getString(R.string.select_project));
                    if (selected) {
                        delectIv.setImageResource(R.drawable.delect);
                        delectIv.setClickable(true);
                        cloudIv.setImageResource(R.drawable.yun);
                        cloudIv.setClickable(true);
                    } else {
                        delectIv.setImageResource(R.drawable.delect00);
                        delectIv.setClickable(false);
                        cloudIv.setImageResource(R.drawable.yun00);
                        cloudIv.setClickable(false);
                    }
                } else {
                    // Selecting branch: every file item is marked, headers are skipped, and the
                    // title shows the album totals instead of a fresh count.
                    selectIv.setImageResource(R.drawable.select_mi);
                    for (YunAlbumDetailFile yunAlbumDetailFile : yunAlbumDetailFileList) {
                        if (yunAlbumDetailFile.isHeader()) {
                            continue;
                        }
                        yunAlbumDetailFile.setSelected(true);
                    }
                    mYunAlbumAdapter.notifyDataSetChanged();
                    isSelectAll = true;
                    String photoCount = "";
                    String videoCount = "";
                    if (imgCount != 0) {
                        photoCount = imgCount + getResources().getString(R.string.photo_unit) +
                                getResources().getString(R.string.photo);
                    }

                    // The local videoCount hides the field of the same name, so the field is
                    // reached through YunAlbumActivity.this.
                    if (YunAlbumActivity.this.videoCount != 0) {
                        videoCount = YunAlbumActivity.this.videoCount + getResources().getString(R.string.video_unit) +
                                getResources().getString(R.string.video);
                    }
                    // With 3 photos and 2 videos the title reads the "selected" string, then "3"
                    // with the photo unit and word, then "2" with the video unit and word; a zero
                    // count adds nothing.
                    albumTitle.setText(getResources().getString(R.string.selected) + photoCount + videoCount);
                    delectIv.setImageResource(R.drawable.delect);
                    delectIv.setClickable(true);
                    cloudIv.setImageResource(R.drawable.yun);
                    cloudIv.setClickable(true);
                }
            }
        });

        cloudIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "1111");
                if (isSelected()) {
                    // download() queues every selected file before the dialog appears.
                    download();
                    Log.d(TAG, "download: start");
                    dialogDownload.show();
                    // After 500 ms this thread sends status 4, which makes UiHandler close the
                    // dialog, so the dialog shows for that fixed delay and not for the length of
                    // the download.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);//延时500毫秒
                                downloadFlag = 4;
                                if (null != mHandler) {
                                    Message msg = new Message();
                                    msg.what = WHAT_DOWNLOAD;
                                    msg.arg1 = downloadFlag;
                                    mHandler.sendMessage(msg);
                                    Log.d("devuseraa", "downloadFlag:" + downloadFlag);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    OtherUtils.Companion.showToastShort(R.string.select_resource, YunAlbumActivity.this.mContext);
                }
            }
        });

        delectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSelected()) {
                    Log.d(TAG, "delectIv: start");
                    // Shows the pressed delete icon; delect() puts back the normal icon whether
                    // the user confirms or cancels.
                    delectIv.setImageResource(R.drawable.delect_normal01);
                    //删除所选文件
                    delect();
                } else {
                    OtherUtils.Companion.showToastShort(R.string.select_resource, YunAlbumActivity.this.mContext);
                }
            }
        });

        // Returning true when the gesture detector sees a single tap intercepts the event, so the
        // tap is handled only through mOnItemClickListener.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (mGestureDetector.onTouchEvent(e)) {
                    return true;
                }
                return false;
            }
        });

        // Assigned after the touch listener is registered, which works because no touch event can
        // arrive before setListener returns.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mOnItemClickListener != null) {
                    View childView = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null) {
                        // The layout position indexes yunAlbumDetailFileList directly, so the
                        // adapter positions must match that list's order.
                        int position = mRecyclerView.getChildLayoutPosition(childView);
                        boolean isSelect = yunAlbumDetailFileList.get(position).isSelected();
                        mOnItemClickListener.onItemClick(position, childView, isSelect);
                        return true;
                    }
                }
                return super.onSingleTapUp(e);
            }
        });
        // Opens the system settings screen so the user can turn on a network.
        none_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);//打开系统设置，由用户手动开启网络
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @android.support.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening a viewer from the grid; result code 4 means
        // the viewer deleted the file, and its "position" extra holds that file's md5.
        if (data != null && requestCode == 1 && resultCode == 4) {
            String md5 = data.getStringExtra("position");
            //定位到要删除的file
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getMd5().equals(md5)) {
                    rows.remove(i);
                    break;
                }
            }
            Log.d(TAG, "position:" + md5 + "data()" + data);
            //刷新界面
            mYunAlbumAdapter.notifyDataSetChanged();
            //更新title
            refreshUI();
        } else {
            return;
        }
    }

    /**
     * Handles grid taps: in multi-select mode it toggles the tapped item and updates the title and
     * icons, otherwise it opens the tapped file in the viewer for its type.
     */
    private YunAlbumAdapter.OnItemClickListener mOnItemClickListener = new YunAlbumAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, View view, boolean isSelect) {
            // Taps do nothing while there is no network.
            boolean isNetworkConnected = NetWorkStateUtils.isNetworkConnected(mContext);
            if (isNetworkConnected) {
                if (DEBUG) {
                    Log.d(TAG, "position:" + position + "  isSelect:" + isSelect);
                }

                if (isCancelMode) {
                    //多选
                    yunAlbumDetailFileList.get(position).setSelected(!isSelect);
                    mYunAlbumAdapter.notifyItemChanged(position);
                    int selectedImageCount = 0;
                    int selectedVideoCount = 0;
                    // Headers are skipped, so only file items count; with 2 photos and 1 video
                    // selected, the title shows both parts.
                    for (YunAlbumDetailFile mFile : yunAlbumDetailFileList) {
                        if (mFile.isSelected() && !mFile.isHeader()) {
                            Log.d(TAG, "position:" + position + "mFile.isHeader()" + mFile.isHeader());
                            int type = mFile.getGuideFile().getType();
                            if (type == 0) {
                                selectedImageCount++;
                            }
                            if (type == 1) {
                                selectedVideoCount++;
                            }
                        }
                    }
                    if (isSelected()) {
                        delectIv.setImageResource(R.drawable.delect);
                        delectIv.setClickable(true);
                        cloudIv.setImageResource(R.drawable.yun);
                        cloudIv.setClickable(true);
                        String selectedImageStr = "";
                        String selectedVideoStr = "";
                        if (selectedImageCount != 0) {
                            selectedImageStr = selectedImageCount + getResources().getString(R.string.photo_unit) +
                                    getResources().getString(R.string.photo);
                        }
                        if (selectedVideoCount != 0) {
                            selectedVideoStr = selectedVideoCount + getResources().getString(R.string.video_unit) +
                                    getResources().getString(R.string.video);
                        }
                        albumTitle.setText(getResources().getString(R.string.selected) + selectedImageStr + selectedVideoStr);
                    } else {
                        delectIv.setImageResource(R.drawable.delect00);
                        delectIv.setClickable(false);
                        cloudIv.setImageResource(R.drawable.yun00);
                        cloudIv.setClickable(false);
                        albumTitle.setText(getResources().getString(R.string.select_project));
                    }
                } else {
                    // For a header getGuideFile returns null; it is only used after the isHeader
                    // check below, so tapping a header opens nothing.
                    GuideFile mFile = yunAlbumDetailFileList.get(position).getGuideFile();
                    if (!yunAlbumDetailFileList.get(position).isHeader()) {
                        String file_ext = mFile.getFile_ext();
                        String file_name = mFile.getFile_name();
                        String name = mFile.getName();
                        String md5 = mFile.getMd5();
                        // Full-size address: SERVER_URL + "/files/get/" + md5 + "." + extension.
                        String yunNetAlbumAddress = Constants.SERVER_URL + "/files/get/" + mFile.getMd5() + "." + file_ext;
                        // Only jpg and mp4 open a viewer; any other extension does nothing.
                        if (file_ext.equals("jpg")) {
                            Intent intent = new Intent(YunAlbumActivity.this.mContext, YunImageActivity.class);
                            intent.putExtra("yun_album_name", yunNetAlbumAddress);
                            intent.putExtra("yun_name_ext", file_ext);
                            intent.putExtra("yun_name_md5", md5);
                            intent.putExtra("yun_name", file_name);
                            intent.putExtra("yun_namev", name);
                            // The viewer gets the whole GuideFile as JSON alongside the separate
                            // fields.
                            Gson gson = new Gson();
                            // 将 GuideFile 对象序列化为 JSON 字符串
                            String coverFileStr = gson.toJson(mFile);
                            intent.putExtra("yun_guide_file", coverFileStr);
                            // Request code 1 lets onActivityResult recognise a delete reported by
                            // the viewer.
                            startActivityForResult(intent, 1);
                        } else if (file_ext.equals("mp4")) {
                            Intent intent = new Intent(YunAlbumActivity.this.mContext, YunVideoPlayActivity.class);
                            intent.putExtra("yun_video_name", yunNetAlbumAddress);
                            intent.putExtra("yun_name_ext", file_ext);
                            intent.putExtra("yun_name_md5", md5);
                            intent.putExtra("yun_name", file_name);
                            Gson gson = new Gson();
                            // 将 GuideFile 对象序列化为 JSON 字符串
                            String coverFileStr = gson.toJson(mFile);
                            intent.putExtra("yun_guide_file", coverFileStr);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        }
    };

    /**
     * True when at least one non-header item is selected; an empty list or a list of only headers
     * gives false.
     */
    private boolean isSelected() {
        boolean isSelected = false;
        for (YunAlbumDetailFile detail : yunAlbumDetailFileList) {
            if (detail.isSelected() && !detail.isHeader()) {
                isSelected = true;
                break;
            }
        }
        if (isSelected) {
            return true;
        }
        return false;
    }

    /**
     * Goes through the display list from last to first and, for each selected file, clears its
     * selection and starts its download; a jpg also gets its visible-light companion image.
     */
    private void download() {
        YunAlbumDetailFile itemData;
        for (int i = yunAlbumDetailFileList.size() - 1; i >= 0; i--) {
            itemData = yunAlbumDetailFileList.get(i);
            //判断如果没有图片，退出
            if (yunAlbumDetailFileList.size() == 0) {
                return;
            }
            if (itemData.isSelected() && !itemData.isHeader()) {
                GuideFile mFile = itemData.getGuideFile();
                Log.d(TAG, "i=" + i);
                // The item is deselected before its download is queued; refreshUI also leaves
                // multi-select mode if it is still on.
                itemData.setSelected(false);
                mYunAlbumAdapter.notifyItemChanged(i);
                refreshUI();

                // Photos go to SourceImage and videos to SourceVideo under this base folder.
                String basePath = SDCardUtils.Companion.getInnerSDCardPath() + File.separator + Constants.BASE;
                File fileDir = null;
                String fileName = String.format("%s.%s", mFile.getFile_name(), mFile.getFile_ext());
                if (mFile.getFile_ext().equals("jpg")) {
                    fileDir = new File(basePath + File.separator + "SourceImage");
                    //下载可见光图片
                    String visKey = String.format("%s.%s", MD5Utils.md5(String.format("VIS%s", mFile.getName())), mFile.getFile_ext());
                    File visDir = new File(basePath + File.separator + ".VisSourceImage");

                    // 保存到SD卡中的可见光图片文件名
                    String visFileName = String.format("VIS%s.%s", mFile.getName(), mFile.getFile_ext());
                    String visPath = visDir + File.separator + visFileName;
                    // A name that resolves outside the companion folder is logged and skipped,
                    // while the main file is still downloaded.
                    if (isInsideDir(String.valueOf(visDir), visPath)) {
                        OSSHelper.getVisObject(visKey, visPath);
                    } else {
                        Log.e(TAG, "invalid vis path: " + visPath);
                    }
                } else if (mFile.getFile_ext().equals("mp4")) {
                    fileDir = new File(basePath + File.separator + "SourceVideo");
                }
                String path = fileDir + File.separator + fileName;

                Log.d(TAG, "path: " + path);
                // A file name that resolves outside its folder skips this item and moves on to the
                // next selected one.
                if (!isInsideDir(String.valueOf(fileDir), path)) {
                    Log.e(TAG, "invalid path: " + path);
                    continue;
                }
                // Passes the item's position so the status messages can update the matching grid
                // cell.
                getObject(mFile, path, i, fileDir);
            }
        }
    }

    /**
     * Resolves both paths and checks that the target lies below the folder; with folder
     * /sd/SourceImage, the name "../x.jpg" resolves to /sd/x.jpg and is refused; the added
     * separator keeps /sd/SourceImage2/x.jpg from passing as a prefix match; an IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads one object from OSSHelper.BUCKET into path and reports status 1, then 2 or 3,
     * through mHandler; the database record is written only after the file is complete.
     */
    private void getObject(GuideFile itemData, String path, int position, File fileDir) {
        // Creates the missing parent folders first, so FileOutputStream can open the file.
        OSSHelper.makeParentDirs(path);

        // Objects are keyed by md5 and extension, the same pair used in the thumbnail and viewer
        // URLs.
        String objectKey = String.format("%s.%s", itemData.getMd5(), itemData.getFile_ext());
        GetObjectRequest get = new GetObjectRequest(OSSHelper.BUCKET, objectKey);
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                //实时返回下载进度
                long current = currentSize / 1024;
                long total = totalSize / 1024;
                Log.d(TAG, "currentSize = " + current + " total_size: " + total);
                if (!NetWorkStateUtils.isNetworkConnected(YunAlbumActivity.this.mContext)) {
                    Log.d(TAG, "断网了:" + downloadFlag);
                }
            }
        });

        OSS ossClient = OSSHelper.getOSSClient();
        // Status 1 is sent before the request starts so the cell shows its progress icon right
        // away.
        downloadFlag = 1;
        if (mHandler != null) {
            // 下载中
            Message msg = new Message();
            msg.what = WHAT_DOWNLOAD;
            msg.arg1 = downloadFlag;
            msg.arg2 = position;
            mHandler.sendMessage(msg);
            Log.d(TAG, "downloadFlag:" + downloadFlag);
        }
        // Returns at once; the result comes to one of the two callbacks below.
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest getObjectRequest, GetObjectResult result) {
                Log.d(TAG, "Down loadSuccess + result = " + result);
                Log.d(TAG, "Down loadSuccess + getObjectRequest.getObjectKey() = " + getObjectRequest.getObjectKey() +
                        "getObjectRequest.getObjectKey() = " + getObjectRequest.getBucketName());
                //对象的数据流
                InputStream inputStream = result.getObjectContent();
                boolean isSucc = false;
                try {

                    // Copies the stream in 1024-byte chunks until read returns -1.
                    FileOutputStream fout = new FileOutputStream(path);
                    int bytesRead;
                    byte[] buffer = new byte[1024];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, bytesRead);
                    }

                    inputStream.close();
                    fout.close();

                    isSucc = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A local write failure is routed to the failure path by hand, so the partial
                    // file is deleted and status 3 is sent.
                    onFailure(getObjectRequest, new ClientException(e), null);
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(getObjectRequest, new ClientException(e), null);
                }
                // The file is recorded in the local database only when the whole copy finished.
                if (isSucc) {
                    // 下载成功后才写数据库
                    GuideFileHelper.getInstance().insertFile(itemData);
                    Log.d(TAG, "isSucc:" + isSucc);
                    downloadFlag = 2;
                    if (null != mHandler) {
                        Message msg = new Message();
                        msg.what = WHAT_DOWNLOAD;
                        msg.arg1 = downloadFlag;
                        msg.arg2 = position;
                        mHandler.sendMessage(msg);
                        Log.d(TAG, "downloadFlag:" + downloadFlag);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest getObjectRequest, ClientException clientException, ServiceException serviceException) {
                // Status 3 marks the cell as failed, and UiHandler sets the item's download state
                // to 3.
                downloadFlag = 3;
                if (null != mHandler) {
                    Message msg = new Message();
                    msg.what = WHAT_DOWNLOAD;
                    msg.arg1 = downloadFlag;
                    msg.arg2 = position;
                    mHandler.sendMessage(msg);
                    Log.d(TAG, "downloadFlag:" + downloadFlag);
                }
                // 删除下载失败的文件
                File temp = new File(path);
                if (temp.exists() && temp.isFile()) {
                    temp.delete();
                }
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, "ErrorCode=" + serviceException.getErrorCode());
                    Log.e(TAG, "RequestId=" + serviceException.getRequestId());
                    Log.e(TAG, "HostId=" + serviceException.getHostId());
                    Log.e(TAG, "RawMessage=" + serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Asks for confirmation; only the OK button goes on to delete, and both buttons restore the
     * normal delete icon.
     */
    private void delect() {
        delectDialog.show(new DialogAbandonChange.DialogNormalClickListener() {
            @Override
            public void onDialogNormalOkBtnClick() {
                delectDialog.dismiss();
                delectIv.setImageResource(R.drawable.delect_normal);
                //删除所选文件
                deletefile();
            }

            @Override
            public void onDialogNormalCancelBtnClick() {
                delectIv.setImageResource(R.drawable.delect_normal);
            }
        });

    }

    private void deletefile() {
        new DeleteFileTask().execute();
    }

    /**
     * Deletes the selected files on the server and removes them, with any date header left empty,
     * from rows and the display list.
     */
    private class DeleteFileTask extends AsyncTask<String, Integer, Boolean> {
        // files are taken out of this copy in the background, which the adapter's list takes in onPostExecute
        private final List<YunAlbumDetailFile> list = new ArrayList<>(yunAlbumDetailFileList);

        @Override
        protected void onPreExecute() {
            if (delectFileDp != null && !delectFileDp.isShowing()) {
                delectFileDp.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            YunAlbumDetailFile item;
            // Walks from the end so removing the item at j does not shift the indices still to be
            // visited.
            for (int j = list.size() - 1; j >= 0; j--) {
                item = list.get(j);

                if (list.size() == 0) {
                    return null;
                }
                if (item.isSelected() && !item.isHeader()) {
                    GuideFile guideFile = item.getGuideFile();

                    //删除对应的vis的md5
                    String visMd5 = MD5Utils.md5(String.format("VIS%s", guideFile.getName()));
                    //删除选定文件
                    Log.d(TAG, "rows.remove(guideFile)" + rows.size());
                    //找到要删除的项，之后再删除指定的文件
                    for (int i = 0; i < rows.size(); i++) {
                        if (rows.get(i).getMd5().equals(guideFile.getMd5())) {
                            rows.remove(i);
                            break;
                        }
                    }
                    Log.d(TAG, "rows.remove(guideFile)" + rows.size());
                    //云相册删除红外文件

                    Log.d(TAG, "guideFile.getMd5():" + guideFile.getMd5());
                    // Both delete requests are queued with callbacks and not awaited; the local
                    // removal goes ahead whatever the server answers, and the results are only
                    // logged.
                    OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/deletefile")
                            .addParams("token", LoginToken)
                            .addParams("hash", guideFile.getMd5()).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.e("devuser", "删除成功" + response);

                                }
                            });

                    //云相册删除可见光图片文件
                    OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/deletefile")
                            .addParams("token", LoginToken)
                            .addParams("hash", visMd5).build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Log.d(TAG, "没有对应的vis");

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.d(TAG, "vis删除成功");
                                }
                            });

                    // If a header comes just before the item and the item is the last in the list
                    // or is followed by another header, the item is its day's only file, and the
                    // header goes too; in [H1, a, H2, b] with j at 3, H2 at 2 is removed, then b,
                    // leaving [H1, a], and the loop goes on at 1.
                    if (j > 0) {
                        if (list.get(j - 1).isHeader() && (j + 1 == list.size() || list.get(j + 1).isHeader())) {
                            long shotTime = guideFile.getShottime();
                            String date = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", shotTime).substring(0, 8);
                            if (list.get(j - 1).getDate().equals(date)) {
                                j--;
                                list.remove(j);
                            }
                        }
                    }
                    //从列表中移除
                    list.remove(j);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Copies the result into the adapter's list in place and clears every selection.
            yunAlbumDetailFileList.clear();
            yunAlbumDetailFileList.addAll(list);
            // Setting multi-select mode on makes the refreshUI call below run its reset and leave
            // the mode.
            isCancelMode = true;
            for (YunAlbumDetailFile mFile : yunAlbumDetailFileList) {
                mFile.setSelected(false);
            }
            mYunAlbumAdapter.notifyDataSetChanged();
            if (delectFileDp != null && delectFileDp.isShowing()) {
                delectFileDp.cancel();
            }
            Log.d(TAG, "refreshUI:" + rows.size());
            refreshUI();
        }
    }

    /*云图片文件 handler 更新界面*/
    public class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_DOWNLOAD:
                    //防止下载过程切换其他的 移动和编辑情况，造成混乱
                    isCancelMode = true;
                    int downloadStatus = msg.arg1;
                    // Status 1 swaps the cell's download icon for the progress icon; break skips
                    // the other status checks.
                    if (1 == downloadStatus) {
                        final int position = msg.arg2;
                        Log.e(TAG, "msg.arg2 position:" + position);
                        // Returns null for a position whose cell is off screen, and then nothing
                        // is updated.
                        YunAlbumHolder yunAlbumHolder = (YunAlbumHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (yunAlbumHolder != null && yunAlbumHolder.downloadIv != null) {
                            yunAlbumHolder.downloadIv.setVisibility(View.GONE);
                            yunAlbumHolder.downloadProgressIv.setVisibility(View.VISIBLE);
                            Log.e(TAG, "position:" + position);
                            Toast.makeText(YunAlbumActivity.this.mContext, R.string.start_download, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    //关掉progressDialog
                    if (4 == downloadStatus) {
                        dialogDownload.dismiss();
                    }
                    //完成图标变化操作
                    if (2 == downloadStatus) {
                        /*下载完成更新*/
                        final int position = msg.arg2;
                        Log.e(TAG, "YUN_DOWNLOAD_FINISH == status:" + position);
                        YunAlbumHolder yunAlbumHolder = (YunAlbumHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        //不在显示区域内的项没有holder，此时不更新
                        if (yunAlbumHolder != null && yunAlbumHolder.downloadIv != null) {
                            yunAlbumHolder.downloadIv.setImageResource(R.drawable.pic_cloud_finish);
                            yunAlbumHolder.downloadIv.setVisibility(View.VISIBLE);
                            yunAlbumHolder.downloadProgressIv.setVisibility(View.GONE);
                            yunAlbumDetailFileList.get(position).setDownloadState(1);
                            yunAlbumDetailFileList.get(position).setSelected(false);
                            Log.e(TAG, "YUN_DOWNLOAD_FINISH ");
                            Toast.makeText(YunAlbumActivity.this.mContext, R.string.download_finish, Toast.LENGTH_SHORT).show();
                            isCancelMode = true;
                            // With multi-select mode set above, refreshUI leaves the mode and
                            // resets the toolbar.
                            refreshUI();
                        }
                    } else if (3 == downloadStatus) {
                        /*下载失败*/
                        final int position = msg.arg2;
                        YunAlbumHolder yunAlbumHolder = (YunAlbumHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        /*更新界面显示*/
                        if (yunAlbumHolder != null && yunAlbumHolder.downloadIv != null) {
                            yunAlbumHolder.downloadIv.setImageResource(R.drawable.bar2_dot_h);
                            yunAlbumHolder.downloadIv.setVisibility(View.VISIBLE);
                            yunAlbumHolder.downloadProgressIv.setVisibility(View.GONE);
                        }
                        yunAlbumDetailFileList.get(position).setDownloadState(3);
                        yunAlbumDetailFileList.get(position).setSelected(false);
                        Log.e(TAG, "YUN_DOWNLOAD_ERROR ");
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen here, then the key still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Fetches the list again as the activity is destroyed so the next getDataFromNet starts
        // from a current cache; only a successful response is stored, and errors are ignored.
        OkHttpUtils.post().url(Constants.SERVER_URL + "/v1/gallery/list").addParams("token", LoginToken).id(100).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(String response, int id) {
                CacheUtils.putString(YunAlbumActivity.this, Constants.SERVER_URL + "/v1/gallery/list", response);
            }
        });
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only logs; the refresh on return runs through onResume.
        Log.d(TAG, "onRestart:");
    }
}
