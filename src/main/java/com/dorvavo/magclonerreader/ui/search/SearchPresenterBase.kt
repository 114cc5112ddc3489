/*
 * Subclasses supply clearAdapter; both the loading state and the message states clear it first, so
 * old hits never stay under the spinner or the message. mView can be null when no view is
 * attached, and then the view calls do nothing.
 */
package com.dorvavo.magclonerreader.ui.search

import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.utils.StringUtils
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.requests.ReaderRequests
import javax.inject.Inject

/**
 * Common search-screen state on top of the reader's requests: the query and the loading, no-results and error states.
 */
abstract class SearchPresenterBase<V : SearchPresenterBase.BaseSearchView> : BasePresenter<V>() {

    @Inject lateinit var readerRequests: ReaderRequests
    @Inject lateinit var stringUtils: StringUtils

    var query: String? = null

    abstract fun clearAdapter()

    /**
     * The activity's setAdapter hides the loading view again once results arrive.
     */
    fun displayLoadingView() {
        clearAdapter()
        mView?.setEmptyViewVisible(false)
        mView?.setLoadingVisible(true)
    }

    fun displayNoResults() {
        showMessage(R.string.reader_search_no_results)
    }

    fun showGenericSearchError() {
        showMessage(R.string.reader_search_error)
    }

    /**
     * Hides loading and sets the text before the empty view is shown, so the old text is never
     * displayed.
     */
    private fun showMessage(text: Int) {
        clearAdapter()
        mView?.setLoadingVisible(false)
        mView?.setEmptyText(text)
        mView?.setEmptyViewVisible(true)
    }

    interface BaseSearchView {
        fun setEmptyViewVisible(visible: Boolean)
        fun setLoadingVisible(visible: Boolean)
        fun setEmptyText(text: Int)
    }
}
