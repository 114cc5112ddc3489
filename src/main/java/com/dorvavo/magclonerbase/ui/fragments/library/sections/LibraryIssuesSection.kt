/*
 * One block of the library's sectioned list, made of owned issue cards with an optional header,
 * plus an empty card and a failed card from the sectioned RecyclerView library. The presenter
 * supplies each card's selection state and receives every tap, long press, overflow press and
 * retry, so the section keeps no selection of its own. The issues list is public and is replaced
 * from outside; the adapter has to be notified after that for the cards to change. emptyIcon
 * serves both the empty card and the failed card.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.sections

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesPresenter
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import com.dorvavo.magclonerbase.viewholders.EmptyLibraryViewHolder
import com.dorvavo.magclonerreader.datamodel.Issue
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** Owned issue cards of the library, under an optional sub-category header, with empty and failed states. */
class LibraryIssuesSection(
        private val presenter: LibraryIssuesPresenter,
        private val header: String?,
        private val view: LibraryIssuesPresenter.View?,
        private val emptyIcon: Int,
        private val emptyText: Int,
        private val accentColour: Int,
        private val hiddenItems: HiddenItems,
        private val isLoggedIn: Boolean,
        private val hasPrintSubscriptions: Boolean,
        private val isOnDevice: Boolean
) : Section(SectionParameters.builder()
        .itemResourceId(R.layout.card_generic)
        .headerResourceId(R.layout.view_section_header)
        .emptyResourceId(R.layout.library_empty)
        .failedResourceId(R.layout.library_failed)
        .build()) {

    /**
     * Exposes the library's hasHeader()/setHasHeader() as a property. The JvmName renames the
     * generated setter, so it does not clash on the JVM with the inherited setHasHeader(boolean).
     */
    var hasHeader: Boolean
        get() = hasHeader()
        @JvmName("setSectionHasHeader") set(value) = setHasHeader(value)

    /**
     * Positions given to onBindItemViewHolder index this list directly, so it must match the count
     * the adapter last read.
     */
    var issues: List<Issue> = emptyList()

    override fun getContentItemsTotal(): Int = issues.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = CardGenericViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val issue = issues[position]
        (holder as CardGenericViewHolder).bindLibrary(issue, accentColour, hiddenItems)
        // Selection lives in the presenter; each rebind redraws it from there.
        holder.setIsSelected(presenter.isSelected(issue))
        holder.itemView.setOnClickListener { presenter.onClickItem(issue) }
        // Returning true consumes the long press, so the click listener does not also fire.
        holder.itemView.setOnLongClickListener {
            presenter.toggleItemSelection(issue)
            true
        }
        holder.itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).setOnClickListener { presenter.onMenuClick(issue, it) }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // A null header gives an empty title.
        holder.itemView.findViewById<TextView>(R.id.section_header_title).text = header
    }

    override fun getEmptyViewHolder(view: View): RecyclerView.ViewHolder = EmptyLibraryViewHolder(view)

    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder) {
        // The empty card uses this section's icon; the rest of its content is left to
        // EmptyLibraryViewHolder, given the login, print-subscription and on-device flags.
        holder.itemView.findViewById<ImageView>(R.id.library_empty_icon).setImageResource(emptyIcon)
        (holder as EmptyLibraryViewHolder).bind(view, isLoggedIn, hasPrintSubscriptions, isOnDevice)
    }

    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {
        // The failed card reuses emptyIcon and emptyText.
        holder.itemView.findViewById<ImageView>(R.id.library_failed_icon).setImageResource(emptyIcon)
        holder.itemView.findViewById<TextView>(R.id.library_failed_text).setText(emptyText)
        // Tapping the failed card asks the presenter to load again.
        holder.itemView.setOnClickListener { presenter.refresh() }
    }
}
