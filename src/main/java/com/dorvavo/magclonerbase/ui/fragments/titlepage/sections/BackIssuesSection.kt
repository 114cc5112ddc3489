/*
 * A section of issue cards for the title page, with a title header and a "see all" footer. It
 * shows at most maxItems issues. Pressing the footer lifts the cap to Int.MAX_VALUE, removes the
 * footer and asks the callback to redraw, so the section expands once and stays expanded. Issue
 * taps and overflow presses are passed to the callback.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import com.dorvavo.magclonerreader.datamodel.Issue
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** A titled grid of issue cards, capped at maxItems until "see all" in the footer is pressed. */
class BackIssuesSection(
        private val callback: TitlePageSectionCallback,
        private val title: String,
        private val showSpace: Boolean,
        private val colour: Int,
        private var maxItems: Int
) : Section(SectionParameters.builder()
        .itemResourceId(R.layout.card_generic)
        .headerResourceId(R.layout.view_section_header)
        .footerResourceId(R.layout.titlepage_section_footer)
        .build()) {

    /**
     * Replaced through setIssues, which does not notify; the owner redraws afterwards.
     */
    private var issues: List<Issue> = emptyList()

    fun setIssues(issues: List<Issue>) {
        this.issues = issues
    }

    /**
     * Caps the visible count: 10 issues with maxItems 4 give 4, and after "see all" give 10.
     */
    override fun getContentItemsTotal(): Int = minOf(issues.size, maxItems)

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = CardGenericViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val issue = issues[position]
        (holder as CardGenericViewHolder).bindStoreTitlePage(issue, showSpace, colour)
        // Card taps and overflow presses go to the callback with the bound issue.
        holder.itemView.setOnClickListener { callback.onIssueClick(issue) }
        holder.itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).setOnClickListener { callback.onIssueMenuClick(issue, it) }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.section_header_title).text = title
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<Button>(R.id.titlepage_section_footer_button).setOnClickListener {
            // The cap is lifted and the footer removed before notifyChange, so the redraw counts
            // every issue and no footer.
            maxItems = Int.MAX_VALUE
            setHasFooter(false)
            callback.notifyChange()
        }
    }
}
