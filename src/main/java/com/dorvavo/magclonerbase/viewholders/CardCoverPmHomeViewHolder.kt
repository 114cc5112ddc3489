/*
 * Binds either an issue or a magazine to the same cover card. Both overloads pass a cover URL and
 * a name to one helper. The helper sets the name as the image's content description and loads the
 * URL into the image with Glide, looking up the ImageView again on every bind.
 */
package com.dorvavo.magclonerbase.viewholders

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine

/** Cover card in the homepage and category rows. */
class CardCoverPmHomeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(issue: Issue) = show(issue.lowCoverUrl, issue.name)

    fun bind(magazine: Magazine) = show(magazine.lowCoverUrl, magazine.name)

    private fun show(url: String?, name: String?) {
        val cover = itemView.findViewById<ImageView>(R.id.card_imageview_cover)
        cover.contentDescription = name
        Glide.with(cover).load(url).into(cover)
    }
}
