/*
 * Base for library screens, driving a LibraryBasePresenter through its View interface.
 * onViewCreated sets up a grid where loaded items take one column and every other row spans the
 * full width. It also makes pull to refresh reload the data, then attaches the presenter and
 * starts it. onResume reattaches and lets the presenter redraw, and onDestroyView detaches it. The
 * options menu mirrors presenter state: the show-hidden tick, archive of the current selection and
 * a store item shown only when the presenter allows it. Navigation callbacks go to the home
 * activity when it has the expected type and otherwise do nothing.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/** A library list screen: a sectioned grid with pull to refresh, the show-hidden filter, archive of the selection and the store link. */
abstract class LibraryBaseFragment<V : LibraryBasePresenter.View, T> : BaseFragment(), LibraryBasePresenter.View {

    /**
     * Subclasses return their injected presenter; it is used from onViewCreated on, so it must be
     * injected by then.
     */
    abstract val libraryPresenter: LibraryBasePresenter<V, T>

    /**
     * Must hand the presenter any arguments it needs and attach this view. It is called before
     * start and again on every resume, so the presenter always holds the current view.
     */
    abstract fun attachPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_generic_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Columns per row come from resources, so the grid width can vary by configuration.
        val span = resources.getInteger(R.integer.library_span)
        val manager = GridLayoutManager(context, span)
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerview)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Until an adapter is set, every position takes the full width.
                val adapter = recycler.adapter as? SectionedRecyclerViewAdapter ?: return span
                // Only loaded item rows get one column; headers and other section states fill the
                // row. For example, with a span of 3, three covers share a row while a header
                // stands alone.
                return if (adapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_ITEM_LOADED) 1 else span
            }
        }
        recycler.layoutManager = manager
        // Pull to refresh passes true, so loadData does not show the progress bar on top of the
        // swipe spinner.
        view.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setOnRefreshListener { libraryPresenter.loadData(true) }
        attachPresenter()
        // Runs on each view creation, so a recreated view triggers a fresh load.
        libraryPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        attachPresenter()
        libraryPresenter.onResume()
        // Only a fragment with no parent sets the toolbar title; when nested, the title is left to
        // the parent.
        if (parentFragment == null) baseActivityOrNull?.supportActionBar?.title = libraryPresenter.getToolbarTitle()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches so the presenter stops driving this view once the view hierarchy is gone.
        libraryPresenter.detachView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.library_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Re-read from preferences each time the menu is prepared, so the tick follows the stored
        // setting.
        menu.findItem(R.id.menu_library_show_hidden)?.isChecked = libraryPresenter.preferences.showHiddenItems()
        menu.findItem(R.id.menu_library_store)?.isVisible = libraryPresenter.shouldShowStoreMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_library_show_hidden -> {
            // isChecked still holds the old state here, so its negation is the new one.
            // Invalidating the menu re-runs onPrepareOptionsMenu to show the change.
            libraryPresenter.setFilteredItems(!item.isChecked)
            activity?.invalidateOptionsMenu()
            true
        }
        R.id.menu_library_archive -> {
            // Acts only with a non-empty selection, but the item is consumed either way.
            if (libraryPresenter.isSelecting) libraryPresenter.deleteSelected()
            true
        }
        R.id.menu_library_store -> {
            openStorePage()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /** Opens the store page of the title this list shows. */
    protected open fun openStorePage() {}

    /**
     * Invalidates the menu so the store item's visibility is re-evaluated once data is in.
     */
    override fun setAdapter(adapter: SectionedRecyclerViewAdapter) {
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
        activity?.invalidateOptionsMenu()
    }

    override fun setLoadingVisible(visible: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progressbar)?.visibility = if (visible) View.VISIBLE else View.GONE
        // Hiding also stops the swipe spinner, which ends a pull to refresh.
        if (!visible) view?.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout)?.isRefreshing = false
    }

    override fun onIssueClick(issue: Issue) {
        startReadMagazineUtil.StartReadMagazine(issue, null, toolBarColour, 0)
    }

    override fun onMagazineClick(magazine: Magazine) {
        (activity as? HomePmBaseActivity)?.loadFragmentLibraryIssue(magazine)
    }

    override fun gotoHome() {
        (activity as? HomePmBaseActivity)?.loadHomepage()
    }

    override fun startLogin() {
        (activity as? HomeBaseActivity)?.showLogin()
    }

    override fun startGiftCode() {
        (activity as? HomeBaseActivity)?.showVoucher()
    }

    override fun startRestore() {
        (activity as? HomeBaseActivity)?.showRestore()
    }
}
