/*
 * Caches the views of one album grid row. They are looked up by id once, when the holder is built,
 * so binding a recycled row does not search its layout again.
 */
package com.selvino.mobileir.mobileirparts.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;

/**
 * Holder of an album row: the date text of a header row, or the thumbnail, video mark,
 * frame and selection mark of a file row (the views its layout lacks stay null).
 */
public class AlbumHolder extends RecyclerView.ViewHolder {
    TextView header;
    ImageView contentIv;
    View videoIv;
    View frameLayout;
    View chooseIv;

    /**
     * The fields are package-private so the album adapters in this package can bind them directly.
     * Every lookup runs whatever the row kind, so binders must check the kind before using a view.
     */
    public AlbumHolder(View itemView, int viewType) {
        super(itemView);
        header = itemView.findViewById(R.id.album_header_tv);
        contentIv = itemView.findViewById(R.id.album_content_iv);
        videoIv = itemView.findViewById(R.id.album_video_iv);
        frameLayout = itemView.findViewById(R.id.album_frame_layout);
        chooseIv = itemView.findViewById(R.id.album_choose_iv);
    }
}
