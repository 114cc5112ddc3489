package com.dorvavo.magclonerreader.utils.issueread

import android.app.Activity
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import javax.inject.Inject

/**
 * Opens an issue in [IssueReaderActivity] at a page (the custom edition when one is given) and passes the reader's
 * page turns, or a start that could not show the issue, to its [Callback]: the one set here, else the activity.
 */
class StartReadMagazineUtil @Inject constructor(private val activity: Activity) {

    private var callback: Callback? = activity as? Callback

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun StartReadMagazine(issue: Issue, customIssue: CustomIssue?, toolbarColour: Int, page: Int = 0) {
        activeCallback = callback
        activity.startActivity(IssueReaderActivity.getIntent(activity, customIssue?.issue ?: issue,
                customIssue?.numberOfPages, toolbarColour, page))
    }

    interface Callback {
        fun onPageTurn(fromPage: Int, toPage: Int, issue: Issue, isCustom: Boolean)
        fun onCancelled()
    }

    companion object {
        /** The callback of the last start, for the reader it opened. */
        internal var activeCallback: Callback? = null
    }
}
