/*
 * Fills a full-screen popup on a black background with details of one GuideFile: its name, its
 * size in KB or M, the shot date and time, and its pixel size with a fixed format label. The
 * constructor inflates the layout, shows the file it was given through showInfo and makes the back
 * image dismiss the popup. showInfo picks the video or image branch from the file's type and reads
 * the dimensions from the media file itself, so the file at the path must exist and be readable.
 * showInfo can be called again to show another file.
 */
package com.selvino.mobileir.mobileirparts.view.popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.selvino.mobileir.mobileirparts.R
import com.selvino.mobileir.mobileirparts.db.GuideFile
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import com.selvino.mobileir.mobileirparts.utils.GuideDateUtils
import com.selvino.mobileir.mobileirparts.utils.SDCardUtils
import com.selvino.mobileir.mobileirparts.utils.ScreenUtils
import com.selvino.mobileir.mobileirparts.utils.StringUtils
import java.text.DecimalFormat

class InfoPopup(private val ctx: Context, private var guideFile: GuideFile) : PopupWindow(ctx) {

    private val TAG = InfoPopup::class.java.simpleName

    private var mBackInfoIv: ImageView?= null
    private var fileName: TextView?= null
    private var fileSize: TextView?= null
    private var imgNameTv: TextView?= null
    private var imgSizeTv: TextView?= null
    private var imgShottimeTv: TextView?= null
    private var imgShottimeTvs: TextView?= null
    private var pictureTv: TextView?= null
    private var formatTv: TextView?= null
    private var pictureSizeTv: TextView?= null
    private var currentPaletteLayout: LinearLayout?= null
    private var currentPaletteTv: TextView?= null

    private var mContentView: View?= null

    init {
        initView(ctx)
        contentView = mContentView
        width = ScreenUtils.getScreenWidth(ctx)
        height = ScreenUtils.getScreenHeight(ctx)
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ctx.resources.getColor(R.color.black)))
        showInfo(guideFile)
        setListener()
    }

    private fun initView(ctx: Context) {

        mContentView = LayoutInflater.from(ctx).inflate(R.layout.view_info, null)
        mBackInfoIv = mContentView?.findViewById(R.id.info_back_tv)
        fileName = mContentView?.findViewById(R.id.name_tv)
        imgNameTv = mContentView?.findViewById(R.id.img_name)
        fileSize = mContentView?.findViewById(R.id.size_tv)
        imgSizeTv = mContentView?.findViewById(R.id.img_size)
        pictureTv = mContentView?.findViewById(R.id.picture_tv)
        formatTv = mContentView?.findViewById(R.id.format)
        pictureSizeTv = mContentView?.findViewById(R.id.picture_size)
        imgShottimeTv = mContentView?.findViewById(R.id.img_shottime)
        imgShottimeTvs = mContentView?.findViewById(R.id.img_shottimes)
    }

    /**
     * Both the name and the path are built with index 0. guideFile.shottime must be non-null,
     * because the !! throws otherwise.
     */
    fun showInfo(guideFile: GuideFile) {
        val filename = SDCardUtils.getGuideFullFileName(guideFile, 0)
        val filepath = SDCardUtils.getGuideFilePath(guideFile, 0, ctx)
        imgNameTv?.setText(filename)
        imgSizeTv?.setText(formatFileSize(FileUtils.getFileSize(filepath)))
        var shotTime = GuideDateUtils.guideFormatDate("yyyyMMdd_HHmmss", guideFile.shottime!!)
        // The pattern yields 15 characters, yyyyMMdd_HHmmss; keeping the first 13 drops the two
        // seconds digits before the date and time formatting.
        shotTime = shotTime.substring(0, 13)
        imgShottimeTv?.setText(StringUtils.dateStringWithSlashes(shotTime))
        imgShottimeTvs?.setText(StringUtils.dateTimeString(shotTime))
        // Any type other than 0, including null, is treated as a video; only 0 takes the image
        // branch.
        if (guideFile.type == null || guideFile.type != 0) {
            currentPaletteLayout?.setVisibility(View.GONE)
            fileName?.setText(ctx.resources.getString(R.string.video_name))
            fileSize?.setText(ctx.resources.getString(R.string.video_siz))
            // The retriever returns width and height as strings, which are joined as width*height,
            // for example 640*480.
            var mmr = MediaMetadataRetriever()
            mmr.setDataSource(filepath)
            var width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            var height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            pictureTv?.setText(ctx.resources.getString(R.string.video_size))
            formatTv?.setText("MP4")
            pictureSizeTv?.setText(width + "*" +height)
        } else {
            currentPaletteLayout?.setVisibility(View.VISIBLE)
            fileName?.setText(ctx.resources.getString(R.string.img_name))
            fileSize?.setText(ctx.resources.getString(R.string.img_size))
            val paletteName: Array<out String> = ctx.resources.getStringArray(R.array.palette_name)
            if (currentPaletteTv != null) {
                currentPaletteTv?.setText(paletteName.get(guideFile.palette!!))
            }
            // Image dimensions come from the EXIF width and length tags of the file at filepath.
            var exif = ExifInterface(filepath)
            val width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
            val height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
            pictureTv?.setText(ctx.resources.getString(R.string.picture_size))
            formatTv?.setText("JPG")
            pictureSizeTv?.setText(width + "*" + height)
        }
    }

    /**
     * Only stores the file; nothing on screen changes until showInfo is called with it.
     */
    fun setGuideFile(guideFile: GuideFile) {
        this.guideFile = guideFile
    }

    /**
     * Divides bytes by 1024 to get KB, and divides again to show M once the KB value reaches 1024.
     * Example: 1536 bytes gives 1.5 KB, printed "1.50KB"; 2621440 bytes gives 2560 KB, so 2.5 and
     * "2.50M". The #.00 pattern prints no leading zero, so 500 bytes shows ".49KB".
     */
    private fun formatFileSize(fileSize: Long) : String {
        val unit = 1024.0
        val sizeKb = fileSize / unit
        val df = DecimalFormat("#.00")
        return if (sizeKb < unit) df.format(sizeKb) + "KB" else df.format(sizeKb / unit) + "M"
    }

    /**
     * The back image is the popup's own close control, next to outside taps.
     */
    private fun setListener() {
        mBackInfoIv?.setOnClickListener {
            dismiss()
        }
    }
}
