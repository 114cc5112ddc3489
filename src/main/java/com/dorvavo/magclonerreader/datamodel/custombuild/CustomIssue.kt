package com.dorvavo.magclonerreader.datamodel.custombuild

import com.dorvavo.magclonerreader.datamodel.Issue

/**
 * The device-specific "custom build" edition of an [issue]: where its pages are and how many.
 * The server sends issueId, version, issueUrl and numberOfPages; [issue] is attached on arrival.
 */
class CustomIssue {
    val issueId: Int = 0
    val version: String? = null
    val issueUrl: String? = null
    val numberOfPages: Int = 0
    @Transient lateinit var issue: Issue
}
