/*
 * Lists the publisher's other titles as generic store cards under a fixed header, and also has a
 * loading layout. The host assigns apps and then refreshes the adapter. Each bound card sends its
 * tap to the callback's onAppClick with that card's magazine.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** The publisher's other titles as cards; a tap opens that title's app store page. */
class MoreFromPublisherSection(private val callback: TitlePageSectionCallback, colour: Int) : Section(SectionParameters.builder()
        .itemResourceId(R.layout.card_generic)
        .headerResourceId(R.layout.view_section_header)
        .loadingResourceId(R.layout.titlepage_section_loading)
        .build()) {

    /**
     * Stays null until the host assigns a list. A null list and an empty list both give zero
     * items.
     */
    var apps: List<Magazine>? = null

    override fun getContentItemsTotal(): Int = apps?.size ?: 0

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = CardGenericViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! relies on the count being zero while apps is null, so no item position is bound
        // before a list is set.
        val magazine = apps!![position]
        (holder as CardGenericViewHolder).bindStore(magazine)
        holder.itemView.setOnClickListener { callback.onAppClick(magazine) }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.section_header_title).setText(R.string.library_more_from_publisher)
    }
}
