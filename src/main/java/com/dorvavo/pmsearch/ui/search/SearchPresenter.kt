/*
 * Drives a search screen's sectioned grid. start() adds a hidden search-results section and a
 * category section to the injected adapter, fetches categories and loads the Plus titles map; the
 * sections and that map only exist after start(). Typed text goes through search(), which waits
 * 500 ms on a Handler before startSearch calls the search API, and a response is dropped unless
 * the view's text still equals its query. Results are kept in searchSuggestions and passed through
 * filterSearch, which, when the view reports Plus-only, keeps only magazines whose titleId is a
 * key in plusMagazines; setSearchResults then pushes them into the section. Every section change
 * is followed by adapter.notifyDataSetChanged().
 */
package com.dorvavo.pmsearch.ui.search

import android.content.res.Resources
import android.os.Handler

import com.dorvavo.bakingheaven.R
import com.dorvavo.base.firebase.RemoteConfigImpl
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.pm.interfaces.OnFeatureItemClick
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.pmsearch.api.SearchApi
import com.dorvavo.pmsearch.ui.search.sections.CategorySection
import com.dorvavo.pmsearch.ui.search.sections.OnSectionClickListener
import com.dorvavo.pmsearch.ui.search.sections.SearchMagazineSection
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser

import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.TitleAppData

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchPresenter @Inject constructor() : BasePresenter<SearchPresenter.View>(), OnSectionClickListener {

    /**
     * Tags are the keys under which the two sections are added to, and later looked up from, the
     * adapter.
     */
    private val TagSearch = "SEARCH"
    private val TagCategories = "Categories"

    @Inject
    lateinit var resources: Resources

    @Inject
    lateinit var remoteConfig: RemoteConfigImpl

    @Inject
    lateinit var plusUser: PlusUser

    @Inject
    lateinit var plusApi: PlusApi
    @Inject
    lateinit var plusTitles: PlusTitles

    @Inject
    lateinit var searchApi: SearchApi

    @Inject
    lateinit var adapter: SectionedRecyclerViewAdapter

    /**
     * Holds the first two characters of the latest query longer than two characters, and is reset
     * to empty for shorter text and on clear.
     */
    private var searchQueryStart = ""
    /**
     * Last query passed to filterSearch, so onPlusToggled can refilter the stored results without
     * a new request.
     */
    private var savedQuery = ""
    /**
     * Titles for PocketmagsPlus.PACKAGE_ID keyed by title id; key membership decides both Plus
     * filtering and click routing.
     */
    private var plusMagazines: Map<Int, TitleAppData>? = null

    interface View : BaseView, OnFeatureItemClick {
        fun setPlusFilterVisible(visible: Boolean)
        fun setPlusFilterOn(on: Boolean)
        fun isPlusOnly(): Boolean
        fun setAdapter(adapter: SectionedRecyclerViewAdapter)
        val searchText: String
        fun onPlusTitleClick(magazine: Magazine)
        fun onViewMore(magazines: ArrayList<Magazine>)
    }

    /**
     * Unfiltered result list from the last successful search; the displayed list is always derived
     * from it.
     */
    var searchSuggestions: ArrayList<Magazine>? = null
    /**
     * Created on the first qualifying search and kept, so later calls can cancel a search still
     * waiting out its delay.
     */
    private var searchHandler: Handler? = null

    override fun start() {
        mView?.setPlusFilterVisible(false)
        setupAdapterDefaults()
        mView?.setAdapter(adapter)
        loadCategories()
        plusMagazines = plusTitles.getTitles(PocketmagsPlus.PACKAGE_ID)
    }

    private fun getSearchSection(): SearchMagazineSection? {
        return adapter.getSection(TagSearch) as? SearchMagazineSection
    }

    private fun getCategorySection(): CategorySection? {
        return adapter.getSection(TagCategories) as? CategorySection
    }

    /**
     * The search section is added first, so it sits above the categories; it starts hidden and
     * capped at getMaxSearchItems.
     */
    private fun setupAdapterDefaults() {
        val searchSection = SearchMagazineSection(this)
        searchSection.setVisible(false)
        searchSection.setMaxSearchItems(getMaxSearchItems())
        adapter.addSection(TagSearch, searchSection)

        adapter.addSection(TagCategories, CategorySection(this))

    }

    /**
     * Two full rows of titles: with a categories span of 6 and a titles span of 2, 6 / 2 = 3 per
     * row, giving 6; integer division makes a span of 5 give 2 per row, so 4.
     */
    private fun getMaxSearchItems(): Int {
        return 2 * (getSpanCount() / resources.getInteger(R.integer.search_titles_span))
    }

    fun getSpanCount(): Int {
        return resources.getInteger(R.integer.search_categories_span)
    }


    /**
     * Only a successful response replaces the categories; an error response or a network failure
     * leaves the section as it was.
     */
    private fun loadCategories() {
        plusApi.categories
                .enqueue(object : Callback<List<CategoryAppData>> {
                    override fun onResponse(call: Call<List<CategoryAppData>>, response: Response<List<CategoryAppData>>) {
                        if (response.isSuccessful) {
                            getCategorySection()?.setCategories(ArrayList<CategoryAppData>(response.body()!!))
                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun onFailure(call: Call<List<CategoryAppData>>, t: Throwable) {
                    }
                })
    }


    /**
     * Grid columns for the item at a position: a header or footer fills the row, a category cell
     * takes one column and a search result takes search_titles_span columns, so with spans of 6
     * and 2 three titles share a row.
     */
    fun getSpanSize(position: Int): Int {

        // Section headers and footers take the full width
        return if (adapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER || adapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_FOOTER) {
            getSpanCount()
        } else if (adapter.getSectionForPosition(position) is CategorySection) {
            1
        } else if (adapter.getSectionForPosition(position) is SearchMagazineSection) {
            resources.getInteger(R.integer.search_titles_span)
        } else {
            1
        }
    }

    /**
     * Each text longer than two characters restarts the 500 ms wait, so typing "abc" then "abcd"
     * within 500 ms runs only the "abcd" search. One or two characters change nothing visible, so
     * earlier results stay shown.
     */
    fun search(query: String?) {
        this.query = query
        if (query!!.length > 2) {
            searchQueryStart = query.substring(0, 2)
            if (searchHandler != null) {
                searchHandler!!.removeCallbacksAndMessages(null)
            } else {
                // The no-argument Handler binds to the calling thread's Looper, so the delayed
                // startSearch runs on that thread.
                searchHandler = Handler()
            }
            searchHandler?.postDelayed({ startSearch(query) }, 500)
        } else if (query.isEmpty()) {
            // A search still waiting out the delay is dropped with the text.
            searchHandler?.removeCallbacksAndMessages(null)
            clearSearch()
            getSearchSection()?.setVisible(false)
            mView?.setPlusFilterVisible(false)
            adapter.notifyDataSetChanged()
        } else {
            searchQueryStart = ""
        }
    }

    /**
     * Empties the suggestion list and the section's list in place rather than replacing them.
     */
    private fun clearSearch() {
        searchQueryStart = ""
        searchSuggestions?.clear()
        getSearchSection()?.magazines?.clear()
        adapter.notifyDataSetChanged()
    }


    /**
     * Shows the section as loading with no footer before the request, and offers the Plus filter
     * only to an active Plus user; page 1 is requested.
     */
    private fun startSearch(query: String) {
        mView?.setPlusFilterVisible(plusUser.isActive())
        getSearchSection()?.setVisible(true)
        getSearchSection()?.setState(Section.State.LOADING)
        getSearchSection()?.setHasFooter(false)
        adapter.notifyDataSetChanged()

        searchApi.search(query, 1).enqueue(object : Callback<ArrayList<Magazine>?> {
            override fun onResponse(call: Call<ArrayList<Magazine>?>?, response: Response<ArrayList<Magazine>?>?) {
                val searchText = mView?.searchText
                // Empty text means search() has already cleared and hidden the results, so they
                // are not brought back.
                if (searchText.isNullOrEmpty()) {
                    return
                }
                // Ignore results for any text other than the one now typed
                if (searchText != query) {
                    return
                }
                if (response != null && response.isSuccessful && response.body() != null) {
                    searchSuggestions = response.body()
                    // A non-empty list goes to filterSearch, which sets the final state; if
                    // filtering removes every item, setSearchResults shows EMPTY instead.
                    if (searchSuggestions?.size!! > 0) {
                        getSearchSection()?.setState(Section.State.LOADED)
                        filterSearch(query)
                    } else {
                        getSearchSection()?.setState(Section.State.EMPTY)
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    getSearchSection()?.setState(Section.State.FAILED)
                    adapter.notifyDataSetChanged()
                }
            }

            // A network failure shows FAILED; retry() runs search again with the stored query.
            override fun onFailure(call: Call<ArrayList<Magazine>?>?, t: Throwable?) {
                getSearchSection()?.setState(Section.State.FAILED)
                adapter.notifyDataSetChanged()
            }
        })

    }

    /**
     * filtered becomes true once any magazine is left out, so the section can show that the Plus
     * filter hid results: three suggestions with one Plus title give one shown and filtered true.
     */
    private fun filterSearch(query: String) {
        savedQuery = query
        if (searchSuggestions != null) {
            val filteredMagazines = arrayListOf<Magazine>()
            var filtered = false
            for (magazine in searchSuggestions!!) {
                if (mView?.isPlusOnly()!!) {
                    if (plusMagazines?.containsKey(magazine.titleId)!!)
                        filteredMagazines.add(magazine)
                    else
                        filtered = true
                } else {
                    filteredMagazines.add(magazine)
                }
            }
            setSearchResults(filteredMagazines, filtered)
        }
    }

    /**
     * The footer appears only when results exceed the cap, for example 7 results against a cap of
     * 6.
     */
    private fun setSearchResults(magazines: ArrayList<Magazine>, filtered: Boolean) {
        getSearchSection()?.magazines = magazines
        getSearchSection()?.plusMagazines = plusMagazines
        getSearchSection()?.plusFiltered = filtered
        getSearchSection()?.setVisible(true)
        getSearchSection()?.setHasFooter(magazines.size > getMaxSearchItems())
        if (magazines.size == 0) {
            getSearchSection()?.setState(Section.State.EMPTY)
        } else {
            getSearchSection()?.setState(Section.State.LOADED)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Last text passed to search, including short or empty text; retry and removePlusFilter reuse
     * it.
     */
    var query: String? = null

    /**
     * Refilters the stored suggestions against the view's current toggle without a new request.
     */
    fun onPlusToggled() {
        filterSearch(savedQuery)
    }

    /**
     * Plus handling applies only when the user is active and the title id is in plusMagazines;
     * every other click goes to the generic handler with source "search".
     */
    override fun onMagazineClick(magazine: Magazine) {
        if (plusUser.isActive() && plusMagazines != null && plusMagazines!!.containsKey(magazine.titleId)) {
            mView?.onPlusTitleClick(magazine)
        } else {
            mView?.onMagazineClick(magazine, null, true, "search")
        }
    }

    override fun onCategoryClick(category: CategoryAppData) {
        mView?.onCategoryClick(category)
    }

    override fun onSearchViewMore(magazines: ArrayList<Magazine>) {
        mView?.onViewMore(magazines)
    }

    /**
     * Turns the view's filter off first, so filterSearch reads isPlusOnly again and shows the
     * result of that new setting.
     */
    override fun removePlusFilter() {
        mView?.setPlusFilterOn(false)
        filterSearch(query!!)
    }

    /**
     * Goes through search, so a retry also waits 500 ms and needs text longer than two characters.
     */
    override fun retry() {
        search(query)
    }

}
