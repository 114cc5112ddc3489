/*
 * Presents the Featured tab through a sectioned adapter, with a horizontal row of all package
 * titles above a list of the package's issues. start wires both sections into the shared adapter
 * and loads. Each load fetches the package and the issue list independently and refreshes the
 * adapter as each arrives. Only the issue request drives the loading indicator and the error with
 * retry.
 */
package com.dorvavo.pocketmagsplus.ui.featured

import android.content.res.Resources
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter
import com.dorvavo.pocketmagsplus.ui.sections.HorizontalTitlesSection
import com.dorvavo.pocketmagsplus.ui.sections.IssuesSection
import io.swagger.client.models.IssueAppData
import io.swagger.client.models.TitleAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

/** The Featured tab: a row of the package's titles above its latest issues. */
class PlusFeaturedPresenter @Inject constructor() : BasePlusRecyclerPresenter<PlusFeaturedPresenter.View>(),
        CoversAdapter.TitleClickListener {

    interface View : BaseRecyclerView {
        fun loadTitleLogo()
        fun onIssueClick(issue: IssueAppData)
        fun onTitleClick(magazine: TitleAppData)
    }

    @Inject lateinit var plusApi: PlusApi
    @Inject lateinit var plusTitles: PlusTitles
    @Inject lateinit var resources: Resources

    /**
     * issuesSection needs resources for its header, so it is created in start; load and refresh
     * must not run before start.
     */
    private val titlesSection = HorizontalTitlesSection()
    private lateinit var issuesSection: IssuesSection

    override fun start() {
        mView?.loadTitleLogo()
        titlesSection.listener = this
        issuesSection = IssuesSection(resources.getString(R.string.plus_latest_issues)) { mView?.onIssueClick(it) }
        // Clearing first keeps a repeated start from adding the sections twice.
        adapter.removeAllSections()
        adapter.addSection(titlesSection)
        adapter.addSection(issuesSection)
        mView?.setAdapter(adapter)
        load(true)
    }

    /**
     * Reloads both requests without showing the loading indicator.
     */
    fun refresh() {
        load(false)
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    override fun onTitleClick(title: TitleAppData) {
        mView?.onTitleClick(title)
    }

    private fun load(showLoading: Boolean) {
        if (showLoading) mView?.setLoadingIndicatorVisible(true)
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            titlesSection.titles = plusPackage?.titles?.sortedBy { it.name }
            adapter.notifyDataSetChanged()
        }
        plusApi.getPackageIssues(PocketmagsPlus.PACKAGE_ID).enqueue(object : Callback<List<IssueAppData>> {
            override fun onResponse(call: Call<List<IssueAppData>>, response: Response<List<IssueAppData>>) {
                // Only the issues response hides the indicator, whichever request finishes last.
                mView?.setLoadingIndicatorVisible(false)
                val issues = response.body()
                if (issues == null) {
                    showError()
                    return
                }
                issuesSection.issues = issues
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<List<IssueAppData>>, t: Throwable) {
                mView?.setLoadingIndicatorVisible(false)
                showError()
            }
        })
    }

    private fun showError() {
        // Retry reloads both requests, this time with the loading indicator.
        mView?.showError(R.string.plus_error_loading, R.string.retry, android.view.View.OnClickListener { load(true) })
    }
}
