/*
 * Shows the first search results and, through one shared state layout, the footer or the failed
 * and empty messages. The owner sets magazines, plusMagazines, plusFiltered and the item limit,
 * and each bind reads them. Taps go back through the OnSectionClickListener.
 */
package com.dorvavo.pmsearch.ui.search.sections

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.bakingheaven.R
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pmsearch.ui.search.titlelist.SearchTitleListAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.swagger.client.models.TitleAppData

/** The first search results, with a Plus badge, a "view more" footer and the loading, failed and empty states. */
class SearchMagazineSection(private val listener: OnSectionClickListener) :
        Section(SectionParameters.builder()
                .itemResourceId(R.layout.pmsearch_magazine_item)
                .headerResourceId(R.layout.plus_section_header)
                .footerResourceId(R.layout.pmsearch_state)
                .loadingResourceId(R.layout.pmsearch_loading)
                .failedResourceId(R.layout.pmsearch_state)
                .emptyResourceId(R.layout.pmsearch_state)
                .build()) {

    /**
     * May be null, which counts as no results.
     */
    var magazines: ArrayList<Magazine>? = null
    /**
     * Keyed by title id; a result whose titleId is a key gets the Plus badge.
     */
    var plusMagazines: Map<Int, TitleAppData>? = null
    /**
     * True while results are limited to Plus titles; it changes the footer and empty-state
     * wording.
     */
    var plusFiltered: Boolean = false
    /**
     * Stays 0 until setMaxSearchItems, so no results show before a limit is set.
     */
    private var maxSearchItems = 0

    fun setMaxSearchItems(max: Int) {
        maxSearchItems = max
    }

    /**
     * Shows at most the limit, e.g. 25 results with a limit of 6 gives 6 items, while view more
     * still gets all 25.
     */
    override fun getContentItemsTotal(): Int = Math.min(magazines?.size ?: 0, maxSearchItems)

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = SearchTitleListAdapter.MagazineHolder(view!!)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // magazines must be non-null here; positions stay below its size because of the count
        // above.
        val magazine = magazines!![position]
        (holder as SearchTitleListAdapter.MagazineHolder).bind(magazine, plusMagazines?.containsKey(magazine.titleId) == true) {
            listener.onMagazineClick(magazine)
        }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        holder!!.itemView.findViewById<TextView>(R.id.plus_section_title).setText(R.string.pmsearch_magazines)
    }

    override fun getFooterViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?) {
        // The Plus-filter note shows only while filtering, and view more passes the full list, or
        // an empty one when there is none.
        bindState(holder!!, if (plusFiltered) R.string.pmsearch_plus_filtered else 0, R.string.pmsearch_view_more) {
            listener.onSearchViewMore(magazines ?: ArrayList())
        }
    }

    override fun getFailedViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder?) {
        bindState(holder!!, R.string.pmsearch_failed, R.string.retry) { listener.retry() }
    }

    override fun getEmptyViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    /**
     * With the Plus filter on, an empty list offers to remove it; otherwise only a no-results
     * message shows.
     */
    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder?) {
        if (plusFiltered) {
            bindState(holder!!, R.string.pmsearch_plus_filtered, R.string.pmsearch_remove_plus_filter) { listener.removePlusFilter() }
        } else {
            bindState(holder!!, R.string.pmsearch_no_results, 0) {}
        }
    }

    /**
     * A text or button id of 0 hides that view, so one state layout serves the footer, failed and
     * empty cases; the click listener is set even on a hidden button.
     */
    private fun bindState(holder: RecyclerView.ViewHolder, text: Int, button: Int, onClick: () -> Unit) {
        val textView = holder.itemView.findViewById<TextView>(R.id.pmsearch_state_text)
        textView.visibility = if (text == 0) View.GONE else View.VISIBLE
        if (text != 0) textView.setText(text)
        val buttonView = holder.itemView.findViewById<Button>(R.id.pmsearch_state_button)
        buttonView.visibility = if (button == 0) View.GONE else View.VISIBLE
        if (button != 0) buttonView.setText(button)
        buttonView.setOnClickListener { onClick() }
    }
}
