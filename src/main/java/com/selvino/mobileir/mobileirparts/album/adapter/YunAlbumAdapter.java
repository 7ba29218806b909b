/*
 * Shows cloud album entries in a RecyclerView as date headers and square thumbnails that Glide
 * fetches from the server. Each thumbnail URL is built from the file's md5 and extension plus a
 * processing query that differs for images and videos. A content row overlays a video badge, a
 * selection mark and a download-state indicator on the thumbnail. The constructor attaches a
 * scroll listener that pauses Universal Image Loader during scrolling and resumes it when idle.
 * View types come from each entry's header flag, exactly as getItemViewType and isHeader report
 * them.
 */
package com.selvino.mobileir.mobileirparts.album.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.bean.YunAlbumDetailFile;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;

import java.util.List;

public class YunAlbumAdapter extends RecyclerView.Adapter<YunAlbumHolder> {
    private String TAG = "YunAlbumAdapter";

    private Context context;
    private List<YunAlbumDetailFile> yunAlbumDetailFileList;

    private ImageLoader imageLoader;


    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_HEADER =1;

    private RecyclerView mRecyclerView;
    private OnPauseScrollListener mOnPauseScrollListener;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Rebuilt on every content bind, so it only holds the URL of the most recently bound
     * thumbnail.
     */
    private String url;
    /**
     * A query suffix for image files that asks the server for a thumbnail resized to 200 px high
     * rather than the full file.
     */
    private String mthumbJPG = "?x-oss-process=image/resize,h_200";
    /**
     * A query suffix for video files that asks the server for a 200 x 200 jpg snapshot frame
     * instead of the video.
     */
    private String mthumbMp4 = "?x-oss-process=video/snapshot,t_1000,f_jpg,w_200,h_200,m_fast";


    /**
     * Stores the list by reference and registers the pause/resume scroll listener on the given
     * RecyclerView. Cells are a quarter of the screen width and square, as in the local album.
     */
    public YunAlbumAdapter(Context context, RecyclerView mRecyclerView, List<YunAlbumDetailFile> yunAlbumDetailFileList){
        Log.e(TAG,"YunAlbumAdapter");
        this.context  = context;
        imageLoader = ImageLoader.getInstance();

        mOnPauseScrollListener = new YunAlbumAdapter.OnPauseScrollListener(imageLoader,null);
        this.yunAlbumDetailFileList = yunAlbumDetailFileList;
        this.mRecyclerView = mRecyclerView;
        this.mRecyclerView.addOnScrollListener(mOnPauseScrollListener);

        int width = ScreenUtils.Companion.getScreenWidth(context) / 4;
        frameLayoutParams = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
    }



    public interface OnItemClickListener {
        void onItemClick(int position, View view, boolean isChecked);

    }

    /**
     * Both branches assign the holder, so the returned value is never null.
     */
    public YunAlbumHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
        YunAlbumHolder yunAlbumHolder = null;

        if(viewType  == VIEW_TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_header,null,false);

