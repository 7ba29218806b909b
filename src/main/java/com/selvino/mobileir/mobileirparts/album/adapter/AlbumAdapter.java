/*
 * Shows locally stored album files in a RecyclerView where each list entry is either a date header
 * or a square thumbnail. The constructor sets up Universal Image Loader with memory-only caching.
 * It also attaches a scroll listener to the given RecyclerView that pauses image loading while the
 * list is dragged or settling and resumes it when idle. getItemViewType reads each entry's header
 * flag, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in a date
 * label or a thumbnail with its video badge and selection overlay. Thumbnail taps go to the
 * listener set through setOnItemClickListener.
 */
package com.selvino.mobileir.mobileirparts.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.bean.AlbumDetailFile;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;
import com.selvino.mobileir.mobileirparts.utils.StringUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
    private String TAG = "AlbumAdapter";

    private Context context;
    private List<AlbumDetailFile> albumDetailFileList;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private ImageLoadingListenerImpl mImageLoadingListenerImpl;

    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_HEADER =1;

    private RecyclerView mRecyclerView;
    private AlbumAdapter.OnPauseScrollListener mOnPauseScrollListener;

    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Besides storing the list, the constructor adds a scroll listener to the passed RecyclerView
     * as a side effect. The list is held by reference, so later edits to it show up on the next
     * bind or count.
     */
    public AlbumAdapter(Context context, RecyclerView mRecyclerView, List<AlbumDetailFile> albumDetailFileList){
        this.context  = context;
        imageLoader = ImageLoader.getInstance();
        // Thumbnails are kept only in the memory cache, scaled to the exact view size and started
        // after a 20 ms delay.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)  //ImageView确定大小，适用于ListView
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(20)
                .build();

        mImageLoadingListenerImpl = new ImageLoadingListenerImpl();
        // Passing null as the external listener means onScrolled forwards nothing; only the pause
        // and resume behaviour is active.
        mOnPauseScrollListener = new AlbumAdapter.OnPauseScrollListener(imageLoader,null);

        this.albumDetailFileList = albumDetailFileList;
        this.mRecyclerView = mRecyclerView;
        this.mRecyclerView.addOnScrollListener(mOnPauseScrollListener);
        // Each cell is a quarter of the screen width and square, e.g. a 1080 px wide screen gives
        // 270 x 270 px. One LayoutParams instance is shared by every content holder.
        int width = ScreenUtils.Companion.getScreenWidth(context) / 4;
        frameLayoutParams = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
    }

    /**
     * Remembers the URI of each image that finished loading with a non-null bitmap, skipping URIs
     * already in the list.
     */
    private class ImageLoadingListenerImpl extends SimpleImageLoadingListener {
        private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null && !displayedImages.contains(imageUri)) {
                displayedImages.add(imageUri);
            }
        }
    }


    /**
     * isChecked carries the item's selection state as it was when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, boolean isChecked);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The header layout is inflated with no parent, so RecyclerView supplies default layout params
     * for it. The content layout uses the parent for its params but is not attached to it, as
     * RecyclerView requires.
     */
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view;
        if(viewType  == VIEW_TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_header,null,false);

            return new AlbumHolder(view,VIEW_TYPE_HEADER);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_content,parent,false);
            return new AlbumHolder(view,VIEW_TYPE_CONTENT);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull AlbumHolder albumHolder, final int position) {
        AlbumDetailFile albumDetailFile = albumDetailFileList.get(position);
        final boolean isSelected = albumDetailFile.isSelected();

        GuideFile  guideFile = albumDetailFile.getGuideFile();
        File file = null;


        // The content branch sets every visual state in both its if and else arms, so a recycled
        // holder does not keep the badge or overlay from an earlier item.
        if(getItemViewType(position) == VIEW_TYPE_CONTENT){
            albumHolder.contentIv.setLayoutParams(frameLayoutParams);

            // The image path type is the default, and a guide file of type 1 switches to the video
            // path type and shows the video badge.
            int type = Constants.GUIDE_IMAGE_IFR_PATH_TYPE;
            if(guideFile.getType() == 1) {
                albumHolder.videoIv.setVisibility(View.VISIBLE);
                type = Constants.GUIDE_VIDEO_IFR_PATH_TYPE;
            }else{
                albumHolder.videoIv.setVisibility(View.GONE);
            }
            // A selected item is dimmed to 0.7 alpha and shows the check mark. An unselected item
            // is restored to full opacity with the mark hidden.
            if(isSelected){
                albumHolder.frameLayout.setAlpha(0.7f);
                albumHolder.chooseIv.setVisibility(View.VISIBLE);
            }else{
                albumHolder.frameLayout.setAlpha(1.0f);
                albumHolder.chooseIv.setVisibility(View.GONE);
            }

            file =  SDCardUtils.Companion.createGuideFile(type,guideFile.getName(),Constants.STORAGE_TYPE_INNER_SD,context);
            imageLoader.displayImage("file://"+file.getAbsolutePath(),albumHolder.contentIv,displayImageOptions, mImageLoadingListenerImpl);
            // The click handler captures position and isSelected from this bind. It dims the cell
            // at once and then reports both values, but only if a listener has been set.
            albumHolder.contentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null){
                        albumHolder.frameLayout.setAlpha(0.7f);
                        mOnItemClickListener.onItemClick(position,isSelected);
                    }
                }
            });
        }

        // A header row only shows its entry's date, formatted through StringUtils.
        if(getItemViewType(position) == VIEW_TYPE_HEADER){
            albumHolder.header.setText(StringUtils.Companion.dateString(albumDetailFile.getDate()));
        }

    }

    @Override
    public int getItemViewType(int position) {
        AlbumDetailFile albumDetailFile = albumDetailFileList.get(position);
        if(albumDetailFile.isHeader()){
            return  VIEW_TYPE_HEADER;
        }else{
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return albumDetailFileList.size();
    }

    /**
     * Runs the same header check as getItemViewType but returns a boolean for callers outside the
     * adapter.
     */
    public boolean isHeader(int position){
        AlbumDetailFile albumDetailFile = albumDetailFileList.get(position);
        return albumDetailFile.isHeader();
    }

    /**
     * Pauses the given ImageLoader during DRAGGING and SETTLING so no new loads start mid-scroll,
     * then resumes it on IDLE.
     */
    public class OnPauseScrollListener extends RecyclerView.OnScrollListener{
        private boolean pauseOnScroll;
        private boolean pauseOnFling;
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

            // Any other state value leaves the loader unchanged.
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
