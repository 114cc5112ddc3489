/*
 * Looks up the card's views once per holder. Each view is nullable, so a layout without one leaves
 * that field null, and the base adapter skips a null image or type icon. imageContainer keeps the
 * Glide target that setImage cancels on the next bind, and tag holds the shown issue's id.
 */
package com.dorvavo.magclonerbase.adapters.holders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.Target
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.views.IssuePinProgress
import com.dorvavo.magclonerbase.views.MagazineTypeIcon

/** Holder for R.layout.card_pm_latestissue_item; tag is the id of the issue it shows. */
class IssueCardViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView? = view.findViewById(R.id.card_imageview_cover)
    var imageContainer: Target<Drawable>? = null
    val name: TextView? = view.findViewById(R.id.card_textview_primary)
    val issueProgress: IssuePinProgress? = view.findViewById(R.id.card_issue_progress)
    val overflowButton: ImageButton? = view.findViewById(R.id.card_imagebutton_overflow)
    val typeIcon: MagazineTypeIcon? = view.findViewById(R.id.card_magazine_type)
    var tag: Int? = null
}
