package com.jfc.component_views.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jfc.component_views.imageloading.ImageLoaderGlide

/** Stand-in for com.jfc.component_views BaseViewHolder: a ViewHolder that loads its images through Glide. */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val imageLoader = ImageLoaderGlide()

    fun loadImage(url: String?, imageView: ImageView, crossFade: Boolean = true) {
        imageLoader.loadImage(itemView, url, imageView, crossFade)
    }
}
