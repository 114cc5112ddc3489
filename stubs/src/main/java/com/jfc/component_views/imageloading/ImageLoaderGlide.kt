package com.jfc.component_views.imageloading

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/** Stand-in for com.jfc.component_views ImageLoaderGlide: loads image URLs into ImageViews through Glide. */
class ImageLoaderGlide {

    /** Paint that draws a layer in greyscale. */
    val desaturatePaint: Paint = Paint().apply {
        colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
    }

    /** Loads [url] into [imageView] for the lifetime of [view]; [crossFade] fades the image in. */
    fun loadImage(view: View, url: String?, imageView: ImageView, crossFade: Boolean) {
        val request = Glide.with(view).load(url)
        if (crossFade) {
            request.transition(DrawableTransitionOptions.withCrossFade()).into(imageView)
        } else {
            request.into(imageView)
        }
    }
}
