package com.dorvavo.magclonerreader.datamodel.v5

import com.dorvavo.magclonerreader.datamodel.Issue

/**
 * The user's latest issues across titles, wrapped with a success flag.
 */
class GetLatestIssues {
    val success: Boolean = false
    val value: ArrayList<Issue> = ArrayList()
}
