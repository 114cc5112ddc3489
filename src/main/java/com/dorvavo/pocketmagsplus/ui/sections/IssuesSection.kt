/*
 * Shows a header with a fixed title above one cover cell per issue, for the sectioned RecyclerView
 * adapter library. The layouts are fixed in the constructor, while the item count and each cell
 * come from issues. Tapping a cell passes that issue to onIssueClick.
 */
package com.dorvavo.pocketmagsplus.ui.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.bakingheaven.R
import com.dorvavo.pocketmagsplus.extensions.lowCoverUrl
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.swagger.client.models.IssueAppData

/** A titled grid of Plus issue covers. */
class IssuesSection(private val title: String, private val onIssueClick: (IssueAppData) -> Unit) :
        Section(SectionParameters.builder()
                .itemResourceId(R.layout.plus_cover_item)
                .headerResourceId(R.layout.plus_section_header)
                .build()) {

    /**
     * This is set after construction, so the section has no items until then.
     */
    var issues: List<IssueAppData> = emptyList()

    override fun getContentItemsTotal(): Int = issues.size

    /**
     * The library passes the view as nullable, and a null view would throw here.
     */
    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder = CoversAdapter.CoverHolder(view!!)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val issue = issues[position]
        (holder as CoversAdapter.CoverHolder).bind(issue.lowCoverUrl(), issue.name) { onIssueClick(issue) }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(view!!) {}

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        holder!!.itemView.findViewById<TextView>(R.id.plus_section_title).text = title
    }
}
