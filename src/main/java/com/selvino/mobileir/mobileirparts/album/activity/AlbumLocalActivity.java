/*
 * Shows the stored photos and videos in a four-column grid grouped by shooting day, with a count
 * line above it. Each onResume starts a RefreshFileTask. On the main thread the task compares the
 * database row count with the local file count. On a worker thread it loads all files newest first
 * and turns them into day headers and file rows. Back on the main thread it swaps those rows into
 * the list shared with the adapter and recounts the media. Tapping a row opens AnalyzeActivity for
 * that file.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.adapter.AlbumAdapter;
import com.selvino.mobileir.mobileirparts.album.bean.AlbumDetailFile;
import com.selvino.mobileir.mobileirparts.album.view.MarginDecoration;
import com.selvino.mobileir.mobileirparts.analyser.activity.AnalyzeActivity;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.dbhelper.GuideFileHelper;
import com.selvino.mobileir.mobileirparts.dialog.DialogCircleProgress;
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity;
import com.selvino.mobileir.mobileirparts.utils.DataUtils;
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 相册页面
 */
public class AlbumLocalActivity extends BaseActivity {
    private String TAG = AlbumLocalActivity.class.getSimpleName();
    private boolean DEBUG = true;

    private TextView countTv;
    private ImageView cancelClickImageView;
    private TextView albumTitle;

    private Context mContext;
    private List<GuideFile> fileList;
    /**
     * Cached counts from the last recount; refreshUI compares their sum with the list size to
     * decide whether to recount.
     */
    private int imgCount, videoCount;

    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private AlbumAdapter mAlbumAdapter;

    /**
     * The same list object is handed to AlbumAdapter in init and later refilled in place, never
     * replaced, so the adapter keeps reading the current rows.
     */
    private List<AlbumDetailFile> albumDetailFileList = new ArrayList<>();

