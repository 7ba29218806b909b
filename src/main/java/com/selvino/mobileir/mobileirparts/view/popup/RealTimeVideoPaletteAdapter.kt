/*
 * Binds each PaletteModel to one tile showing its bitmap, name and a custom-marker image, with the
 * tile size computed once from the screen width at construction. Every bind restyles the tile from
 * the model, so a recycled holder never keeps another palette's selection or marker. The rotation
 * value is read only while binding, so a change through setRotation shows only on tiles bound
 * afterwards.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.analyser.adapter.PaletteModel
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils

class RealTimeVideoPaletteAdapter(galleryItems: List<PaletteModel>, ctx: Context) : RecyclerView.Adapter<RealTimeVideoPaletteAdapter.PaletteHolder>() {
    //Context
    private var ctx: Context? = null
    //Palette资料
    private var mPaletteItemList: List<PaletteModel>? = null
    /**
     * A fifth of the screen width in pixels, fixed at construction; for example, a 1080 px wide
     * screen gives 216.
     */
    private var itemWidth: Float = 0.toFloat()

    private var mItemClickListener: RealTimeVideoPalettePopup.ItemClickListener? = null
    /** Log tag. */
    private val TAG = "PaletteAdapter"

    private var rotation = 0

    init {
        this.ctx = ctx
        this.mPaletteItemList = galleryItems
        this.itemWidth = ScreenUtils.getScreenWidth(ctx) / 5f
    }

    /**
     * Does not notify the adapter, so tiles already bound keep their state until they are rebound.
     */
    fun setRotation(rotation: Int) {
        this.rotation = rotation
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaletteHolder {
        // Inflated against the parent to get its layout params but not attached, since
        // RecyclerView attaches the holder view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_view_palette, parent, false)
        return PaletteHolder(v)
    }

    override fun getItemCount(): Int {
        return mPaletteItemList!!.size
    }

    override fun onBindViewHolder(holder: PaletteHolder, position: Int) {
        //取得目前的palette
        val modelTemp = mPaletteItemList!![position]

        // Height is four thirds of the width, so the 216 px tile from a 1080 px screen is 288 px
        // tall.
        val holderLayoutParam = holder.infraredLayout.layoutParams
        holderLayoutParam?.width = itemWidth.toInt()
        holderLayoutParam?.height = (itemWidth * 4 / 3).toInt()
        holder.infraredLayout.layoutParams = holderLayoutParam

        // Rotations 0 and 180 both draw the bitmap unrotated.
        if (rotation == 0) {
            holder.infraredImageView.rotation = 0f
            holder.infraredImageView.setImageBitmap(modelTemp.bitmap)
        } else if (rotation == 180) {
            holder.infraredImageView.rotation = 0f

            holder.infraredImageView.setImageBitmap(modelTemp.bitmap)

        }

        //Palette名
        holder.nameTextView.text = modelTemp.name

        //设定文字颜色
        if (position >= 0 && position < mPaletteItemList!!.size - 1) {
            if (modelTemp.isSelect) {
                holder.infraredImageView.setBackgroundResource(R.drawable.custom_shape_gray_square)
                holder.nameTextView.setTextColor(ctx!!.resources.getColor(R.color.select_text_color))
            } else {
                holder.infraredImageView.setBackgroundColor(ctx!!.resources.getColor(R.color.transparent))
                holder.nameTextView.setTextColor(ctx!!.resources.getColor(R.color.white))
            }
        } else if (position == mPaletteItemList!!.size - 1) {
            holder.infraredImageView.setBackgroundColor(ctx!!.resources.getColor(R.color.transparent))
            if (modelTemp.isSelect) {
                holder.nameTextView.setTextColor(ctx!!.resources.getColor(R.color.select_text_color))
            } else {
                holder.nameTextView.setTextColor(ctx!!.resources.getColor(R.color.white))
            }
        }

        //是否显示custom图像
        if (modelTemp.isExistCustom) {
            holder.paletteCustomImage.visibility = View.VISIBLE
        } else {
            holder.paletteCustomImage.visibility = View.GONE
        }
    }


    /**
     * Holder for the views of one palette item.
     */
    class PaletteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val infraredLayout: FrameLayout
        val infraredImageView: ImageView
        val paletteCustomImage: ImageView
        val nameTextView: TextView

        /**
         * Views are looked up once per inflated item and reused across binds.
         */
        init {
            this.infraredLayout = itemView.findViewById(R.id.palette_item_layout) as FrameLayout
            this.infraredImageView = itemView.findViewById(R.id.palette_imageview) as ImageView
            this.paletteCustomImage = itemView.findViewById(R.id.palette_custom01) as ImageView
            this.nameTextView = itemView.findViewById(R.id.palette_textview) as TextView
        }
    }

}
