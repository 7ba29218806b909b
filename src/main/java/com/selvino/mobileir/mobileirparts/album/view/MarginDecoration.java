/*
 * Pads every RecyclerView item equally on all four sides with the album_item_margin dimension.
 */
package com.selvino.mobileir.mobileirparts.album.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selvino.mobileir.mobileirparts.R;

/**
 * Leaves a small margin around each cell of the album grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        // The margin is read once, in pixels, at construction. Both neighbours add their own
        // margin, so the gap between two cells is twice this value: 4 px gives an 8 px gap.
        margin = context.getResources().getDimensionPixelSize(R.dimen.album_item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
