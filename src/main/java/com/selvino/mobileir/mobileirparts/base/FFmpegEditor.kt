/*
 * Stateless helpers for video files: one wraps a raw stream into a playable container, the other
 * saves a JPEG of a video frame.
 */
package com.selvino.mobileir.mobileirparts.base

import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl
import com.selvino.mobileir.mobileirparts.utils.FileUtils
import java.io.FileOutputStream

/**
 * 视频编辑：h264转mp4（交给mp4parser），生成视频缩略图
 */
object FFmpegEditor {

    fun toMp4(h264Path: String, mp4Path: String) {
        val movie = Movie()
        movie.addTrack(H264TrackImpl(FileDataSourceImpl(h264Path)))
        // use closes the output channel even if building or writing throws. Parser and I/O
        // exceptions still reach the caller.
        FileOutputStream(mp4Path).channel.use { DefaultMp4Builder().build(movie).writeContainer(it) }
    }

    fun genVideoThumb(mp4Path: String, jpgPath: String) {
        // Returns without writing when no thumbnail can be made, so the JPEG file may not exist
        // afterwards.
        val thumb = ThumbnailUtils.createVideoThumbnail(mp4Path, MediaStore.Video.Thumbnails.MINI_KIND) ?: return
        FileUtils.saveBitmap2JpegFile(thumb, jpgPath)
    }
}
