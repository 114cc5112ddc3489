/*
 * Shows any list of items as cover images with captions, using the three functions passed in to
 * get each item's URL, caption and tap action. forTitles builds one for TitleAppData, where a null
 * listener leaves taps doing nothing.
 */
package com.dorvavo.pocketmagsplus.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvavo.bakingheaven.R
import com.dorvavo.pocketmagsplus.extensions.lowCoverUrl
import io.swagger.client.models.TitleAppData

/** Covers with their names; a tap reports the item. */
class CoversAdapter<T>(
        private val items: List<T>,
        private val coverUrl: (T) -> String,
        private val name: (T) -> String?,
        private val onClick: (T) -> Unit
) : RecyclerView.Adapter<CoversAdapter.CoverHolder>() {

    interface TitleClickListener {
        fun onTitleClick(title: TitleAppData)
    }

    class CoverHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.plus_cover_image)
        private val name: TextView = view.findViewById(R.id.plus_cover_name)

        /**
         * The click listener is set on every bind because holders are recycled; otherwise a reused
         * holder would report the item it showed before.
         */
        fun bind(url: String, text: String?, onClick: () -> Unit) {
            name.text = text
            // Glide.with(itemView) ties the load to the view's lifecycle, and loading into the
            // same ImageView cancels its previous request.
            Glide.with(itemView).load(url).into(image)
            itemView.setOnClickListener { onClick() }
        }
    }

    companion object {
        fun forTitles(titles: List<TitleAppData>, listener: TitleClickListener?): CoversAdapter<TitleAppData> =
                CoversAdapter(titles, { it.lowCoverUrl() }, { it.name }, { listener?.onTitleClick(it) })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoverHolder =
            CoverHolder(LayoutInflater.from(parent.context).inflate(R.layout.plus_cover_item, parent, false))

    override fun onBindViewHolder(holder: CoverHolder, position: Int) {
        val item = items[position]
        holder.bind(coverUrl(item), name(item)) { onClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