            yunAlbumHolder = new YunAlbumHolder(view,VIEW_TYPE_HEADER);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yun_album_item_content,parent,false);
            yunAlbumHolder = new YunAlbumHolder(view,VIEW_TYPE_CONTENT);
        }
        return  yunAlbumHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull YunAlbumHolder yunAlbumHolder, final int position) {
        YunAlbumDetailFile yunAlbumDetailFile = yunAlbumDetailFileList.get(position);
        final boolean isSelected = yunAlbumDetailFile.isSelected();
        // The download state is read once per bind and drives the indicator and alpha set further
        // down.
        int downloadState = yunAlbumDetailFile.getDownloadState();
        GuideFile guideFile = yunAlbumDetailFile.getGuideFile();


        if(getItemViewType(position) == VIEW_TYPE_CONTENT){
            Log.e(TAG,"VIEW_TYPE_CONTENT:"+VIEW_TYPE_CONTENT);
            yunAlbumHolder.contentIv.setLayoutParams(frameLayoutParams);

            // The URL is SERVER_URL, a slash, the md5, a dot, the extension and the suffix. For
            // example, md5 "abc" with extension "mp4" gives "<server>/abc.mp4" followed by the
            // video snapshot query. Video thumbnails use a disk cache strategy of ALL.
            if(guideFile.getType() == 1) {
                yunAlbumHolder.videoIv.setVisibility(View.VISIBLE);

                url  = String.format("%s%s.%s%s",Constants.SERVER_URL + "/",
                        guideFile.getMd5(),guideFile.getFile_ext(),mthumbMp4);
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(yunAlbumHolder.contentIv);

            }else{
                // Image thumbnails use the resize query and DiskCacheStrategy.NONE, so Glide keeps
                // no disk copy of them.
                yunAlbumHolder.videoIv.setVisibility(View.GONE);

                url  = String.format("%s%s.%s%s",Constants.SERVER_URL + "/",
                        guideFile.getMd5(),guideFile.getFile_ext(),mthumbJPG);
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(yunAlbumHolder.contentIv);
            }

            // The download-state block below sets the alpha again, so its value is the one that
            // finally shows. This block still decides whether the check mark is visible.
            if(isSelected){
                yunAlbumHolder.frameLayout.setAlpha(0.7f);
                yunAlbumHolder.chooseIv.setVisibility(View.VISIBLE);
            }else{
                yunAlbumHolder.frameLayout.setAlpha(1.0f);
                yunAlbumHolder.chooseIv.setVisibility(View.GONE);
            }

            // download state of the file: 1, 2 and 3 dim the item and show their own indicator
            if(downloadState == 1){
                // State 1 shows the pic_cloud_finish icon and hides the progress view.
                yunAlbumHolder.frameLayout.setAlpha(0.7f);
                yunAlbumHolder.downloadIv.setImageResource(R.drawable.pic_cloud_finish);
                yunAlbumHolder.downloadIv.setVisibility(View.VISIBLE);
                yunAlbumHolder.downloadProgressIv.setVisibility(View.GONE);
            }else if(downloadState == 2){
                // State 2 hides the icon and shows the progress view instead.
                yunAlbumHolder.frameLayout.setAlpha(0.7f);
                yunAlbumHolder.downloadIv.setVisibility(View.GONE);
                yunAlbumHolder.downloadProgressIv.setVisibility(View.VISIBLE);
            }else if(downloadState == 3){
                yunAlbumHolder.frameLayout.setAlpha(0.7f);
                // State 3 reuses the same icon view with the bar2_dot_h drawable. The drawable is
                // set on each bind because the holder may have shown another state before.
                yunAlbumHolder.downloadIv.setImageResource(R.drawable.bar2_dot_h);
                yunAlbumHolder.downloadIv.setVisibility(View.VISIBLE);
                yunAlbumHolder.downloadProgressIv.setVisibility(View.GONE);

            }else{
                // Any other state, including 0, restores full opacity and hides both indicators.
                yunAlbumHolder.frameLayout.setAlpha(1.0f);
                yunAlbumHolder.downloadIv.setVisibility(View.GONE);
                yunAlbumHolder.downloadProgressIv.setVisibility(View.GONE);
            }
        }

        // A header row shows the entry's date formatted through StringUtils and logs the raw
        // value.
        if(getItemViewType(position) == VIEW_TYPE_HEADER){
            yunAlbumHolder.header.setText(StringUtils.Companion.dateString(yunAlbumDetailFile.getDate()));
            Log.e("date","yunAlbumDetailFile.getDate():"+yunAlbumDetailFile.getDate());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Logs on every call, and this runs at least twice per bound row because onBindViewHolder
        // calls it too.
        Log.e(TAG,"getItemViewType");
        YunAlbumDetailFile yunAlbumDetailFile = yunAlbumDetailFileList.get(position);
        if(yunAlbumDetailFile.isHeader()){
            return  VIEW_TYPE_HEADER;
        }else{
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return yunAlbumDetailFileList.size();
    }

    /**
     * Runs the same header check as getItemViewType but returns a boolean for callers outside the
     * adapter.
     */
    public boolean isHeader(int position){
        YunAlbumDetailFile yunAlbumDetailFile = yunAlbumDetailFileList.get(position);
        return yunAlbumDetailFile.isHeader();
    }

    /**
     * Pauses the given Universal Image Loader while the list is dragged or settling and resumes it
     * on IDLE. It forwards onScrolled only when an external listener is set, and this adapter
     * passes null.
     */
    public class OnPauseScrollListener extends RecyclerView.OnScrollListener{
        private RecyclerView.OnScrollListener externalListener;
        private ImageLoader imageLoaderScroll;

        public OnPauseScrollListener(ImageLoader imageLoaderScroll,RecyclerView.OnScrollListener externalListener){
            this.externalListener = externalListener;
            this.imageLoaderScroll = imageLoaderScroll;
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (externalListener != null) {
                externalListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Scroll states other than the three handled leave the loader as it is.
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE:
                    imageLoaderScroll.resume();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    imageLoaderScroll.pause();
                    break;

                case RecyclerView.SCROLL_STATE_SETTLING:
                    imageLoaderScroll.pause();
                    break;
            }
        }
    }

}
