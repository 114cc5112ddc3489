/*
 * Shows a magazine's title page as a grid RecyclerView whose content, menus and colours come from
 * an injected TitlePagePresenter, and carries out that presenter's View callbacks by opening
 * activities, dialogs and popups. onViewCreated sets up the grid and pull-to-refresh, picks the
 * magazine, then attaches the view, sets the magazine and activity and calls start. The presenter
 * is re-attached in onResume and onActivityResult and detached in onPause and onDestroy.
 * setHomeLayout stores the toolbar colour, logo URL and brand colour that later screens receive.
 * Download status updates arrive through OnUpdateDownloadStatus and go to the presenter.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jfc.component_views.decorators.ItemOffsetDecoration
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.LoginTools
import com.dorvavo.magclonerbase.interfaces.GetDownloadServiceTool
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerbase.ui.activities.ActivityWelcomeTourBranded
import com.dorvavo.magclonerbase.ui.activities.gifting.GiftActivationActivity
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.activities.webview.WebViewActivity
import com.dorvavo.magclonerbase.ui.dialogs.RestorePurchaseDialog
import com.dorvavo.magclonerbase.ui.fragments.featuredarticle.FeaturedArticleActivity
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesFragment
import com.dorvavo.magclonerbase.ui.fragments.subscriptions.SubscriptionsActivity
import com.dorvavo.magclonerbase.ui.popups.issue.PopupIssue
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.downloaders.interfaces.OnUpdateDownloadStatus
import com.dorvavo.magclonerreader.ui.search.SearchTitleActivity
import com.dorvavo.magclonerreader.utils.AppInfo
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import javax.inject.Inject

open class TitlePageFragment : BaseFragment(), TitlePagePresenter.View, OnUpdateDownloadStatus {

    /**
     * lateinit, so reading it before onInject has run throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var presenter: TitlePagePresenter
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var loginTools: LoginTools

    /**
     * Kept from onCreateOptionsMenu so onPrepareOptionsMenu can toggle search each time the menu
     * is rebuilt; null until the menu is first created.
     */
    private var menuSearch: MenuItem? = null
    /**
     * Non-null only when the host activity implements GetDownloadServiceTool.
     */
    private var downloadServiceTool: GetDownloadServiceTool? = null

    companion object {
        /**
         * The magazine is stored under "magazine"; onViewCreated reads it back only in the
         * Pocketmags build, where a missing argument makes the !! throw.
         */
        fun newInstance(magazine: Magazine): TitlePageFragment {
            return TitlePageFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("magazine", magazine)
                }
            }
        }
    }

    /**
     * Builds an activity-scoped component from the application's component and injects presenter,
     * appInfo and loginTools; activity!! throws if the fragment is not attached.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication)
            .appComponent
            .plusActivityComponent(ActivityModule(activity!!))
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The shared layout must contain the recyclerview, swiperefreshlayout and progressbar ids
        // that the other methods look up.
        return inflater.inflate(R.layout.fragment_generic_recycler, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        downloadServiceTool = activity as? GetDownloadServiceTool
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        setupRecyclerView()
        // The Pocketmags build shows whichever magazine was passed in, while other builds always
        // use the app's single standalone magazine.
        val magazine: Magazine = if (appInfo.isPocketmagsApp) {
            arguments!!.getParcelable("magazine")!!
        } else {
            appInfo.standaloneMagazine
        }

        // View, magazine and activity are all set before start, so callbacks made from start find
        // a view and a magazine.
        presenter.attachView(this)
        presenter.magazine = magazine
        presenter.setActivity(activity!!)
        presenter.start()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.titlepage_menu, menu)

        menuSearch = menu.findItem(R.id.menu_search)

        // Worked out only when the menu is created; reloadOptions invalidates the menu so this
        // runs again.
        menu.findItem(R.id.menu_login).isVisible = presenter.shouldShowLogin()

        // Only ever made visible here and never hidden, so outside Pocketmags the visibility from
        // the menu resource holds.
        menu.findItem(R.id.menu_title_info).also {
            if (presenter.isPocketmags()) it.isVisible = true
        }

        activity?.also { activity ->

            val searchManager = activity.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            // Safe cast: if the action view is not a SearchView, every search setup call below is
            // skipped.
            val searchView = menuSearch?.actionView as? SearchView
            searchView?.queryHint = getString(R.string.search)
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(activity.componentName))
            searchView?.setIconifiedByDefault(true)
            searchView?.isFocusable = false
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Clears focus to drop the keyboard, then opens the search screen; returning true
                // stops SearchView from also firing its default searchable intent.
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchView?.clearFocus()
                    showSearch(query)
                    return true
                }

                // Returning false leaves typing to SearchView's default handling.
                override fun onQueryTextChange(newText: String): Boolean = false
            })

        }
    }

    /**
     * Runs whenever the menu is shown or invalidated, so search follows the current
     * presenter.allowSearch result.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menuSearch?.also {
            it.isVisible = presenter.allowSearch()
            it.isEnabled = presenter.allowSearch()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_share_single -> {
                presenter.shareLatestIssue()
                true
            }
            // Does nothing if the host is not a HomePmBaseActivity, but still reports the item as
            // handled.
            R.id.menu_title_info -> {
                (activity as? HomePmBaseActivity)?.loadFragmentTitleInfo(presenter.magazine, toolBarColour, toolbarLogoUrl)
                true
            }
            R.id.menu_login -> {
                showLoginScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Re-attaches first because a result can arrive while paused, when the view is detached; only
     * results the presenter does not handle go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.attachView(this)
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.attachView(this)
        presenter.onResume()
        hideKeyboard()
    }

    override fun onPause() {
        super.onPause()
        // Detached while paused; onResume and onActivityResult attach it again.
        presenter.detachView()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Each position's width in columns comes from the presenter; with spanCount 2, returning 2
     * gives a full-width row and returning 1 gives a half-width cell.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = presenter.getSpanSize(position)
    }


    /*
     * Implementation of TitlePagePresenter.View
     */
    override fun goBack() {
        activity?.onBackPressed()
    }

    override fun gotoPlus() {
        (activity as? HomePmBaseActivity)?.loadPmPlusTitle(presenter.magazine, false)
    }

    /**
     * Does nothing once the fragment's view is gone.
     */
    override fun setAdapter(adapter: SectionedRecyclerViewAdapter) {
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter = adapter
    }

    /**
     * These stored values are reused by the title-info, article, issue popup and subscription
     * screens and by readIssue.
     */
    override fun setHomeLayout(homeLayout: HomeLayout) {
        toolBarColour = homeLayout.titleColour
        toolbarLogoUrl = homeLayout.AppLogoURL
        brandColour = homeLayout.buttonColour
        (activity as? HomeBaseActivity)?.apply {
            setToolbar(homeLayout.titleColour, true, homeLayout.AppLogoURL)
        }
        view?.findViewById<ProgressBar>(R.id.progressbar)?.also {
            it.indeterminateTintList = ColorStateList.valueOf(homeLayout.buttonColour)
        }
    }

    override fun setLoadingVisible(visible: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progressbar)?.also {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
        // When loading ends, also stops the pull-to-refresh spinner started in setupRecyclerView.
        if (!visible) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).isRefreshing = false
        }
    }

    override fun setMagazineName(name: String?) {
        baseActivityOrNull?.supportActionBar?.apply {
            title = name
        }
    }

    override fun reloadOptions() {
        activity?.invalidateOptionsMenu()
    }

    override fun showApiLogin() {
        // Skipped when the fragment has no context.
        context?.also { context ->
            WebViewActivity.showPrintSubscription(context, this, presenter.magazine, LibraryIssuesFragment.REQUEST_API_LOGIN, presenter.getUserGuid())
        }
    }

    override fun showArticle(article: FeaturedArticle) {
        // Index 0 is treated as the latest issue, so issues must be non-null and non-empty or this
        // throws.
        val latestIssue = presenter.presenterData.issues!![0]
        FeaturedArticleActivity.show(this, article, latestIssue, presenter.presenterData.subscriptions, toolBarColour)
    }

    override fun showIssuePopup(issue: Issue) {
        PopupIssue.show(this, issue, toolBarColour, brandColour, toolbarLogoUrl)
    }

    override fun showLoginScreen() {
        loginTools.showLogin(this, presenter.presenterData.printSubs)
    }

    override fun showRestore() {
        val fragment = RestorePurchaseDialog.newInstance(presenter.presenterData.printSubs)
        // The dialog is shown only while an activity is present, under the tag "restoredialog".
        activity?.supportFragmentManager?.also { fragment.show(it, "restoredialog") }
    }

    override fun showSubscriptionPopup(subscriptions: GetSubscriptions.GetSubscriptionsValue, latestIssue: Issue) {
        SubscriptionsActivity.show(this, subscriptions, latestIssue, toolBarColour, brandColour)
    }

    override fun showWelcomeTour(issues: ArrayList<Issue>, subs: GetSubscriptions.GetSubscriptionsValue) {
        ActivityWelcomeTourBranded.show(this, issues, subs)
    }

    override fun gotoAppStore(magazine: Magazine) {
        // The store intent carries a referral built from the "android_morefrompub" source and the
        // app name.
        startActivity(appInfo.getAppStoreIntent(magazine, appInfo.getUtmReferral("android_morefrompub", appInfo.appName)))
    }

    override fun readIssue(issue: Issue, page: Int) {
        // The requested page and the toolbar colour go to the reader; the second argument is
        // passed as null.
        startReadMagazineUtil.StartReadMagazine(issue, null, toolBarColour, page)
    }
    /*
     * End implementation of TitlePagePresenter.View
     */


    override fun updateDownloadStatus(issueId: Int) {
        // Hands the issue id straight to the presenter, which decides what to refresh.
        presenter.updateDownloadStatus(issueId)
    }

    /*
     * Start helper functions
     */

    private fun setupRecyclerView() {

        // The column count is read from the presenter here, before start has been called.
        val manager = GridLayoutManager(context, presenter.spanCount)
        manager.spanSizeLookup = spanSizeLookup
        view!!.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(ItemOffsetDecoration(16))

        (view!!.findViewById<RecyclerView>(R.id.recyclerview).itemAnimator as? SimpleItemAnimator)?.also {
            // With change animations off, a changed item rebinds in place instead of cross-fading.
            it.supportsChangeAnimations = false
        }

        view!!.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).also {
            // A pull forces a reload through loadData(true); setLoadingVisible(false) later clears
            // the spinner.
            it.setOnRefreshListener { presenter.loadData(true) }
        }

    }

    /**
     * Called from onResume to dismiss any keyboard left open; does nothing without an activity.
     */
    private fun hideKeyboard() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /*
     * End helper functions
     */

    fun restorePurchases() {
        (activity as? HomeBaseActivity)?.restorePurchases()
    }

    /**
     * Opens gift activation with this fragment as the caller.
     */
    fun showGiftActivation() {
        GiftActivationActivity.show(this)
    }

    /**
     * Also called when a query is submitted from the toolbar SearchView; the search is run against
     * the presenter's magazine.
     */
    fun showSearch(query: String) {
        SearchTitleActivity.showSearch(this, query, presenter.magazine)
    }

}
