/*
 * The library's title cards, one per Magazine, with the owned-issue count filled in lazily. If a
 * card binds before the presenter has a count for its title, the section asks the presenter to
 * load that title's issues. countsRequested records each titleId so the request is made only once,
 * and the count appears on a later bind. Selection, clicks, overflow menus and retry all go to the
 * presenter, as in LibraryIssuesSection.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.sections

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.fragments.library.titles.LibraryTitlesPresenter
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import com.dorvavo.magclonerbase.viewholders.EmptyLibraryViewHolder
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/** The grid of the user's titles, each with its owned-issue count, with empty and failed states. */
class MagazinesSection(
        private val presenter: LibraryTitlesPresenter,
        private val view: LibraryTitlesPresenter.View?,
        private val hiddenItems: HiddenItems,
        private val isLoggedIn: Boolean,
        private val apiLoginAvailable: Boolean
) : Section(SectionParameters.builder()
        .itemResourceId(R.layout.card_generic)
        .emptyResourceId(R.layout.library_empty)
        .failedResourceId(R.layout.library_failed)
        .build()) {

    /**
     * Writable only through setMagazines; the adapter needs a notify after a change.
     */
    var magazines: List<Magazine> = emptyList()
        private set
    /**
     * titleIds whose issues have been requested. The section never clears the set, so each titleId
     * is requested at most once for the life of a section instance.
     */
    private val countsRequested = HashSet<Int>()

    fun setMagazines(magazines: List<Magazine>) {
        this.magazines = magazines
    }

    override fun getContentItemsTotal(): Int = magazines.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = CardGenericViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val magazine = magazines[position]
        (holder as CardGenericViewHolder).bindLibrary(magazine, hiddenItems)
        holder.setIsSelected(presenter.isSelected(magazine))
        // null means the presenter has no count for this title yet.
        val count = presenter.getIssueCount(magazine)
        if (count != null) {
            // getQuantityString picks the plural form from count and also formats it in, so 1
            // gives the singular wording and 3 gives the plural with "3".
            holder.itemView.findViewById<TextView>(R.id.card_textview_secondary).text =
                    holder.itemView.resources.getQuantityString(R.plurals.library_issue_count, count, count)
        } else if (countsRequested.add(magazine.titleId)) {
            presenter.loadIssues(magazine)
        }
        holder.itemView.setOnClickListener { presenter.onClickItem(magazine) }
        holder.itemView.setOnLongClickListener {
            presenter.toggleItemSelection(magazine)
            true
        }
        holder.itemView.findViewById<ImageButton>(R.id.card_imagebutton_overflow).setOnClickListener { presenter.onMenuClick(magazine, it) }
    }

    override fun getEmptyViewHolder(view: View): RecyclerView.ViewHolder = EmptyLibraryViewHolder(view)

    /**
     * bind gets apiLoginAvailable in the third slot and false for the on-device flag; the icon
     * here is the fixed library tab drawable.
     */
    override fun onBindEmptyViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<ImageView>(R.id.library_empty_icon).setImageResource(R.drawable.tab_library)
        (holder as EmptyLibraryViewHolder).bind(view, isLoggedIn, apiLoginAvailable, false)
    }

    override fun onBindFailedViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<ImageView>(R.id.library_failed_icon).setImageResource(R.drawable.tab_library)
        holder.itemView.findViewById<TextView>(R.id.library_failed_text).setText(R.string.pm_library_error_loading)
        // Tapping the failed card asks the presenter to load again.
        holder.itemView.setOnClickListener { presenter.refresh() }
    }
}
