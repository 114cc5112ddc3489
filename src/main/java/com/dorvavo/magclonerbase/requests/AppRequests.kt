package com.dorvavo.magclonerbase.requests

import com.android.volley.Response
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetLatestIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetMagazine
import com.dorvavo.magclonerreader.requests.ReaderRequests
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Volley requests to the app API: the user's latest issues, and the Issue or Magazine behind a
 * deep link.
 */
@Singleton
class AppRequests @Inject constructor(private val requests: ReaderRequests, private val appInfo: AppInfo) {

    /** The user's issues of the last [days] days, at most [count]. */
    fun getUserLatestIssues(count: Int, days: Int, listener: Response.Listener<GetLatestIssues>, error: Response.ErrorListener, shouldCache: Boolean) {
        val url = requests.url(PATH_LATEST_ISSUES, "userGuid" to requests.userGuid(), "count" to count, "days" to days, "storeId" to appInfo.storeId)
        requests.get(url, GetLatestIssues::class.java, listener, error, shouldCache)
    }

    /** The issue a reader link ([url]) points to. */
    fun getIssueForUrl(url: String, listener: Response.Listener<GetIssues>, error: Response.ErrorListener) {
        val address = requests.url(PATH_ISSUE_FOR_URL, "url" to url, "userGuid" to requests.userGuid(), "storeId" to appInfo.storeId)
        requests.get(address, GetIssues::class.java, listener, error, true)
    }

    /** The title whose store page is named [name]. */
    fun getMagazineForUrl(name: String, listener: Response.Listener<GetMagazine>, error: Response.ErrorListener) {
        requests.get(requests.url(PATH_MAGAZINE_FOR_NAME, "name" to name), GetMagazine::class.java, listener, error, true)
    }

    companion object {
        const val PATH_LATEST_ISSUES = "api/v5/users/latestissues"
        const val PATH_ISSUE_FOR_URL = "api/v5/issues/forurl"
        const val PATH_MAGAZINE_FOR_NAME = "api/v5/titles/forname"
    }
}
