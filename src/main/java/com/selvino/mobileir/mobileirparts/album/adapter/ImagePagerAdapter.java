/*
 * Supplies ViewPager pages for a list of GuideFile entries. Each page is a new ImageView that
 * instantiateItem adds to the container and destroyItem removes, so the page key and its view are
 * the same object. The picture path comes from SDCardUtils with index 0. A type 1 entry gets a
 * mini video thumbnail made on the calling thread, and any other type is loaded by the shared
 * ImageLoader. setData swaps the list and asks the pager to refresh, and getItemPosition decides
 * whether the existing pages survive that refresh.
 */
package com.selvino.mobileir.mobileirparts.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils;

import java.util.List;

/**
 * Pager of the analyse screen: one page a file, showing the infrared picture (a video shows its
 * first frame). After setDelete() every page is built again on the next change.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<GuideFile> guideFileList;
    private int currentPosition;
    private boolean isDelete;
    /**
     * Pictures are cached in memory only, never on disk, and are decoded at 32 bits a pixel.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public ImagePagerAdapter(Context context, List<GuideFile> guideFileList) {
        this.context = context;
        this.guideFileList = guideFileList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages rather than failing.
        return guideFileList == null ? 0 : guideFileList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the ImageView itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GuideFile guideFile = guideFileList.get(position);
        String path = SDCardUtils.Companion.getGuideFilePath(guideFile, 0, context);
        if (guideFile.getType() == 1) {
            // createVideoThumbnail can return null, and setImageBitmap(null) then leaves the page
            // blank.
            imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, imageView, displayImageOptions);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Until setDelete is called, existing pages keep their place. With POSITION_UNCHANGED, a
        // changed list would still show the old pictures at those positions.
        return isDelete ? POSITION_NONE : POSITION_UNCHANGED;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDelete() {
        isDelete = true;
    }

    public void setData(List<GuideFile> guideFileList) {
        this.guideFileList = guideFileList;
        notifyDataSetChanged();
    }
}
