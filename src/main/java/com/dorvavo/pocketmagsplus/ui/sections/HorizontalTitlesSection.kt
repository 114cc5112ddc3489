/*
 * Adds a section to a sectioned RecyclerView adapter, made of a header and exactly one item. That
 * item holds a nested RecyclerView that scrolls sideways through title covers. Callers set titles
 * and listener on the section. Each bind builds a new CoversAdapter from whatever values they hold
 * at that moment, so a change shows on the next bind.
 */
package com.dorvavo.pocketmagsplus.ui.sections

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.swagger.client.models.TitleAppData

/**
 * Section showing a horizontal list of titles under a header.
 */
class HorizontalTitlesSection():
    Section(SectionParameters.builder()
    .itemResourceId(com.dorvavo.bakingheaven.R.layout.view_horizontal_recycler)
    .headerResourceId(com.jfc.component_views.R.layout.view_section_header)
    .build()
)
{
    /**
     * A null value is bound as an empty list, so the nested list shows no covers and does not
     * throw.
     */
    var titles: List<TitleAppData>? = null
    var listener: CoversAdapter.TitleClickListener? = null
    /**
     * The horizontal layout manager is set once, when the holder is created. Later binds swap only
     * the adapter.
     */
    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        view!!.findViewById<RecyclerView>(com.dorvavo.bakingheaven.R.id.recycler_view).layoutManager =
                LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * Because there is only one item, position is always 0 here. The adapter is replaced on every
     * bind rather than updated.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        holder!!.itemView.findViewById<RecyclerView>(com.dorvavo.bakingheaven.R.id.recycler_view).adapter =
                CoversAdapter.forTitles(titles ?: emptyList(), listener)
    }

    /**
     * The header comes from the SectionParameters and is not counted here.
     */
    override fun getContentItemsTotal(): Int
    {
        return 1 // the horizontal list is the only item
    }

}
