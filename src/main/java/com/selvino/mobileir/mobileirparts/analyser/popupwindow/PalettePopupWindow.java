/*
 * Shows palette entries in a horizontal RecyclerView inside a screen-wide popup with a colour
 * background from resources. Adapter clicks go through setListener: the popup first marks only the
 * clicked entry as selected in the list it got at construction, refreshes the adapter, then
 * forwards the position to the optional PaletteListener. setCurrentPalette drives the same
 * selection step from outside without notifying the listener, and updateData only hands a new list
 * to the adapter.
 */
package com.selvino.mobileir.mobileirparts.analyser.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteAdapter;
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteModel;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;

import java.util.List;

public class PalettePopupWindow extends PopupWindow {

    /**
     * Selection is tracked through flags on these models; updateData never replaces this
     * reference.
     */
    private List<PaletteModel> mPaletteModelList;
    private PaletteAdapter mPaletteAdapter;
    private RecyclerView mPaletteRecyclerView;
    /**
     * May stay null; clicks then only update the selection.
     */
    private PaletteListener mPaletteListener;


    public PalettePopupWindow(Context context, List<PaletteModel> paletteModelList) {
        mPaletteModelList = paletteModelList;
        View view = LayoutInflater.from(context).inflate(R.layout.guide_menu_palette, null);
        setContentView(view);

        mPaletteRecyclerView = view.findViewById(R.id.paletteRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPaletteRecyclerView.setLayoutManager(linearLayoutManager);
        mPaletteAdapter = new PaletteAdapter(context, mPaletteModelList);
        mPaletteRecyclerView.setAdapter(mPaletteAdapter);

        setWidth(ScreenUtils.Companion.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.dialog_animation_style);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_50_color)));
        // The popup itself does not take focus, so key handling relies on the content view being
        // focusable in touch mode below.
        setFocusable(false);
        setOutsideTouchable(false);

        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The down event of any key, not only back, dismisses the popup; the matching up
                // event returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // Must run after the adapter is created above, since it registers on mPaletteAdapter.
        setListener();
    }

    /**
     * Only the adapter gets the new list; mPaletteModelList keeps the constructor's list, so later
     * selection still writes flags into those models.
     */
    public void updateData(List<PaletteModel> paletteModelList) {
        mPaletteAdapter.updateData(paletteModelList);
    }


    private void setListener() {
        mPaletteAdapter.setPaletteItemClickListener(new PaletteAdapter.PaletteItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectCurrentPos(position);
                if (mPaletteListener != null) {
                    mPaletteListener.onItemClick(position);
                }
            }

            @Override
            public void onPaletteCustomImage(int position) {
                selectCurrentPos(position);
                if (mPaletteListener != null) {
                    mPaletteListener.onPaletteCustomImage(position);
                }
            }
        });
    }

    /**
     * Clears every flag and then sets one, so at most one entry is selected; position 2 in a
     * four-item list gives false, false, true, false. There is no range check here, and the whole
     * list is redrawn.
     */
    private void selectCurrentPos(int position) {
        for (int i = 0; i < mPaletteModelList.size(); i++) {
            mPaletteModelList.get(i).setSelect(false);
        }
        mPaletteModelList.get(position).setSelect(true);
        mPaletteAdapter.notifyDataSetChanged();
    }

    /**
     * Negative or too-large positions are ignored without notice, and the listener is not called
     * either way.
     */
    public void setCurrentPalette(int position) {
        if (position >= 0 && position < mPaletteModelList.size()) {
            selectCurrentPos(position);
        }
    }

    /**
     * Both callbacks run after the selection flags and adapter are already updated.
     */
    public interface PaletteListener {
        void onItemClick(int position);

        void onPaletteCustomImage(int position);
    }

    public void setPaletteListener(PaletteListener paletteListener) {
        mPaletteListener = paletteListener;
    }

}
