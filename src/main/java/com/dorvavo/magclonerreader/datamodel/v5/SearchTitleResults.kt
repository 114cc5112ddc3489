package com.dorvavo.magclonerreader.datamodel.v5

import com.dorvavo.magclonerreader.datamodel.Issue

/**
 * The answer of a text search inside one title.
 */
class SearchTitleResults {
    val payload: SearchTitle = SearchTitle()
}

/** The hits of a title search, one per issue. */
class SearchTitle {
    val Issues: ArrayList<SearchIssue> = ArrayList()
}

/** One hit: the issue id, and the Issue the presenter links to it. */
class SearchIssue {
    val Id: Int = 0
    @Transient lateinit var issue: Issue
}
