/*
 * Loads one magazine's Plus issues, and the other titles of its category, into the inherited
 * sectioned adapter. It also keeps a favourite flag per title in SharedPreferences. setMagazine
 * must be called before start, toggleFavourite or getIssues, since each of them reads magazine
 * with !!. A successful response replaces all sections. A null body or a failure shows an error
 * whose retry button calls getIssues(true).
 */
package com.dorvavo.pocketmagsplus.ui.titlepage

import android.content.SharedPreferences
import android.content.res.Resources
import com.dorvavo.bakingheaven.R
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.magclonerreader.datamodel.Magazine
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

/** A Plus title page: the title's issues, titles of the same category, and the favourite flag. */
class PlusTitlePagePresenter @Inject constructor() : BasePlusRecyclerPresenter<PlusTitlePagePresenter.View>(),
        CoversAdapter.TitleClickListener {

    interface View : BaseRecyclerView {
        fun onIssueClick(issue: IssueAppData)
        fun onTitleClick(title: TitleAppData)
        fun setIsFavourite(favourite: Boolean)
        fun setTitle(name: String?)
    }

    @Inject lateinit var plusApi: PlusApi
    @Inject lateinit var plusTitles: PlusTitles
    @Inject lateinit var sharedPreferences: SharedPreferences
    @Inject lateinit var resources: Resources

    private var magazine: Magazine? = null

    fun setMagazine(magazine: Magazine) {
        this.magazine = magazine
    }

    override fun start() {
        mView?.setTitle(magazine!!.name)
        // Favourites are stored as the titleId in decimal text, so title 101 is matched as "101".
        mView?.setIsFavourite(getFavourites().contains(magazine!!.titleId.toString()))
        getIssues(true)
    }

    fun toggleFavourite() {
        // The set is copied into a new HashSet because Android requires the set returned by
        // getStringSet not to be changed in place.
        val favourites = HashSet(getFavourites())
        val id = magazine!!.titleId.toString()
        // remove returns false when the id was absent, which makes this one line a toggle. With
        // {"101"} and id "101" the result is an empty set, and a second call gives {"101"} again.
        // The empty set is stored as it is; the key is not removed.
        if (!favourites.remove(id)) favourites.add(id)
        sharedPreferences.edit().putStringSet(KEY_FAVOURITES, favourites).apply()
        mView?.setIsFavourite(favourites.contains(id))
    }

    fun getIssues(refresh: Boolean) {
        if (refresh) mView?.setLoadingIndicatorVisible(true)
        val titleId = magazine!!.titleId
        plusApi.getTitleIssues(PocketmagsPlus.PACKAGE_ID, titleId).enqueue(object : Callback<List<IssueAppData>> {
            override fun onResponse(call: Call<List<IssueAppData>>, response: Response<List<IssueAppData>>) {
                mView?.setLoadingIndicatorVisible(false)
                val issues = response.body()
                // Retrofit gives a response with no body for non-success codes, and that case is
                // treated as an error.
                if (issues == null) {
                    showError()
                    return
                }
                val issuesSection = IssuesSection(resources.getString(R.string.plus_title_issues)) { mView?.onIssueClick(it) }
                issuesSection.issues = issues
                // Clearing first stops a refresh from leaving the old sections beside the new
                // ones.
                adapter.removeAllSections()
                adapter.addSection(issuesSection)

                val titles = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)
                val categoryId = titles?.get(titleId)?.categoryId
                // Related titles share this title's categoryId. titleId is a Long here and an Int
                // in the magazine, so it goes through toInt before the comparison that leaves out
                // the shown title. When the title list is null, related is null and no titles
                // section is added.
                val related = titles?.values?.filter { it.categoryId == categoryId && it.titleId?.toInt() != titleId }
                if (!related.isNullOrEmpty()) {
                    val titlesSection = HorizontalTitlesSection()
                    titlesSection.titles = related
                    // The section's title clicks reach the view through this presenter's
                    // onTitleClick.
                    titlesSection.listener = this@PlusTitlePagePresenter
                    adapter.addSection(titlesSection)
                }
                mView?.setAdapter(adapter)
            }

            override fun onFailure(call: Call<List<IssueAppData>>, t: Throwable) {
                mView?.setLoadingIndicatorVisible(false)
                showError()
            }
        })
    }

    override fun onTitleClick(title: TitleAppData) {
        mView?.onTitleClick(title)
    }

    private fun getFavourites(): Set<String> = sharedPreferences.getStringSet(KEY_FAVOURITES, null) ?: emptySet()

    private fun showError() {
        mView?.showError(R.string.plus_error_loading, R.string.retry, android.view.View.OnClickListener { getIssues(true) })
    }

    companion object {
        const val KEY_FAVOURITES = "plus_favourites"
    }
}
