/*
 * Shows palette choices in a RecyclerView as tiles one fifth of the screen wide, each with a
 * palette bitmap, a name and an optional custom icon. The list comes from the constructor or from
 * updateData, which swaps it and redraws every row. onBindViewHolder picks each row's look from
 * the model's select and custom flags. The holder forwards taps to the listener as the row's
 * current position. Each holder keeps the listener it was given when it was created, so
 * setPaletteItemClickListener must be called before rows are first created for every row to report
 * clicks.
 */
package com.selvino.mobileir.mobileirparts.analyser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.utils.BitmapUtils;
import com.selvino.mobileir.mobileirparts.utils.DensityUtils;
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils;

import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.PaletteViewHolder> {
    private List<PaletteModel> paletteSelectList; // 颜色选项
    private Context mContext;
    private float itemWidth = 0f;

    public PaletteAdapter(Context context, List<PaletteModel> paletteSelectList) {
        mContext = context;
        this.paletteSelectList = paletteSelectList;
        // Width of one tile. A 1080 px screen gives 216 px, and bind makes the tile 4/3 as tall,
        // which is 288 px.
        itemWidth = ScreenUtils.Companion.getScreenWidth(context) / 5.0f;
    }

    //数据点击监听
    public interface PaletteItemClickListener {
        void onPaletteCustomImage(int pos);

        void onItemClick(int pos);
    }

    private PaletteItemClickListener paletteItemClickListener;

    public void setPaletteItemClickListener(PaletteItemClickListener paletteItemClickListener) {
        this.paletteItemClickListener = paletteItemClickListener;
    }

    //刷新数据方法
    public void updateData(List<PaletteModel> dataList) {
        // The caller's list is kept by reference, so later changes the caller makes to it show
        // only after the next bind or notify.
        this.paletteSelectList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public PaletteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载自定义的布局
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_palette, parent, false); // 加载视图
        return new PaletteViewHolder(v, paletteItemClickListener); // 配置视图ViewHolder
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder holder, int position) {
        PaletteModel paletteModel = paletteSelectList.get(position); // 获取数据
        Bitmap paletteBitmap = paletteModel.getBitmap();
        ViewGroup.LayoutParams layoutParams = holder.paletteItemLayout.getLayoutParams();
        layoutParams.width = (int) itemWidth;
        layoutParams.height = (int) ((itemWidth * 4) / 3);
        holder.paletteItemLayout.setLayoutParams(layoutParams);
        holder.paletteImageView.setScaleType((ImageView.ScaleType.FIT_XY));
        if (paletteModel.isSelect()) { // 选中项目
            // A selected tile is drawn into a new bitmap with a 0.5 dp border. In a list of 6,
            // positions 0 to 4 get the highlight colour. The last one, position 5, gets a
            // transparent border instead, so it shows no frame.
            if (position >= 0 && position <= paletteSelectList.size() - 2) {
                paletteBitmap =
                        BitmapUtils.Companion.borderBitmap(paletteBitmap,
                                mContext.getResources().getColor(R.color.select_text_color),
                                DensityUtils.Companion.dp2px(mContext, 0.5f));
            } else {
                paletteBitmap =
                        BitmapUtils.Companion.borderBitmap(paletteBitmap, mContext.getResources().getColor(R.color.transparent),
                                DensityUtils.Companion.dp2px(mContext, 0.5f));
            }
            holder.paletteImageView.setImageBitmap(paletteBitmap);
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.select_text_color));
        } else {
            // Unselected tiles use the model's bitmap as it is, with no border.
            holder.paletteImageView.setImageBitmap(paletteModel.getBitmap());
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        if (paletteModel.isExistCustom()) {
            holder.paletteCustomImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            holder.paletteCustomImage.setVisibility(View.INVISIBLE);
        }
        holder.nameTextView.setText(paletteModel.getName());
    }

    @Override
    public int getItemCount() {
        // A null list, as after updateData(null), shows no rows instead of failing.
        if (paletteSelectList == null) {
            return 0;
        }
        return paletteSelectList.size();
    }

    static class PaletteViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout paletteItemLayout;
        private ImageView paletteImageView; // 调色板图片
        private ImageView paletteCustomImage; // 自定义图标
        private TextView nameTextView; // 调色板名称

        /**
         * Looks up the row's views once and installs both click handlers with the listener passed
         * in here.
         */
        public PaletteViewHolder(View itemView, final PaletteItemClickListener paletteItemClickListener) {
            super(itemView);
            paletteItemLayout = itemView.findViewById(R.id.palette_item_layout);
            paletteImageView = itemView.findViewById(R.id.palette_item_imageview); // 调色板
            paletteCustomImage = itemView.findViewById(R.id.palette_custom); // 调色板自定义
            nameTextView = itemView.findViewById(R.id.palette_item_textview); // 调色板名称
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paletteItemClickListener != null) {
                        // getLayoutPosition is read at tap time, so a holder reused for another
                        // row reports that row's index.
                        paletteItemClickListener.onItemClick(getLayoutPosition());
                    }
                }
            });
            // The icon has its own handler, so a tap on it reports onPaletteCustomImage rather
            // than onItemClick.
            paletteCustomImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paletteItemClickListener != null) {
                        paletteItemClickListener.onPaletteCustomImage(getLayoutPosition());
                    }
                }
            });
        }
    }
}
