/*
 * Extends the album row holder with the download icon and progress view of a cloud row. They are
 * looked up the same way, after the base lookups.
 */
package com.selvino.mobileir.mobileirparts.album.adapter;

import android.view.View;
import android.widget.ImageView;

import com.selvino.mobileir.mobileirparts.R;

/**
 * Holder of a cloud album row: an album row plus its download marks.
 */
public class YunAlbumHolder extends AlbumHolder {
    /**
     * These fields are public, unlike the base fields, so code outside this package can show or
     * hide them.
     */
    public ImageView downloadIv;
    public View downloadProgressIv;

    public YunAlbumHolder(View itemView, int viewType) {
        super(itemView, viewType);
        downloadIv = itemView.findViewById(R.id.album_download_iv);
        downloadProgressIv = itemView.findViewById(R.id.album_download_progress);
    }
}
