package com.dorvavo.magclonerreader.datamodel.v5

import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine

/**
 * The server's issue list for a title, wrapped with a success flag.
 */
class GetIssues {
    val success: Boolean = false
    val value: GetIssuesValue? = null

    fun getIssuesArray(magazine: Magazine?): ArrayList<Issue> = value?.getIssuesArray(magazine) ?: ArrayList()

    /** The issues of a title and whether the title may be searched. */
    class GetIssuesValue {
        val TitleAllowSearch: Boolean = false
        val Issues: ArrayList<Issue>? = null

        /** The issues, each given the title data of [magazine] when one is passed. */
        fun getIssuesArray(magazine: Magazine?): ArrayList<Issue>? {
            if (magazine != null) Issues?.forEach {
                it.titleGuid = magazine.titleGuid
                it.titleId = magazine.titleId
                if (it.titleName == null) it.titleName = magazine.name
            }
            return Issues
        }
    }
}
