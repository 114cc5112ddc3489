/*
 * Runs a text search within one magazine and shows the matching issues as a list. A search first
 * loads the magazine's issue list, which is cached in issues once per magazine. It then asks the
 * server for matches, attaches to each result the cached Issue with the same id, and hands the
 * filled adapter to the view. setData must be called before search, because an empty query or a
 * missing magazine shows an error instead. The presenter also handles adapter clicks, registered
 * in attachView, and passes them to the view with the current query.
 */
package com.dorvavo.magclonerreader.ui.search

import com.android.volley.Response
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.SearchIssue
import com.dorvavo.magclonerreader.datamodel.v5.SearchTitle
import com.dorvavo.magclonerreader.datamodel.v5.SearchTitleResults

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SearchTitlePresenter @Inject constructor() : SearchPresenterBase<SearchTitlePresenter.View>(), SearchTitleAdapter.OnIssueClick {

    @Inject
    lateinit var adapter: SearchTitleAdapter

    /**
     * Filled by the first search and reused by later searches of the same magazine without another request.
     */
    private var issues: ArrayList<Issue>? = null

    var magazine: Magazine? = null

    fun setData(magazine: Magazine) {
        // Changing the magazine drops the cached issues so the next search reloads them. Setting
        // an equal magazine keeps the cache.
        if (magazine != this.magazine) issues = null
        this.magazine = magazine
    }

    fun search(query: String) {
        if (query.isNotEmpty() && magazine != null) {
            this.query = query
            startSearch()
        } else {
            showGenericSearchError()
        }
    }


    override fun attachView(view: View) {
        super.attachView(view)
        adapter.issueClick = this
    }

    /**
     * Runs the last query again so a re-created view gets its results back. Before the first
     * search this does nothing.
     */
    override fun start() {
        query?.let {
            search(it)
        }
    }

    private fun startSearch() {
        displayLoadingView()
        // The issues must be loaded before doSearch, because createAdapter dereferences issues
        // with !!.
        if (issues == null) {
            readerRequests.getIssues(magazine, Response.Listener { response ->
                if (response.success && response.value != null) {
                    this.issues = response.getIssuesArray(magazine)
                    doSearch()
                } else {
                    showGenericSearchError()
                }
            }, Response.ErrorListener { showGenericSearchError() }, false)
        } else {
            doSearch()
        }
    }

    private fun doSearch() {
        // query is non-null here because search sets it before startSearch. It is URI-encoded
        // before it is sent.
        readerRequests.searchTitle(stringUtils.uriEncode(query!!), magazine,
                Response.Listener<SearchTitleResults> { getSearchTitleResults ->
                    val results = getSearchTitleResults?.payload?.Issues
                    // A missing or empty Issues list shows the no-results state instead of an
                    // empty list.
                    if (results != null && getSearchTitleResults.payload.Issues.size > 0) {
                        createAdapter(getSearchTitleResults.payload)
                    } else {
                        displayNoResults()
                    }
                }, Response.ErrorListener { showGenericSearchError() })
    }

    private fun createAdapter(payload: SearchTitle) {
        //add the issues
        for (searchIssue in payload.Issues) {
            // A linear scan for each result. A result whose Id matches no cached issue keeps its
            // issue unset.
            for (issue in issues!!) {
                if (issue.id == searchIssue.Id) {
                    searchIssue.issue = issue
                    break
                }
            }
        }
        adapter.searchIssues = payload.Issues
        adapter.notifyDataSetChanged()
        val view = mView
        view?.setAdapter(adapter)
        view?.setEmptyViewVisible(false)
    }

    override fun clearAdapter() {
        mView?.setAdapter(null)
    }

    override fun issueClicked(searchIssue: SearchIssue) {
        // query was set by the search that produced this result.
        mView?.onTitleClicked(query!!, searchIssue.issue)
    }

    interface View : SearchPresenterBase.BaseSearchView {
        fun onTitleClicked(query: String, issue: Issue)
        fun setAdapter(adapter: SearchTitleAdapter?)
    }



}
