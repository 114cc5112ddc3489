/*
 * Binds a bookmark card. The issue name, title name and bookmark name fill three text views. Two
 * low-resolution images of the same issue are loaded: page 0 for the small image and the
 * bookmarked page for the main one.
 */
package com.dorvavo.magclonerbase.viewholders

import android.view.View
import android.widget.TextView

import com.jfc.component_views.viewholders.BaseViewHolder
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.pm.views.ImageViewCropBottom
import com.dorvavo.magclonerreader.utils.issueread.PathBuilderBase
import com.dorvavo.models.DbBookmark

class BookmarkViewHolder(itemView:View):BaseViewHolder(itemView){
    fun bind(bookmark: DbBookmark){
        itemView.findViewById<TextView>(R.id.card_bookmark_title).text = bookmark.issueName
        itemView.findViewById<TextView>(R.id.card_bookmark_secondary).text = bookmark.titleName
        itemView.findViewById<TextView>(R.id.card_bookmark_text).text = bookmark.name

        //Thumbnail
        var imageUrl = PathBuilderBase.getUrl(bookmark.issueUrl, PathBuilderBase.FOLDER.LOW, 0)
        // String.replace swaps every ".bin" in the URL, not only a trailing extension, to get the
        // ".jpg" image URL.
        imageUrl = imageUrl.replace(".bin",".jpg")
        loadImage(imageUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_bookmark_imageview_small))


        imageUrl = PathBuilderBase.getUrl(bookmark.issueUrl, PathBuilderBase.FOLDER.LOW,bookmark.page)
        imageUrl = imageUrl.replace(".bin",".jpg")
        loadImage(imageUrl, itemView.findViewById<ImageViewCropBottom>(R.id.card_bookmark_imageview_main))
    }

}
