/*
 * Loads the image at url into imageView through Glide, the request scoped by Glide.with to the
 * given context.
 */
package com.eyougame.gp.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoaderUtils {
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
