/*
 * Lists every search result as a grid of covers and names, with a badge on Plus titles. The owner
 * supplies the results, the Plus map and the tap listener through setters. SearchMagazineSection
 * uses MagazineHolder too, so both lists show a result the same way.
 */
package com.dorvavo.pmsearch.ui.search.titlelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dorvavo.bakingheaven.R
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.swagger.client.models.TitleAppData
import javax.inject.Inject

/** All search results in a grid, with a Plus badge on Plus titles. */
class SearchTitleListAdapter @Inject constructor() : RecyclerView.Adapter<SearchTitleListAdapter.MagazineHolder>() {

    interface TitleClickListener {
        fun onTitleClick(title: Magazine)
    }

    /**
     * Binding looks up the views and sets a new click handler each time, so a recycled holder
     * never keeps an earlier title's tap.
     */
    class MagazineHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(magazine: Magazine, isPlus: Boolean, onClick: () -> Unit) {
            itemView.findViewById<TextView>(R.id.pmsearch_item_name).text = magazine.name
            itemView.findViewById<View>(R.id.pmsearch_item_plus).visibility = if (isPlus) View.VISIBLE else View.GONE
            // Every ".bin" in the cover URL becomes ".jpg", e.g. "covers/123.bin" becomes
            // "covers/123.jpg".
            Glide.with(itemView).load(magazine.lowCoverUrl?.replace(".bin", ".jpg"))
                    .into(itemView.findViewById<ImageView>(R.id.pmsearch_item_image))
            itemView.setOnClickListener { onClick() }
        }
    }

    private var magazines: List<Magazine> = emptyList()
    private var plusMagazines: Map<Int, TitleAppData>? = null
    /**
     * Taps do nothing while no listener is set.
     */
    private var listener: TitleClickListener? = null

    fun setMagazines(magazines: ArrayList<Magazine>) {
        this.magazines = magazines
    }

    fun setPlusMagazines(plusMagazines: Map<Int, TitleAppData>?) {
        this.plusMagazines = plusMagazines
    }

    fun setOnClickListener(listener: TitleClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagazineHolder =
            MagazineHolder(LayoutInflater.from(parent.context).inflate(R.layout.pmsearch_magazine_item, parent, false))

    override fun onBindViewHolder(holder: MagazineHolder, position: Int) {
        val magazine = magazines[position]
        holder.bind(magazine, plusMagazines?.containsKey(magazine.titleId) == true) { listener?.onTitleClick(magazine) }
    }

    override fun getItemCount(): Int = magazines.size
}
