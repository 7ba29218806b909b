/*
 * Shows the device's saved photos and videos as a four-column grid grouped under day headers, and
 * lets the user select, share or delete them. Each resume runs RefreshFileTask, which may first
 * re-sync the database with the local files, then reads GuideFile rows newest first and flattens
 * them into albumDetailFileList with header rows, the same list instance the adapter draws.
 * Selection mode (isCancelMode) switches the click handlers from opening AnalyzeActivity to
 * toggling rows, and enables the share and delete icons. Deletion goes through one of two
 * AsyncTasks, which work on a copy of the list and hand it back to the adapter in onPostExecute.
 * One of them also posts each file's hash to the server.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.adapter.AlbumAdapter;
import com.selvino.mobileir.mobileirparts.album.bean.AlbumDetailFile;
import com.selvino.mobileir.mobileirparts.album.view.MarginDecoration;
import com.selvino.mobileir.mobileirparts.analyser.activity.AnalyzeActivity;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.dialog.DialogAbandonChange;
import com.selvino.mobileir.mobileirparts.dialog.DialogCircleProgress;
import com.selvino.mobileir.mobileirparts.dialog.DialogShare;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.utils.AvailableUtils;
import com.selvino.mobileir.mobileirparts.utils.DataUtils;
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils;
import com.selvino.mobileir.mobileirparts.utils.ImageUtils;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils;
import com.selvino.mobileir.mobileirparts.yun.OSSService;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * @program: AlbumActivity
 * @description: 相册  删除页面
 */

