package com.dorvavo.magclonerreader.datamodel.custombuild

import com.dorvavo.magclonerreader.datamodel.Issue

/**
 * The device-specific "custom build" edition of an [issue] and its page count. The server sends
 * issueId and numberOfPages; [issue] is attached on arrival.
 */
class CustomIssue {
    val issueId: Int = 0
    val numberOfPages: Int = 0
    @Transient lateinit var issue: Issue
}
