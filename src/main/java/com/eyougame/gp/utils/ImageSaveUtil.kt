/*
 * Captures a laid-out view as a bitmap and writes a bitmap into the shared pictures collection
 * through MediaStore. A null from getViewBitmap has to be checked before its result is passed to
 * saveAlbum.
 */
package com.eyougame.gp.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View

object ImageSaveUtil {

    /** The view drawn into a bitmap; null while the view has no size. */
    fun getViewBitmap(view: View): Bitmap? {
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height.
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Saves the bitmap to the pictures collection (MediaStore.Images); [recycle] frees it
     * afterwards. Returns whether the image was written.
     */
    fun saveAlbum(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        recycle: Boolean
    ): Boolean {
        // Only PNG and JPEG are named; every other format is stored as webp with image/webp.
        val (suffix, mimeType) = when (format) {
            Bitmap.CompressFormat.PNG -> "png" to "image/png"
            Bitmap.CompressFormat.JPEG -> "jpg" to "image/jpeg"
            else -> "webp" to "image/webp"
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.$suffix")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        }
        val resolver = context.contentResolver
        val saved = try {
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // False when no row is inserted, no stream opens or compress fails; use closes the
            // stream in every case.
            uri != null && (resolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) } ?: false)
        } catch (e: Exception) {
            LogUtil.d("saveAlbum error:$e")
            false
        }
        // The bitmap is recycled whether or not the save worked, so with recycle true the caller
        // must not use it afterwards.
        if (recycle && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return saved
    }
}