public class AlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag. DEBUG gates the Log.d calls in the item click handler and in RefreshFileTask.
     */
    private String TAG = "AlbumActivity";
    private boolean DEBUG = true;

    //删除
    private LinearLayout editLayout;
    /**
     * Checkbox inside the cloud-delete dialog. It is assigned only in showDeleteYunSynchDiag and
     * read in onClick, so that dialog must have been built before its OK button can be handled.
     */
    private CheckBox checkBox;
    private ImageView delectIv;
    /**
     * Cloud-delete dialog, rebuilt on every showDeleteYunSynchDiag call. onClick dismisses
     * whichever instance was built last.
     */
    private Dialog dialog;

    private Context mContext;
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private AlbumAdapter mAlbumAdapter;
    /**
     * Backing list shared with AlbumAdapter. It is refilled in place with clear and addAll and
     * never reassigned, so the adapter keeps seeing the same instance.
     */
    private List<AlbumDetailFile> albumDetailFileList = new ArrayList<>();
    private DialogCircleProgress delectFileDp;
    private DialogAbandonChange delectDialog;

    /**
     * Database rows ordered newest first. RefreshFileTask assigns it on its worker thread, and the
     * delete tasks assign it again on the UI thread once files are gone.
     */
    private List<GuideFile> fileList;

    /**
     * True while the grid is in selection mode. Item clicks then toggle selection instead of
     * opening a file.
     */
    private boolean isCancelMode = false;
    private ImageView backClickImageView;
    private TextView countTv;

    private ImageView selectIv;
    private ImageView shareIv;
    private TextView albumTextView;
    private TextView albumTitle;

    /**
     * Tracks whether the select-all icon last selected everything, so the next tap clears the
     * selection instead.
     */
    private boolean isSelectAll;

    /**
     * Total photo count across fileList (type 0), cached by refreshUI. Together with videoCount it
     * decides whether a recount is needed.
     */
    private int imgCount;
    private int videoCount;

    private DialogShare shareDialog;

    /**
     * Set in RefreshFileTask.onPreExecute when the database row count differs from the local file
     * count. doInBackground reads it to decide whether to sync first.
     */
    private boolean isNeedSync;
    private DialogCircleProgress refreshDialogCircleProgress;
    /**
     * Whether the user is registered, read from shared preferences. It gates the cloud-delete
     * dialog and the start of OSSService.
     */
    private boolean registerState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        //导航栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setNavigationBarColor exists only from API 21, which is why the version check guards
            // it.
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        //状态栏
        if (judgeNotchUtils.hasNotchScreen(this)) {
            // On notched screens the status bar is set up after the first layout pass, when the
            // decor view has its final size. Other screens simply hide the status bar.
            changeStatusBarTextImgColor(true);
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    initStatusBar();
                    // The listener removes itself, so initStatusBar runs once and not on every
                    // later layout change.
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });
        } else {
            hideStatusBar();
        }
        // mContext must be set before init(), which builds the dialogs with it. initViews must
        // also run first, because init uses mRecyclerView and gridLayoutManager.
        mContext = this;
        initViews();
        init();
    }

    private void initViews() {
        backClickImageView = findViewById(R.id.album_back);
        countTv = findViewById(R.id.count_tv);
        editLayout = findViewById(R.id.edit_layout);
        albumTextView = findViewById(R.id.album_textView);
        selectIv = findViewById(R.id.select);
        shareIv = findViewById(R.id.share);
        delectIv = findViewById(R.id.delect);
        albumTitle = findViewById(R.id.album_title);

        mRecyclerView = findViewById(R.id.album_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Four columns per row. Header rows take all four columns through the span lookup set in
        // init.
        gridLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new MarginDecoration(this));
    }

    private void init() {

        // The adapter is given the live albumDetailFileList, so every later clear and addAll
        // followed by notifyDataSetChanged changes what it shows.
        mAlbumAdapter = new AlbumAdapter(this, mRecyclerView, albumDetailFileList);
        mRecyclerView.setAdapter(mAlbumAdapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row returns the full span count (4) so it fills a whole line. A file
                // cell returns 1.
                return mAlbumAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        delectFileDp = new DialogCircleProgress(mContext, mContext.getString(R.string.delete_tip));
        delectDialog = new DialogAbandonChange(getResources().getString(R.string.sure2delete), R.layout.dialog_delete, mContext);
        shareDialog = new DialogShare(getResources().getString(R.string.shareto), R.layout.dialog_share, mContext);
        setListener();
    }

    @Override
    protected void onResume() {
        // Reloads the album on every resume, so files added or removed while the activity was in
        // the background show up.
        new RefreshFileTask().execute();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK button of the cloud-delete dialog. A checked box deletes both local and server
            // copies; an unchecked box deletes only local files.
            case R.id.delete_ok_button:
                dialog.dismiss();
                if (checkBox.isChecked()) {
                    deletelocalAndyunfile();

                } else {
                    deletefile();
                }

                break;
            case R.id.dialog_cancle_button:
                dialog.dismiss();
                // Cancel puts back the normal delete icon that the delete click had swapped for
                // its pressed image.
                delectIv.setImageResource(R.drawable.delect);
                break;
            default:
                break;
        }
    }


    /**
     * Builds the adapter rows from fileList. It relies on fileList being sorted by shot time, so
     * it only compares each file's day with the previous one. Example: files A and B from one day
     * and C from an earlier day give [header, A, B, header, C].
     */
    private List<AlbumDetailFile> convertFile2AlbumDetailFile() {
        String time = "";
        List<AlbumDetailFile> list = new ArrayList<>();
        for (GuideFile guideFile : fileList) {
            // The first eight characters of the "yyyyMMdd_HHmmss" pattern are the year, month and
            // day. The header key therefore changes only when the day changes.
            String curTime = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", guideFile.getShottime()).substring(0, 8);
            // time starts empty, so the first file always opens a header.
            if (!StringUtils.Companion.equals(time, curTime)) {
                AlbumDetailFile albumDetailHeaderFile = new AlbumDetailFile(null, curTime, true, false);
                list.add(albumDetailHeaderFile);
                time = curTime;
            }
            AlbumDetailFile albumDetailFile = new AlbumDetailFile(guideFile, null, false, false);
            list.add(albumDetailFile);
        }
        return list;
    }

    /**
     * Refreshes the total-count label and leaves selection mode if it is active.
     */
    private void refreshUI() {
        // Recounts only when the list size no longer matches the cached totals. A file whose type
        // is neither 0 nor 1 adds to neither counter, so in that case the sizes keep differing and
        // the count is redone on every call.
        if (fileList.size() != imgCount + videoCount) {
            imgCount = 0;
            videoCount = 0;
            for (GuideFile guideFile : fileList) {
                int type = guideFile.getType();
                if (type == 0) {
                    imgCount++;
                } else if (type == 1) {
                    videoCount++;
                }
            }
            countTv.setText(imgCount + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo) + "，" + videoCount + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video));

        } else if (fileList.size() == 0) {
            countTv.setText("0" + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo) + "，" + "0" + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video));
        }

        // The delete tasks set isCancelMode to true just before calling here, so this block always
        // returns the screen to normal mode after a delete.
        if (isCancelMode) {
            isCancelMode = false;
            albumTextView.setText(getResources().getString(R.string.select));
            albumTextView.setTextColor(getResources().getColor(R.color.black));
            albumTitle.setText(getResources().getString(R.string.local_album));
            selectIv.setImageResource(R.drawable.select_all00);
            shareIv.setImageResource(R.drawable.share00);
            delectIv.setImageResource(R.drawable.delect00);
            editLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置事件监听
     */
    private void setListener() {
        backClickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The header text toggles selection mode. Leaving it clears every row's selected flag so
        // that no stale selection survives into normal mode.
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancelMode) {
                    isCancelMode = false;
                    albumTextView.setText(getResources().getString(R.string.select));
                    albumTextView.setTextColor(getResources().getColor(R.color.black));
                    albumTitle.setText(getResources().getString(R.string.local_album));
                    selectIv.setImageResource(R.drawable.select_all00);
                    shareIv.setImageResource(R.drawable.share00);
                    delectIv.setImageResource(R.drawable.delect00);
                    editLayout.setVisibility(View.GONE);

                    // Header rows are cleared too. Their flag is ignored elsewhere, because every
                    // check skips headers.
                    for (AlbumDetailFile file : albumDetailFileList) {
                        file.setSelected(false);
                    }
                    mAlbumAdapter.notifyDataSetChanged();

                } else {
                    isCancelMode = true;
                    albumTextView.setText(getResources().getString(R.string.cancel));
                    albumTextView.setTextColor(getResources().getColor(R.color.mi_yellow));
                    albumTitle.setText(getResources().getString(R.string.select_project));
                    selectIv.setImageResource(R.drawable.select_all);
                    shareIv.setImageResource(R.drawable.share);
                    delectIv.setImageResource(R.drawable.delect);
                    editLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Select-all icon. Its branch follows isSelectAll, which changes only here, not the actual
        // selection state of the rows.
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectAll) {
                    selectIv.setImageResource(R.drawable.select_all);
                    // anySelected decides the share and delete icons below, and it is computed
                    // right after each row's flag is cleared.
                    boolean anySelected = false;
                    for (AlbumDetailFile file : albumDetailFileList) {


                        if (file.isHeader()) {

                            continue;
                        }

                        file.setSelected(false);

                        if (file.isSelected()) {
                            anySelected = true;
                            break;
                        }

                    }
                    mAlbumAdapter.notifyDataSetChanged();
                    isSelectAll = false;
                    albumTitle.setText(getResources().getString(R.string.album));

                    if (anySelected) {
                        shareIv.setImageResource(R.drawable.share);
                        shareIv.setClickable(true);
                        delectIv.setImageResource(R.drawable.delect);
                        delectIv.setClickable(true);
                    } else {
                        shareIv.setImageResource(R.drawable.share00);
                        shareIv.setClickable(false);
                        delectIv.setImageResource(R.drawable.delect00);
                        delectIv.setClickable(false);
                    }

                } else {
                    // Marks every file row as selected, skipping headers so they never count as
                    // content.
                    selectIv.setImageResource(R.drawable.select_mi);
                    //全选
                    for (AlbumDetailFile file : albumDetailFileList) {
                        if (file.isHeader()) {
                            continue;
                        }

                        file.setSelected(true);

                    }
                    mAlbumAdapter.notifyDataSetChanged();
                    isSelectAll = true;

                    // All files are now selected, so the title can use the cached totals from
                    // refreshUI. A zero count is left out of the title entirely.
                    String imgTitle = "";
                    String videoTitle = "";
                    if (imgCount != 0) {
                        imgTitle = imgCount + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo);
                    }
                    if (videoCount != 0) {
                        videoTitle = videoCount + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video);
                    }
                    albumTitle.setText(getResources().getString(R.string.selected) + imgTitle + videoTitle);


                    shareIv.setImageResource(R.drawable.share);
                    shareIv.setClickable(true);
                    delectIv.setImageResource(R.drawable.delect);
                    delectIv.setClickable(true);
                }

            }
        });

        // Share needs at least one selected file. Otherwise it shows a toast and returns before
        // the dialog opens.
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSelected()) {
                    shareIv.setImageResource(R.drawable.share_mi);
                } else {
                    OtherUtils.Companion.showToastShort(R.string.select_resource, mContext);
                    return;
                }

                // Each share target first checks that its app is installed. If it is, the dialog
                // closes and the matching share method runs; if not, a toast is shown and the
                // dialog stays open.
                shareDialog.show(new DialogShare.DialogNormalClickListener() {
                    @Override
                    public void onDialogNormalshareWXpyqBtnClick() {
                        if (AvailableUtils.isWeixinAvailable(mContext)) {
                            shareDialog.dismiss();
                            shareweipyq();
                        } else {
                            OtherUtils.Companion.showToastShort(R.string.install_wx, mContext);
                        }
                    }

                    @Override
                    public void onDialogNormalshareWXBtnClick() {
                        if (AvailableUtils.isWeixinAvailable(mContext)) {
                            shareDialog.dismiss();
                            shareWXpy();
                        } else {
                            OtherUtils.Companion.showToastShort(R.string.install_wx, mContext);
                        }
                    }

                    @Override
                    public void onDialogNormalshareQqBtnClick() {
                        if (AvailableUtils.isQQAvailable(mContext)) {
                            shareDialog.dismiss();
                            shareQQ();
                        } else {
                            OtherUtils.Companion.showToastShort(R.string.install_qq, mContext);
                        }
                    }

                    @Override
                    public void onDialogNormalshareMoreBtnClick() {
                        shareDialog.dismiss();
                        share();

                    }
                });

            }
        });

        // The registration state is re-read on each tap, so it reflects a login made since the
        // last refresh.
        delectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext());
                if (isSelected()) {
                    delectIv.setImageResource(R.drawable.delect_mi);
                } else {
                    OtherUtils.Companion.showToastShort(R.string.select_resource, mContext);
                    return;
                }

                // A registered user with a network connection gets the dialog that can also delete
                // server copies. Otherwise a plain confirmation leads to a local-only delete.
                if (registerState && NetWorkStateUtils.isNetworkConnected(mContext)) {
                    deleteYunSynch();
                } else {
                    delect();
                }

            }
        });

        // The adapter reports the row position and that row's selection state before the click.
        mAlbumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (DEBUG) {
                    Log.d(TAG, "position:" + position + "  isSelect:" + isSelect);
                }
                if (isCancelMode) {
                    // Flips the clicked row's flag. The counts below are then rebuilt from scratch
                    // by scanning the whole list.
                    albumDetailFileList.get(position).setSelected(!isSelect);
                    mAlbumAdapter.notifyDataSetChanged();

                    //判断当前选择文件类型
                    int imgCount = 0;
                    int videoCount = 0;
                    for (AlbumDetailFile file : albumDetailFileList) {
                        if (file.isSelected()) {
                            if (!file.isHeader()) {
                                int type = file.getGuideFile().getType();
                                if (type == 0) {
                                    imgCount++;
                                }
                                if (type == 1) {
                                    videoCount++;
                                }
                            }
                        }
                    }
                    if (isSelected()) {
                        shareIv.setImageResource(R.drawable.share);
                        shareIv.setClickable(true);
                        delectIv.setImageResource(R.drawable.delect);
                        delectIv.setClickable(true);

                        String imgTitle = "";
                        String videoTitle = "";
                        if (imgCount != 0) {
                            imgTitle = imgCount + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo);
                        }
                        if (videoCount != 0) {
                            videoTitle = videoCount + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video);
                        }
                        albumTitle.setText(getResources().getString(R.string.selected) + imgTitle + videoTitle);

                    } else {
                        shareIv.setImageResource(R.drawable.share00);
                        shareIv.setClickable(false);
                        delectIv.setImageResource(R.drawable.delect00);
                        delectIv.setClickable(false);
                        albumTitle.setText(getResources().getString(R.string.local_album));
                    }


                } else {
                    // Outside selection mode, a click opens the analysis screen and passes the
                    // file's name under the "ifr_name" extra.
                    GuideFile guideFile = albumDetailFileList.get(position).getGuideFile();
                    Intent intent = new Intent(mContext, AnalyzeActivity.class);
                    intent.putExtra("ifr_name", guideFile.getName());
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * True as soon as one non-header row is selected. Header rows never count, even if their flag
     * is set.
     */
    private boolean isSelected() {
        boolean anySelected = false;
        for (AlbumDetailFile file : albumDetailFileList) {
            if (file.isSelected()) {
                if (!file.isHeader()) {
                    anySelected = true;
                    break;
                }
            }
        }
        return anySelected;
    }

    /**
     * Shares through the ComponentName set below. Images go through file URIs, and the intent type
     * depends on how many files are selected.
     */
    private void shareweipyq() {
        ArrayList<Uri> uriList = new ArrayList<>();
        int type = 0;
        GuideFile guideFile = null;
        int imgCount = 0;
        int videoCount = 0;
        int selectAllCount = 0;
        // Collects the selected files. guideFile and type end up holding the last selected file in
        // list order, which is the oldest one since the list runs newest first.
        for (AlbumDetailFile file : albumDetailFileList) {
            if (file.isSelected()) {
                if (!file.isHeader()) {
                    guideFile = file.getGuideFile();
                    type = guideFile.getType();
                    selectAllCount++;

                    if (type == 0) {
                        imgCount++;
                    }
                    if (type == 1) {
                        videoCount++;
                    }

                    String guide_filename = SDCardUtils.Companion.getGuideFilePath(file.getGuideFile(), 0, mContext);
                    File imgFile = new File(guide_filename);

                    if (imgFile.exists()) {
                        Uri uri = Uri.fromFile(imgFile);
                        uriList.add(uri);
                    }

                }
            }
        }

        // Mixed selections are rejected. For example, two photos and one video give selectAllCount
        // 3, imgCount 2 and videoCount 1, so neither count equals the total and a toast is shown.
        if (imgCount != selectAllCount && videoCount != selectAllCount) {
            OtherUtils.Companion.showToastShort(R.string.select_image_or_video, mContext);
            return;
        } else {

            /**
             * 发送单个视频
             */
            if (videoCount == 1) {

                // Exactly one video: because of the check above it is the only selected file, so
                // guideFile is that video.
                String guide_filename = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, mContext);
                File videoFile = new File(guide_filename);
                if (videoFile.exists()) {
                    Uri uri = Uri.fromFile(videoFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    //这里如果设置了ComponentName的话就可以直接跳转到微信
                    ComponentName componentName =
                            new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    //最后设置ComponentName对象
                    intent.setComponent(componentName);
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_video)));

                }
            } else if (imgCount == 1) {

                // Exactly one image, sent as a single stream with an image MIME type.
                String guide_filename = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, mContext);
                File imgFile = new File(guide_filename);
                if (imgFile.exists()) {
                    Uri uri = Uri.fromFile(imgFile);
                    Intent intent = new Intent();
                    //这里如果设置了ComponentName的话就可以直接跳转到微信
                    ComponentName componentName =
                            new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                    //最后设置ComponentName对象
                    intent.setComponent(componentName);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)));

                }
            } else {
                // Several files of one type. Files that do not exist on disk were already left out
                // of uriList.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If the installed app's version code is below 1380, the list goes as
                // ACTION_SEND_MULTIPLE with a parcelable list extra. Otherwise it goes as
                // ACTION_SEND.
                if (AvailableUtils.getVersionCode(mContext, "com.tencent.mm") < 1380) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uriList);


                }
                // All selected files share one type, so the last file's type stands for all of
                // them.
                if (type == 0) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }

                //这里如果设置了ComponentName的话就可以直接跳转到微信
                ComponentName componentName =
                        new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                //最后设置ComponentName对象
                intent.setComponent(componentName);
                startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)));

            }
        }
    }

    /**
     * Same selection checks as shareweipyq, but it targets a different activity of the app and
     * turns paths into content URIs through ImageUtils.
     */
    private void shareWXpy() {
        ArrayList<Uri> uriList = new ArrayList<>();
        int type = 0;
        GuideFile guideFile = null;
        int imgCount = 0;
        int videoCount = 0;
        int selectAllCount = 0;
        for (AlbumDetailFile file : albumDetailFileList) {
            if (file.isSelected()) {
                if (!file.isHeader()) {
                    guideFile = file.getGuideFile();
                    type = guideFile.getType();
                    selectAllCount++;

                    if (type == 0) {
                        imgCount++;
                    }
                    if (type == 1) {
                        videoCount++;
                    }

                    String guide_filename = SDCardUtils.Companion.getGuideFilePath(file.getGuideFile(), 0, mContext);
                    File imgFile = new File(guide_filename);

                    if (imgFile.exists()) {
                        // Each existing file becomes a media content URI, not a file URI.
                        uriList.add(ImageUtils.Companion.getImageContentUri(mContext, imgFile));
                    }

                }
            }
        }

        if (imgCount != selectAllCount && videoCount != selectAllCount) {
            OtherUtils.Companion.showToastShort(R.string.select_image_or_video, mContext);
            return;
        } else {

            /**
             * 发送单个视频
             */
            if (videoCount == 1) {

                // One video is sent as a single ACTION_SEND with a file URI. Every other case,
                // including a single image, goes through the multiple-send branch.
                String guide_filename = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, mContext);
                File videoFile = new File(guide_filename);
                if (videoFile.exists()) {
                    Uri uri = Uri.fromFile(videoFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    //这里如果设置了ComponentName的话就可以直接跳转到微信
                    ComponentName componentName =
                            new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                    //最后设置ComponentName对象
                    intent.setComponent(componentName);
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)));

                }
            } else {
                // Sends the whole uriList as ACTION_SEND_MULTIPLE to the fixed component, with the
                // MIME type taken from the shared file type.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                //这里如果设置了ComponentName的话就可以直接跳转到微信
                ComponentName componentName =
                        new ComponentName("com.tencent.mm",
                                "com.tencent.mm.ui.tools.ShareImgUI");
                //最后设置ComponentName对象
                intent.setComponent(componentName);
                if (type == 0) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
                startActivity(Intent.createChooser(intent, "\u5f00\u59cb\u5206\u4eab"));

            }
        }
    }

    /**
     * Mirrors shareWXpy, but the ComponentName points at the other app's JumpActivity.
     */
    private void shareQQ() {
        ArrayList<Uri> uriList = new ArrayList<>();
        int type = 0;
        GuideFile guideFile = null;
        int imgCount = 0;
        int videoCount = 0;
        int selectAllCount = 0;
        for (AlbumDetailFile file : albumDetailFileList) {
            if (file.isSelected()) {
                if (!file.isHeader()) {
                    guideFile = file.getGuideFile();
                    type = guideFile.getType();
                    selectAllCount++;

                    if (type == 0) {
                        imgCount++;
                    }
                    if (type == 1) {
                        videoCount++;
                    }

                    String guide_filename = SDCardUtils.Companion.getGuideFilePath(file.getGuideFile(), 0, mContext);
                    File imgFile = new File(guide_filename);

                    if (imgFile.exists()) {
                        uriList.add(ImageUtils.Companion.getImageContentUri(mContext, imgFile));
                    }

                }
            }
        }

        if (imgCount != selectAllCount && videoCount != selectAllCount) {
            OtherUtils.Companion.showToastShort(R.string.select_image_or_video, mContext);
            return;
        } else {

            /**
             * 发送单个视频
             */
            if (videoCount == 1) {

                String guide_filename = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, mContext);
                File videoFile = new File(guide_filename);
                if (videoFile.exists()) {
                    Uri uri = Uri.fromFile(videoFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("video/*");
                    //这里如果设置了ComponentName的话就可以直接跳转到QQ
                    ComponentName componentName =
                            new ComponentName("com.tencent.mobileqq",
                                    "com.tencent.mobileqq.activity.JumpActivity");
                    //最后设置ComponentName对象
                    intent.setComponent(componentName);
                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_picture)));

                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                //这里如果设置了ComponentName的话就可以直接跳转到QQ
                ComponentName componentName =
                        new ComponentName("com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                //最后设置ComponentName对象
                intent.setComponent(componentName);
                if (type == 0) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }
                startActivity(Intent.createChooser(intent, "\u5f00\u59cb\u5206\u4eab"));

            }
        }
    }

    /**
     * General share with no fixed component, so the chooser lists every app that accepts the
     * intent. It uses the same mixed-type check as the other share methods.
     */
    private void share() {
        ArrayList<Uri> uriList = new ArrayList<>();
        int type = 0;
        GuideFile guideFile = null;
        int imgCount = 0;
        int videoCount = 0;
        int selectAllCount = 0;
        for (AlbumDetailFile file : albumDetailFileList) {
            if (file.isSelected()) {
                if (!file.isHeader()) {
                    guideFile = file.getGuideFile();
                    type = guideFile.getType();
                    selectAllCount++;

                    if (type == 0) {
                        imgCount++;
                    }
                    if (type == 1) {
                        videoCount++;
                    }

                    String guide_filename = SDCardUtils.Companion.getGuideFilePath(file.getGuideFile(), 0, mContext);
                    File imgFile = new File(guide_filename);

                    if (imgFile.exists()) {
                        uriList.add(ImageUtils.Companion.getImageContentUri(mContext, imgFile));
                    }

                }
            }
        }

        if (imgCount != selectAllCount && videoCount != selectAllCount) {
            OtherUtils.Companion.showToastShort(R.string.select_image_or_video, mContext);
            return;
        } else {

            /**
             * 发送单个视频
             */
            if (videoCount == 1) {

                String guide_filename = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, mContext);
                File videoFile = new File(guide_filename);
                if (videoFile.exists()) {
                    Uri uri = Uri.fromFile(videoFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // setFlags replaces any existing flags with NEW_TASK. addFlags then adds read
                    // permission for the receiving app.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    intent.setType("video/*");

                    startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_to)));

                }
            } else {
                // Several files, or a single image, go as ACTION_SEND_MULTIPLE. The grant flags
                // give the chosen app temporary access to the content URIs.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                //给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                if (type == 0) {
                    intent.setType("image/*");
                } else {
                    intent.setType("video/*");
                }

                startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_to)));

            }
        }
    }

    /**
     * 删除
     */
    private void delect() {
        // Local-only delete, used when the user is not registered or has no network. OK starts
        // DeleteFileTask; cancel only closes the dialog.
        delectDialog.show(new DialogAbandonChange.DialogNormalClickListener() {
            @Override
            public void onDialogNormalOkBtnClick() {

                delectDialog.dismiss();
                delectIv.setImageResource(R.drawable.delect);
                deletefile();
            }

            @Override
            public void onDialogNormalCancelBtnClick() {

            }
        });

    }

    /**
     * 勾选删除云同步照片
     */
    private void deleteYunSynch() {
        // Builds the dialog whose checkbox decides whether server copies are deleted too. onClick
        // handles its buttons.
        showDeleteYunSynchDiag();

    }

    /**
     * 只删除本地的照片
     */
    private void deletefile() {
        // A new task instance is needed each time, because an AsyncTask can run only once.
        new DeleteFileTask().execute();
    }

    /**
     * 始终删除服务器上和本地的照片
     */
    private void deletelocalAndyunfile() {
        // Deletes the selected files locally and also sends each file's hash to the server's
        // delete endpoint.
        new DeleteLocalAndyunfileTask().execute();


    }

    /**
     * Reloads the album in three steps: optional database sync, then a query and conversion into
     * rows, then a UI update on the main thread.
     */
    private class RefreshFileTask extends AsyncTask<String, Integer, Boolean> {
        // built in the background, handed to the adapter's list in onPostExecute
        private List<AlbumDetailFile> list;

        @Override
        protected void onPreExecute() {
            // These counts are read on the UI thread before the background work starts. A mismatch
            // means the database and the files on storage have drifted apart.
            int dataBaseSize = GuideFileHelper.getInstance().getAllAscByTime().size();
            int localFileCount = DataUtils.getLocalFileCount(mContext);
            if (DEBUG) {
                Log.d(TAG, "dataBaseSize=" + dataBaseSize);
                Log.d(TAG, "localFileCount=" + localFileCount);
            }
            isNeedSync = dataBaseSize != localFileCount;
            if (isNeedSync) {
                // The progress dialog is only created here. onPostExecute cancels it only if it is
                // showing.
                refreshDialogCircleProgress = new DialogCircleProgress(mContext, mContext.getString(R.string.refresh_tip));
            }
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            if (isNeedSync) {
                // Sync runs before the query, so the rows read next reflect the files actually on
                // storage.
                DataUtils.syncDataBaseOnLocal(AlbumActivity.this);
            }
            // fileList is assigned here on the worker thread. The UI thread reads it only in
            // onPostExecute, after this method returns.
            fileList = GuideFileHelper.getInstance().getAllDescByTime();

            //清除fileList中的重复文件
            for (int i = 0; i < fileList.size() - 1; i++) {
                // For every pair with an equal shot time, the later entry's database row is
                // deleted. Those entries are still in fileList for this pass, and the deletion
                // takes effect at the next query.
                for (int j = fileList.size() - 1; j > i; j--) {
                    if (fileList.get(j).getShottime().equals(fileList.get(i).getShottime())) {
                        GuideFileHelper.getInstance().deleteFile(fileList.get(j));
                    }
                }
            }

            if (fileList != null) {
                list = convertFile2AlbumDetailFile();

                registerState = SharePreferenceUtil.getRegisterState(MainApp.getContext());
                // The upload service starts only for a registered user, when no OSSService.inst
                // exists, over Wi-Fi, and with the album switch on in settings.
                if (registerState && OSSService.inst == null && NetWorkStateUtils.isWifiConnected(MainApp.getContext()) && AppSettingsManager.Companion.getAlbummarkSwitch(MainApp.getContext())) {
                    Intent serviceIntent = new Intent(MainApp.getContext(), OSSService.class);
                    MainApp.getContext().startService(serviceIntent); //开启服务

                }

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the background step built no list, the adapter keeps its previous contents.
            if (list != null) {
                albumDetailFileList.clear();
                albumDetailFileList.addAll(list);
            }
            refreshUI();
            // The share and delete icons are enabled only when a selection is still present after
            // the reload.
            if (isSelected()) {
                shareIv.setImageResource(R.drawable.share);
                shareIv.setClickable(true);
                delectIv.setImageResource(R.drawable.delect);
                delectIv.setClickable(true);
            } else {
                shareIv.setImageResource(R.drawable.share00);
                shareIv.setClickable(false);
                delectIv.setImageResource(R.drawable.delect00);
                delectIv.setClickable(false);
            }

            mAlbumAdapter.notifyDataSetChanged();
            // Closes the refresh progress dialog only if it is both created and showing. When no
            // sync was needed it is null.
            if (refreshDialogCircleProgress != null && refreshDialogCircleProgress.isShowing()) {
                refreshDialogCircleProgress.cancel();
            }

        }
    }


    /**
     * Deletes the selected files locally: the media file, its palette raw file and its database
     * row. It also removes a day header once its last file is gone.
     */
    private class DeleteFileTask extends AsyncTask<String, Integer, Boolean> {
        // files are taken out of this copy in the background, which the adapter's list takes in onPostExecute
        private final List<AlbumDetailFile> list = new ArrayList<>(albumDetailFileList);

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog only if it is not already up, so overlapping deletes do
            // not stack dialogs.
            if (delectFileDp != null && !delectFileDp.isShowing()) {
                delectFileDp.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            // Walks backwards, so removing the row at i never shifts rows that are still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                AlbumDetailFile albumDetailFile = list.get(i);
                if (list.size() == 0) {
                    break;
                }
                if (albumDetailFile.isSelected()) {
                    GuideFile guideFile = albumDetailFile.getGuideFile();
                    // Deletes the media file itself first. The palette file and the database row
                    // follow.
                    SDCardUtils.Companion.deleteFile(guideFile, mContext);

                    if (guideFile.getType() == 0) {
                        // The palette name is "IMG" or "VID" plus the file name. For example, a
                        // photo named x gives IMGx and the file IMGx.raw.
                        fileName = String.format("IMG%s", guideFile.getName());
                    } else if (guideFile.getType() == 1) {
                        fileName = String.format("VID%s", guideFile.getName());
                    }

                    //删除对应的调色板raw文件
                    palettePath = SDCardUtils.Companion.getCustomPalettePath(Constants.STORAGE_TYPE_INNER_SD, mContext) + fileName + ".raw";
                    // The palette file lives in the custom palette folder on inner storage. It is
                    // deleted only if it exists.
                    File paletteFile = new File(palettePath);
                    if (paletteFile.exists()) {
                        paletteFile.delete();
                    }


                    // Removing the database row keeps the next query and refreshUI from listing
                    // the deleted file again.
                    GuideFileHelper.getInstance().deleteFile(guideFile);
                    // True when this file is the only one under its header: the previous row is a
                    // header, and the next row is either the end of the list or another header.
                    if (i > 0 && list.get(i - 1).isHeader() && (i + 1 == list.size() || list.get(i + 1).isHeader())) {
                        long shotTime = guideFile.getShottime();
                        String curDate = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", shotTime).substring(0, 8);

                        // Example with [H1, A, H2, B] and B selected at i = 3: i becomes 2 and H2
                        // is removed, then remove(2) takes B, leaving [H1, A]. The loop then
                        // continues at A.
                        if (list.get(i - 1).getDate().equals(curDate)) {
                            // 删除日期标题后，当前文件前移一位
                            i--;
                            list.remove(i);
                        }

                    }
                    // Removes the file row. If the header was dropped first, i was lowered, so
                    // this index still points at the file.
                    list.remove(i);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Hands the trimmed copy to the adapter's list on the UI thread and clears every
            // selection flag.
            albumDetailFileList.clear();
            albumDetailFileList.addAll(list);
            // Setting this before refreshUI makes refreshUI restore the normal title, icons and
            // hidden edit bar.
            isCancelMode = true;
            for (AlbumDetailFile file : albumDetailFileList) {
                file.setSelected(false);
            }
            // Re-queries the database so that refreshUI sees a size that differs from the cached
            // totals and recounts.
            fileList = GuideFileHelper.getInstance().getAllDescByTime();
            mAlbumAdapter.notifyDataSetChanged();
            if (delectFileDp != null && delectFileDp.isShowing()) {
                delectFileDp.cancel();
            }
            refreshUI();
        }
    }

    /**
     * Same local deletion and header trimming as DeleteFileTask. It also posts each deleted file's
     * MD5 hash with the login token to the server.
     */
    private class DeleteLocalAndyunfileTask extends AsyncTask<String, Integer, Boolean> {
        // files are taken out of this copy in the background, which the adapter's list takes in onPostExecute
        private final List<AlbumDetailFile> list = new ArrayList<>(albumDetailFileList);

        @Override
        protected void onPreExecute() {
            // The token is read on the UI thread before the background loop. Every delete request
            // in that loop uses it.
            LoginToken = SharePreferenceUtil.getToken(MainApp.getContext());
            if (delectFileDp != null && !delectFileDp.isShowing()) {
                delectFileDp.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            // Iterates backwards for the same reason as DeleteFileTask, since rows are removed
            // during the walk.
            for (int i = list.size() - 1; i >= 0; i--) {
                AlbumDetailFile albumDetailFile = list.get(i);
                if (list.size() == 0) {
                    break;
                }
                if (albumDetailFile.isSelected()) {
                    GuideFile guideFile = albumDetailFile.getGuideFile();
                    SDCardUtils.Companion.deleteFile(guideFile, mContext);

                    if (guideFile.getType() == 0) {
                        fileName = String.format("IMG%s", guideFile.getName());
                    } else if (guideFile.getType() == 1) {
                        fileName = String.format("VID%s", guideFile.getName());
                    }

                    //删除对应的调色板raw文件
                    palettePath = SDCardUtils.Companion.getCustomPalettePath(Constants.STORAGE_TYPE_INNER_SD, mContext) + fileName + ".raw";
                    File paletteFile = new File(palettePath);
                    if (paletteFile.exists()) {
                        paletteFile.delete();
                    }

                    GuideFileHelper.getInstance().deleteFile(guideFile);

                    // The server identifies a file by the MD5 of its "IMG"- or "VID"-prefixed
                    // name, the same name used for the palette file.
                    MD5 = MD5Utils.md5(fileName);
                    if (MD5 != null) {
                        try {
                            // A synchronous POST made on this worker thread. It runs after the
                            // local file and database row are already gone, whatever the server
                            // replies.
                            OkHttpUtils
                                    .post()
                                    .url(Constants.SERVER_URL + "/v1/gallery/deletefile")
                                    .addParams("token", LoginToken)
                                    .addParams("hash", MD5)
                                    .build()
                                    .execute();
                        } catch (IOException e) {
                            // A failed request is only logged. The loop goes on with the remaining
                            // files, so the local deletions are not undone.
                            e.printStackTrace();
                        }
                    }

                    // Drops a day header once its last file is removed, with the same index
                    // handling as DeleteFileTask.
                    if (i > 0 && list.get(i - 1).isHeader() && (i + 1 == list.size() || list.get(i + 1).isHeader())) {
                        long shotTime = guideFile.getShottime();
                        String curDate = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", shotTime).substring(0, 8);

                        if (list.get(i - 1).getDate().equals(curDate)) {
                            // 删除日期标题后，当前文件前移一位
                            i--;
                            list.remove(i);
                        }

                    }
                    list.remove(i);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Unlike DeleteFileTask, this does not set isCancelMode. refreshUI leaves selection
            // mode only if the user was already in it.
            albumDetailFileList.clear();
            albumDetailFileList.addAll(list);
            for (AlbumDetailFile file : albumDetailFileList) {
                file.setSelected(false);
            }
            fileList = GuideFileHelper.getInstance().getAllDescByTime();
            mAlbumAdapter.notifyDataSetChanged();
            if (delectFileDp != null && delectFileDp.isShowing()) {
                delectFileDp.cancel();
            }
            refreshUI();

        }
    }

    /**
     * Scratch values shared by both delete tasks. They are overwritten for every deleted file.
     */
    private String fileName;
    private String MD5;
    private String LoginToken;
    private String palettePath;

    /**
     * 勾选删除云同步照片
     */
    private void showDeleteYunSynchDiag() {

        // A fresh dialog is built on every call, and its buttons report to this activity's
        // onClick.
        dialog = new Dialog(this, R.style.My_Theme_Dialog_Alert);
        //填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_yun_synch_delete_layout, null);
        //初始化控件
        View cancle_button = view.findViewById(R.id.dialog_cancle_button);
        // Both buttons use this activity as their click listener, which is why onClick switches on
        // their ids.
        cancle_button.setOnClickListener(this);
        View delete_button = view.findViewById(R.id.delete_ok_button);
        delete_button.setOnClickListener(this);
        checkBox = view.findViewById(R.id.checkbox);


        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // If the dialog has no window, it is never sized or shown. The dialog and checkBox fields
        // are still replaced by this call's instances.
        if (null == dialogWindow) {
            return;
        }

        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the dialog width from a dimension resource and centers it, whatever size the
        // layout asks for.
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dialog_width);

        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly. The event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
