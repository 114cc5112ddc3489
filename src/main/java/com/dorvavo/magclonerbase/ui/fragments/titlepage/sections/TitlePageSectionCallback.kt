package com.dorvavo.magclonerbase.ui.fragments.titlepage.sections

import android.view.View
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine

/** Callbacks from the title-page sections and purchase buttons to the screen that hosts them. */
interface TitlePageSectionCallback {
    fun onIssueClick(issue: Issue)
    fun onIssueBuyClick(issue: Issue)
    fun onSubscriptionClick()
    fun onAppClick(magazine: Magazine)
    fun onArticleClick(article: FeaturedArticle)
    fun onIssueMenuClick(issue: Issue, view: View)
    fun getIssueDownloadProgress(issue: Issue, custom: Boolean): Int
    fun notifyChange()
    fun isSubscriptionOnly(): Boolean
    fun onPlusClick() {}

    /** Redraws the cards so their download pins show the new state. */
    fun updateDownloadStatus(issueId: Int) {
        notifyChange()
    }
}
