/*
 * Presents every title of the Plus package as a one-span cover grid, with a category filter and an
 * A-Z or Z-A name sort. start loads the titles and, in parallel, the category list. showTitles
 * rebuilds the adapter from the PlusTitles cache after each load, popup choice or clear, using
 * categoryId and sort as the current state. If categories never arrive, the filter popup is empty
 * and the grid stays unfiltered.
 */
package com.dorvavo.pocketmagsplus.ui.allmagazines

import android.content.res.Resources
import com.dorvavo.bakingheaven.R
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmCategory
import com.dorvavo.base.ui.recycler.BaseRecyclerView
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.model.PopupFilterItem
import com.dorvavo.pocketmagsplus.ui.adapters.CoversAdapter
import com.dorvavo.pocketmagsplus.ui.base.BasePlusRecyclerPresenter
import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.TitleAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject

/** All titles of the Plus package in a grid, filtered by category and sorted by name. */
class PlusAllMagazinesPresenter @Inject constructor() : BasePlusRecyclerPresenter<PlusAllMagazinesPresenter.View>(),
        CoversAdapter.TitleClickListener {

    interface View : BaseRecyclerView {
        fun loadTitleLogo()
        fun onTitleClick(title: TitleAppData)
        fun showPopupFilter(items: List<PopupFilterItem>)
        fun showPopupSort(items: List<PopupFilterItem>)
    }

    @Inject lateinit var plusApi: PlusApi
    @Inject lateinit var plusTitles: PlusTitles
    @Inject lateinit var resources: Resources

    /**
     * A null categoryId means no filter, and sort holds SORT_AZ or SORT_ZA.
     */
    private var categories: List<CategoryAppData> = emptyList()
    private var categoryId: Int? = null
    private var sort = SORT_AZ

    override fun start() {
        mView?.loadTitleLogo()
        loadTitles(true)
        plusApi.getCategories().enqueue(object : Callback<List<CategoryAppData>> {
            override fun onResponse(call: Call<List<CategoryAppData>>, response: Response<List<CategoryAppData>>) {
                // An error response has no body and resets the list to empty.
                categories = response.body() ?: emptyList()
            }

            override fun onFailure(call: Call<List<CategoryAppData>>, t: Throwable) {}
        })
    }

    /**
     * Always one span, because this screen uses a plain CoversAdapter rather than the sectioned
     * adapter the base class measures.
     */
    override fun getSpanSize(position: Int): Int = 1

    fun loadTitles(refresh: Boolean) {
        if (refresh) mView?.setLoadingIndicatorVisible(true)
        plusTitles.load(PocketmagsPlus.PACKAGE_ID) { plusPackage ->
            mView?.setLoadingIndicatorVisible(false)
            if (plusPackage == null) {
                // The retry action reloads with the loading indicator shown again.
                mView?.showError(R.string.plus_error_loading, R.string.retry, android.view.View.OnClickListener { loadTitles(true) })
            } else {
                showTitles()
            }
        }
    }

    fun onPressFilterButton() {
        val titles = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)?.values ?: emptyList<TitleAppData>()
        // Only categories for which titlesOf finds at least one loaded title are offered; a null
        // id becomes 0 and a null name an empty string.
        mView?.showPopupFilter(categories
                .filter { FragmentPmCategory.titlesOf(it, titles.toList()).isNotEmpty() }
                .map { PopupFilterItem(it.id ?: 0, it.name ?: "", it.id == categoryId) })
    }

    fun onPressSortButton() {
        mView?.showPopupSort(listOf(
                PopupFilterItem(SORT_AZ, resources.getString(R.string.plus_sort_az), sort == SORT_AZ),
                PopupFilterItem(SORT_ZA, resources.getString(R.string.plus_sort_za), sort == SORT_ZA)))
    }

    fun onPopupItemSelected(type: PlusFilterPopup.PopupType, item: PopupFilterItem) {
        // item.id is a category id for FILTER and a sort constant for SORT, as the two popup
        // builders set them.
        if (type == PlusFilterPopup.PopupType.FILTER) categoryId = item.id else sort = item.id
        showTitles()
    }

    fun onPopupClear(type: PlusFilterPopup.PopupType) {
        if (type == PlusFilterPopup.PopupType.FILTER) categoryId = null else sort = SORT_AZ
        showTitles()
    }

    override fun onTitleClick(title: TitleAppData) {
        mView?.onTitleClick(title)
    }

    private fun showTitles() {
        val all = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)?.values?.toList() ?: emptyList()
        val category = categories.firstOrNull { it.id == categoryId }
        // A categoryId with no matching category falls back to all titles. Sorting uses the
        // lowercased name with unnamed titles first, so Z-A reverses the list and puts them last.
        val titles = (if (category == null) all else FragmentPmCategory.titlesOf(category, all))
                .sortedBy { it.name?.lowercase() }
        mView?.setAdapter(CoversAdapter.forTitles(if (sort == SORT_ZA) titles.reversed() else titles, this))
    }

    companion object {
        const val SORT_AZ = 0
        const val SORT_ZA = 1
    }
}
