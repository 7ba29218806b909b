/*
 * Looks up the media store row whose DATA column equals the file's absolute path and returns its
 * content URI. When there is no such row, it inserts one with that path and returns what insert
 * gives.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Media store look-ups for the album's share.
 */
class ImageUtils {
    companion object {
        /**
         * The media store's content:// address of an image file, adding the file to the store
         * when it is not there yet.
         */
        fun getImageContentUri(context: Context, imageFile: File): Uri? {
            val filePath = imageFile.absolutePath
            // use closes the cursor on every path, including the early return inside it. A null
            // cursor goes straight on to the insert.
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
                    arrayOf(filePath), null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                    // The row id is appended as text to the images collection address.
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id)
                }
            }
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DATA, filePath)
            return try {
                // insert can itself return null, and the caller then receives null.
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } catch (e: IllegalArgumentException) {
                // a store that refuses file paths (scoped storage) is given the file's own address
                Uri.fromFile(imageFile)
            }
        }
    }
}
