/*
 * Builds the store home page and keeps its latest-issues section in step with downloads.
 * onViewCreated sets up a horizontal latest-issues list, a "more" link and swipe-to-refresh. load
 * then runs two separate requests: one for the user's latest issues, and one for the Plus package,
 * whose titles become one horizontal row per category once the categories arrive. As the
 * LibraryUtils listener, the fragment reloads the latest issues on filter or refresh events and
 * redraws download pins on download, delete or service events. latestIssues is the list shared by
 * the adapter, the overflow menu and the pin updates.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.adapters.PmLatestIssueRecyclerAdapter
import com.dorvavo.magclonerbase.adapters.PmStoreRecyclerAdapter
import com.dorvavo.magclonerbase.adapters.holders.IssueCardViewHolder
import com.dorvavo.magclonerbase.adapters.interfaces.OnPopupMenuCalled
import com.dorvavo.magclonerbase.pm.views.PmHomepageCardBase
import com.dorvavo.magclonerbase.requests.AppRequests
import com.dorvavo.magclonerbase.ui.utils.LibraryUtils
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser
import com.dorvavo.pocketmagsplus.views.PlusHomepageAdvert
import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.PackageAppData
import io.swagger.client.models.TitleAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import javax.inject.Inject

/**
 * The store home page: the user's latest issues, the Plus advert for users without Plus, and one row of
 * titles per store category.
 */
class FragmentPmHome : FragmentPmBase(), OnPopupMenuCalled, LibraryUtils.OnLibraryUtilsListener {

    @Inject lateinit var appRequests: AppRequests
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var plusApi: PlusApi
    @Inject lateinit var plusTitles: PlusTitles
    @Inject lateinit var plusUser: PlusUser
    @Inject lateinit var libraryUtils: LibraryUtils

