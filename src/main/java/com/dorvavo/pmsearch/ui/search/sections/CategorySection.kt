/*
 * Shows a headed list of store categories in a sectioned RecyclerView, one item layout per
 * category, and hands a tapped category to the OnSectionClickListener. The list is empty until
 * setCategories is called, so the section has no items before then.
 */
package com.dorvavo.pmsearch.ui.search.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.bakingheaven.R
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.swagger.client.models.CategoryAppData

/** The store categories, one grid cell each. */
class CategorySection(private val listener: OnSectionClickListener) :
        Section(SectionParameters.builder()
                .itemResourceId(R.layout.pmsearch_category_item)
                .headerResourceId(R.layout.plus_section_header)
                .build()) {

    private var categories: List<CategoryAppData> = emptyList()

    fun setCategories(categories: ArrayList<CategoryAppData>) {
        this.categories = categories
    }

    override fun getContentItemsTotal(): Int = categories.size

    /**
     * The library passes in the inflated item view, taken here as non-null. The holder needs no
     * fields because binding looks the views up each time.
     */
    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val category = categories[position]
        holder!!.itemView.findViewById<TextView>(R.id.pmsearch_category_name).text = category.name
        // Each bind sets a fresh click listener, so a recycled view reports the category it now
        // shows.
        holder.itemView.setOnClickListener { listener.onCategoryClick(category) }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        holder!!.itemView.findViewById<TextView>(R.id.plus_section_title).setText(R.string.pmsearch_categories)
    }
}
