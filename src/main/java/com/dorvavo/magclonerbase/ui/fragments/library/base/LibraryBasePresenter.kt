/*
 * Shared presenter for library lists of items of type T. loadData shows the progress bar, except
 * on pull to refresh, and calls the subclass's getData; start triggers the first load. The
 * multi-selection used for archiving lives here, and every change to it redraws the injected
 * adapter. LibraryUtils callbacks end in either a full adapter redraw or a reload. These cover
 * download changes, service rebinds, refresh and delete-all; delete-all reloads only after the
 * user confirms a dialog.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.base

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Resources
import com.dorvavo.base.api.IssueTitleService
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerbase.ui.fragments.library.sections.LibrarySectionFactory
import com.dorvavo.magclonerbase.ui.utils.LibraryUtils
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.preferences.MCPreferences
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.FileTools
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import javax.inject.Inject

/**
 * A library list: loads items of type T, filters hidden ones, builds sections through the
 * factory, and keeps the multi-selection used to archive items.
 */
abstract class LibraryBasePresenter<V : LibraryBasePresenter.View, T> : BasePresenter<V>(), LibraryUtils.OnLibraryUtilsListener {

    @Inject lateinit var issueTitleService: IssueTitleService
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var preferences: MCPreferences
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var hiddenItems: HiddenItems
    @Inject lateinit var sectionFactory: LibrarySectionFactory
    @Inject lateinit var adapter: SectionedRecyclerViewAdapter
    @Inject lateinit var resources: Resources
    @Inject lateinit var libraryUtils: LibraryUtils
    @Inject lateinit var fileTools: FileTools

    /** The unfiltered items of the last load; null until loaded or when loading failed. */
    @JvmField var items: List<T>? = null

    /**
     * Kept in insertion order; isSelecting is true while at least one item is in it.
     */
    private val selection = ArrayList<T>()

    /**
     * Returns the live list rather than a copy, so it changes as the selection changes.
     */
    val selectedItems: List<T>
        get() = selection

    val isSelecting: Boolean
        get() = selection.isNotEmpty()

    fun setItems(list: List<T>?) {
        items = list
    }

    fun isSelected(item: T): Boolean = selection.contains(item)

    fun toggleItemSelection(item: T) {
        // remove returns false when the item was not selected, so one call toggles: the first tap
        // adds, the second removes. Items that are equal count as the same.
        if (!selection.remove(item)) selection.add(item)
        // A full redraw so each row re-reads whether it is selected.
        adapter.notifyDataSetChanged()
    }

    fun clearSelection() {
        selection.clear()
        adapter.notifyDataSetChanged()
    }

    fun loadData(refresh: Boolean) {
        // mView may be null while detached; the data is fetched anyway.
        if (!refresh) mView?.setLoadingVisible(true)
        getData()
    }

    /** Redraws the rows so their download pins read the current state of the issue. */
    fun updateItemStatus(id: Int) {
        adapter.notifyDataSetChanged()
    }

    override fun start() {
        super.start()
        // The first load shows the progress bar.
        loadData(false)
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so rows re-read state that may have changed while the screen was
        // hidden.
        adapter.notifyDataSetChanged()
    }

    open fun getToolbarTitle(): String = resources.getString(R.string.library_title)

    open fun setFilteredItems(showHidden: Boolean) {
        // The base version only stores the flag; it does not refilter or reload the list.
        sharedPreferences.edit().putBoolean(MCPreferences.KEY_SHOW_HIDDEN, showHidden).apply()
    }

    open fun getIssueCount(magazine: Magazine): Int? = null

    abstract fun getData()
    abstract fun shouldShowStoreMenu(): Boolean
    abstract fun onClickItem(item: T)
    abstract fun deleteSelected()
    abstract fun onMenuClick(item: T, view: android.view.View)
    abstract fun notifyItemChanged(item: T)

    override fun refreshDownload(issue: Issue?) {
        // A null issue is passed on as id 0.
        updateItemStatus(issue?.id ?: 0)
    }

    override fun refreshDownload(issueId: Int) {
        updateItemStatus(issueId)
    }

    override fun deleteAllIssues(magazine: Magazine) {
        // Asks for confirmation first. Only the positive button deletes the title's files and
        // reloads; either button closes the dialog.
        mView?.showDialog(R.string.dialog_archive, R.string.dialog_archive_all_issues_message, R.string.ok, R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        fileTools.deleteMagazine(magazine)
                        loadData(false)
                    }
                    dialog.dismiss()
                })
    }

    override fun refresh() {
        loadData(false)
    }

    override fun reBindToService() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Implemented by LibraryBaseFragment, except startApiLogin, which each concrete fragment
     * supplies.
     */
    interface View : BaseView {
        fun setAdapter(adapter: SectionedRecyclerViewAdapter)
        fun setLoadingVisible(visible: Boolean)
        fun onIssueClick(issue: Issue)
        fun onMagazineClick(magazine: Magazine)
        fun gotoHome()
        fun startLogin()
        fun startGiftCode()
        fun startRestore()
        fun startApiLogin()
    }
}