    /**
     * Created once in onViewCreated; each load replaces its issues, not the adapter itself.
     */
    private var latestAdapter: PmLatestIssueRecyclerAdapter? = null
    /**
     * The list last shown, or null for an anonymous user or a failed request; positions in the
     * latest-issues recycler index into it.
     */
    private var latestIssues: ArrayList<Issue>? = null

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pm_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PmLatestIssueRecyclerAdapter(context)
        adapter.init(requireContext(), this, this)
        latestAdapter = adapter
        view.findViewById<RecyclerView>(R.id.pm_home_latest_recycler).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        view.findViewById<View>(R.id.pm_home_latest_more).setOnClickListener {
            // Opens the full issue list with whatever latestIssues holds at click time, which is
            // null until the first answer.
            homeActivity?.loadFragmentIssuesList(0, latestIssues, getString(R.string.pm_home_latest_issues))
        }
        // A pull always reloads past the cache; the first load follows the refresh flag given to
        // newInstance.
        view.findViewById<SwipeRefreshLayout>(R.id.pm_home_swipe).setOnRefreshListener { load(true) }
        load(requireArguments().getBoolean(ARG_REFRESH))
    }

    override fun onResume() {
        super.onResume()
        // As the other pages do, the home page names itself each time it shows.
        baseActivityOrNull?.supportActionBar?.title = getString(R.string.app_name)
    }

    private fun load(refresh: Boolean) {
        loadLatestIssues(refresh)
        // The latest issues and the Plus package load side by side, and neither waits for the
        // other.
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            showAdvert(plusPackage)
            loadStoreRows(plusPackage?.titles)
        }
    }

    private fun loadLatestIssues(refresh: Boolean) {
        // An anonymous user gets no request, and the section is hidden.
        if (accountData.isUserAnon) return showLatestIssues(null)
        // The last argument is the inverse of refresh: a refresh reads past the request cache, as
        // the newInstance note says, and a normal load may use the cache. An unsuccessful or
        // failed response is shown as no issues.
        appRequests.getUserLatestIssues(LATEST_ISSUES_COUNT, LATEST_ISSUES_DAYS,
                { response -> showLatestIssues(if (response.success) response.value else null) },
                { showLatestIssues(null) }, !refresh)
    }

    private fun showLatestIssues(issues: ArrayList<Issue>?) {
        val root = view ?: return
        // Only the latest-issues answer stops the swipe spinner; the store rows may still be
        // loading when it stops.
        root.findViewById<SwipeRefreshLayout>(R.id.pm_home_swipe).isRefreshing = false
        latestIssues = issues
        latestAdapter?.setIssues(issues)
        latestAdapter?.notifyDataSetChanged()
        // A null list and an empty list both hide the section.
        root.findViewById<View>(R.id.pm_home_latest).visibility = if (issues.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun showAdvert(plusPackage: PackageAppData?) {
        // Cleared on every load so repeated loads never stack adverts; an active Plus user then
        // gets none.
        val container = view?.findViewById<FrameLayout>(R.id.pm_home_advert) ?: return
        container.removeAllViews()
        if (plusUser.isActive()) return
        val advert = PlusHomepageAdvert(requireContext())
        advert.listener = object : PmHomepageCardBase.CardListener {
            override fun onPositive() {
                homeActivity?.loadPmPlus()
            }
        }
        container.addView(advert)
        // The advert is still shown if the package failed to load; setPackage is just not called.
        if (plusPackage != null) advert.setPackage(plusPackage)
    }

    private fun loadStoreRows(titles: List<TitleAppData>?) {
        plusApi.getCategories().enqueue(object : Callback<List<CategoryAppData>> {
            override fun onResponse(call: Call<List<CategoryAppData>>, response: Response<List<CategoryAppData>>) {
                // An empty body shows no rows. On failure the existing rows stay as they are.
                showStoreRows(response.body() ?: emptyList(), titles)
            }

            override fun onFailure(call: Call<List<CategoryAppData>>, t: Throwable) {}
        })
    }

    private fun showStoreRows(categories: List<CategoryAppData>, titles: List<TitleAppData>?) {
        val rows = view?.findViewById<LinearLayout>(R.id.pm_home_rows) ?: return
        // Rows are rebuilt from scratch on each load, so a refresh does not duplicate them.
        rows.removeAllViews()
        for (category in categories) {
            val magazines = ArrayList(FragmentPmCategory.titlesOf(category, titles).map { Magazine(it) })
            // A category with no matching Plus titles gets no row.
            if (magazines.isEmpty()) continue
            val row = layoutInflater.inflate(R.layout.view_pm_home_row, rows, false)
            row.findViewById<TextView>(R.id.pm_home_row_title).text = category.name
            row.findViewById<View>(R.id.pm_home_row_more).setOnClickListener {
                homeActivity?.loadFragmentTitlesList(0, magazines, category.name)
            }
            row.findViewById<RecyclerView>(R.id.pm_home_row_recycler).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // Each row gets its own new list of titles, which its "more" link also passes on;
                // the source label is "home_" plus the category name.
                adapter = PmStoreRecyclerAdapter(layoutInflater, magazines, this@FragmentPmHome, false, "home_" + category.name)
            }
            rows.addView(row)
        }
    }

    override fun showPopupMenu(view: View, position: Int) {
        // A position outside latestIssues passes a null issue to getPopupMenu, and a null menu
        // from it is not shown.
        libraryUtils.getPopupMenu(latestIssues?.getOrNull(position), view, this)?.show()
    }

    /** Redraws the download pins of the visible latest-issue cards. */
    private fun updatePins() {
        val recycler = view?.findViewById<RecyclerView>(R.id.pm_home_latest_recycler) ?: return
        // Only holders the recycler currently has laid out are found; the rest are skipped.
        for (i in 0 until (latestIssues?.size ?: 0)) {
            val holder = recycler.findViewHolderForAdapterPosition(i) as? IssueCardViewHolder ?: continue
            latestAdapter?.updateDownloadedAmount(i, holder.issueProgress)
        }
    }

    /**
     * A filter change reloads the issues and may use the cache, while refresh goes past it.
     */
    override fun refreshFilter() = loadLatestIssues(false)

    override fun refreshDownload(issue: Issue?) = updatePins()

    override fun refreshDownload(issueId: Int) = updatePins()

    override fun deleteAllIssues(magazine: Magazine) = updatePins()

    override fun refresh() = loadLatestIssues(true)

    override fun reBindToService() = updatePins()

    companion object {
        const val ARG_REFRESH = "refresh"
        private const val LATEST_ISSUES_COUNT = 20
        private const val LATEST_ISSUES_DAYS = 30

        /** [refresh] loads the latest issues past the request cache. */
        @JvmStatic
        fun newInstance(refresh: Boolean): FragmentPmHome = FragmentPmHome().apply {
            arguments = Bundle().apply { putBoolean(ARG_REFRESH, refresh) }
        }
    }
}
