/*
 * Library screen of issues in one of the LibraryIssuesType modes, chosen in newInstance and stored
 * with an optional magazine in the arguments. Each attach pushes the type and magazine into the
 * injected presenter before attaching this view, so a recreated fragment restores them from the
 * arguments. The fragment also handles title-specific callbacks: the toolbar colour and logo from
 * a HomeLayout, the store page, and the print-subscriber login. That login opens WebViewActivity
 * for a result and reloads when it returns.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.issues

import android.content.Intent
import android.os.Bundle
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.activities.webview.WebViewActivity
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBaseFragment
import com.dorvavo.magclonerbase.ui.fragments.library.base.LibraryBasePresenter
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import javax.inject.Inject

/** The owned issues of one title, the latest issues, or the issues on the device. */
class LibraryIssuesFragment : LibraryBaseFragment<LibraryIssuesPresenter.View, Issue>(), LibraryIssuesPresenter.View {

    @Inject lateinit var presenter: LibraryIssuesPresenter

    override val libraryPresenter: LibraryBasePresenter<LibraryIssuesPresenter.View, Issue>
        get() = presenter

    /**
     * Null for modes created without a magazine.
     */
    val magazine: Magazine?
        get() = arguments?.getParcelable(KEY_MAGAZINE)

    /**
     * Stored as the enum ordinal, so reordering LibraryIssuesType changes which type saved
     * arguments map to.
     */
    private val type: LibraryIssuesPresenter.LibraryIssuesType
        get() = LibraryIssuesPresenter.LibraryIssuesType.values()[requireArguments().getInt(KEY_TYPE)]

    /**
     * Needs the fragment to be attached; activity!! throws otherwise.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication)
                .appComponent
                .plusActivityComponent(ActivityModule(activity!!))
                .inject(this)
    }

    override fun attachPresenter() {
        presenter.type = type
        presenter.magazine = magazine
        presenter.attachView(this)
    }

    override fun openStorePage() {
        // Without a magazine, the store item does nothing.
        magazine?.let { (activity as? HomePmBaseActivity)?.loadFragmentTitleStorePage(it) }
    }

    override fun setHomeLayout(homeLayout: HomeLayout) {
        toolBarColour = homeLayout.titleColour
        // Kept in the base fragment's fields; toolBarColour is what onIssueClick passes when
        // opening an issue.
        toolbarLogoUrl = homeLayout.AppLogoURL
        (activity as? HomeBaseActivity)?.setToolbar(homeLayout.titleColour, true, homeLayout.AppLogoURL)
    }

    override fun setMagazineName(name: String?) {
        baseActivityOrNull?.supportActionBar?.title = name
    }

    override fun startApiLogin() {
        // Without a magazine, the login is for the app's standalone magazine.
        val title = magazine ?: presenter.appInfo.standaloneMagazine
        context?.let { WebViewActivity.showPrintSubscription(it, this, title, REQUEST_API_LOGIN, presenter.accountData.userDetails.userGuid) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads whatever the result code, so access granted on the login page shows up in the
        // list.
        if (requestCode == REQUEST_API_LOGIN) presenter.loadData(false)
        else super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val KEY_MAGAZINE = "magazine"
        private const val KEY_TYPE = "type"
        /**
         * Request code for the print-subscriber login, matched in onActivityResult.
         */
        const val REQUEST_API_LOGIN = 1003

        /**
         * Shortcut for the single-title mode with a required magazine.
         */
        fun getInstance(magazine: Magazine): LibraryIssuesFragment =
                newInstance(LibraryIssuesPresenter.LibraryIssuesType.SINGLE_TITLE, magazine)

        fun newInstance(type: LibraryIssuesPresenter.LibraryIssuesType, magazine: Magazine? = null) = LibraryIssuesFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_TYPE, type.ordinal)
                putParcelable(KEY_MAGAZINE, magazine)
            }
        }
    }
}