    //图片视频刷新转圈
    private DialogCircleProgress refreshDialogCircleProgress;
    //图片视频刷新标记
    private boolean isNeedSync;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_local);
        // black color for bottom navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        // Notch screens keep the status bar, others hide it
        if (judgeNotchUtils.hasNotchScreen(this)) {
            // Set status bar color and style
            changeStatusBarTextImgColor(true);

            View decorView = getWindow().getDecorView();
            decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Init status bar once after the first layout
                    initStatusBar();
                    getWindow().getDecorView().removeOnLayoutChangeListener(this);
                }
            });

        } else {
            hideStatusBar();
        }

        mContext = this;
        initViews();
        init();
    }

    private void initViews() {
        cancelClickImageView = findViewById(R.id.album_cancel);
        countTv = findViewById(R.id.count_tv);
        albumTitle = findViewById(R.id.album_title);

        //Recyclerview
        mRecyclerView = findViewById(R.id.album_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(this, 4);
        //内容的边框
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new MarginDecoration(this));

    }

    private void init() {
        mAlbumAdapter = new AlbumAdapter(this, mRecyclerView, albumDetailFileList);
        mRecyclerView.setAdapter(mAlbumAdapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A day header takes the whole span count so it sits alone on its row, while each
                // file cell takes one of the four columns.
                return mAlbumAdapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        setListener();
    }


    @Override
    protected void onResume() {
        // Runs on every resume, so returning from AnalyzeActivity or another screen reloads the
        // grid from the database.
        new RefreshFileTask().execute();
        super.onResume();
    }

    //List<GuideFile>==>List<AlbumDetailFile>
    private List<AlbumDetailFile> convertFile2AlbumDetailFile() {
        String date;
        String lastDate = "";
        List<AlbumDetailFile> list = new ArrayList<>();
        // fileList comes newest first, so same-day files are adjacent and each day gets one
        // header; days A, A, B give header A, file, file, header B, file.
        for (GuideFile guideFile : fileList) {
            long shotTime = guideFile.getShottime();
            date = GuideDateUtils.Companion.guideFormatDate("yyyyMMdd_HHmmss", shotTime);
            // The pattern puts the eight-digit yyyyMMdd part first, so the first eight characters
            // keep the day and drop the _HHmmss time.
            date = date.substring(0, 8);
            // lastDate starts empty, which no eight-character day equals, so the first file always
            // opens with a header.
            if (!StringUtils.Companion.equals(lastDate, date)) {
                //添加HEADER
                lastDate = date;
                AlbumDetailFile mAlbumDetailFile = new AlbumDetailFile(null, lastDate, true, false);
                list.add(mAlbumDetailFile);
            }
            //添加文件项
            AlbumDetailFile mAlbumDetailFile = new AlbumDetailFile(guideFile, null, false, false);
            list.add(mAlbumDetailFile);
        }
        return list;
    }

    private void refreshUI() {
        // Recounts only when the size differs from the cached total; types other than 0 or 1 count
        // toward neither. Example: 3 images and 2 videos against cached 0 and 0 give 5 versus 0,
        // so the loop sets 3 and 2.
        if (fileList.size() != imgCount + videoCount) {
            //计数重置
            imgCount = 0;
            videoCount = 0;
            for (GuideFile f : fileList) {
                int type = f.getType();
                if (type == 0) {
                    imgCount++;
                } else if (type == 1) {
                    videoCount++;
                }
            }
            countTv.setText(imgCount + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo) + "，" + videoCount + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video));
        } else if (fileList.size() == 0) {
            countTv.setText("0" + getResources().getString(R.string.photo_unit) + getResources().getString(R.string.photo) + "，0" + getResources().getString(R.string.video_unit) + getResources().getString(R.string.video));
        }
    }

    private void setListener() {
        cancelClickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the live video screen with account_conflict set to false, then finishes
                // this activity so it leaves the back stack.
                Intent intent = new Intent(mContext, RealTimeVideoActivity.class);
                intent.putExtra("account_conflict", false);
                startActivity(intent);
                finish();
            }
        });

        mAlbumAdapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, boolean isSelect) {
                if (DEBUG) {
                    Log.d(TAG, "position:" + position + "  isSelect:" + isSelect);
                }
                // position indexes albumDetailFileList, the same list the adapter shows; the
                // file's name goes to AnalyzeActivity under the ifr_name extra.
                GuideFile guideFile = albumDetailFileList.get(position).getGuideFile();
                Intent analysisIntent = new Intent(mContext, AnalyzeActivity.class);
                analysisIntent.putExtra("ifr_name", guideFile.getName());
                startActivity(analysisIntent);
            }

        });
    }

    private class RefreshFileTask extends AsyncTask<String, Integer, Boolean> {
        // built in the background, handed to the adapter's list in onPostExecute
        private List<AlbumDetailFile> list;

        @Override
        protected void onPreExecute() {
            int dataBaseSize = GuideFileHelper.getInstance().getAllAscByTime().size();
            int localFileCount = DataUtils.getLocalFileCount(mContext);
            if (DEBUG) Log.d(TAG, "dataBaseSize=" + dataBaseSize);
            if (DEBUG) Log.d(TAG, "localFileCount=" + localFileCount);
            // The dialog is shown only when the two counts differ; isNeedSync is read nowhere else
            // in this class.
            isNeedSync = dataBaseSize != localFileCount;
            //only show if need sync
            if (isNeedSync) {
                refreshDialogCircleProgress = new DialogCircleProgress(mContext, mContext.getString(R.string.refresh_tip));
                refreshDialogCircleProgress.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Writes the shared fileList field from the worker thread; refreshUI reads it later in
            // onPostExecute.
            fileList = GuideFileHelper.getInstance().getAllDescByTime();
            // When the query returns null, list stays null and onPostExecute keeps the previous
            // rows.
            if (fileList != null) {
                list = convertFile2AlbumDetailFile();
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (list != null) {
                // Clears and refills in place rather than assigning, so the adapter built in init
                // still holds the same list.
                albumDetailFileList.clear();
                albumDetailFileList.addAll(list);
            }
            refreshUI();
            // Runs on the main thread, where the list takes the new rows, so the adapter sees them
            // here.
            mAlbumAdapter.notifyDataSetChanged();
            // The field stays null when no sync was needed, and an earlier dialog may already be
            // closed, hence both checks.
            if (refreshDialogCircleProgress != null && refreshDialogCircleProgress.isShowing()) {
                refreshDialogCircleProgress.cancel();
            }
        }
    }
}
