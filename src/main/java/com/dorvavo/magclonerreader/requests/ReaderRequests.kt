package com.dorvavo.magclonerreader.requests

import android.net.Uri
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.SearchTitleResults
import com.dorvavo.magclonerreader.utils.AppInfo
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The reader's Volley requests to the store API (a title's issues, text search in a title); it
 * sends them on the app's one request queue, which the other Volley request classes share through [get].
 */
@Singleton
class ReaderRequests @Inject constructor(
        private val queue: RequestQueue,
        private val appInfo: AppInfo,
        private val gson: Gson,
        private val accountData: AccountData
) {

    fun getIssues(magazine: Magazine?, listener: Response.Listener<GetIssues>, error: Response.ErrorListener, shouldCache: Boolean) {
        val path = PATH_TITLE_ISSUES.format(Uri.encode(magazine?.titleGuid ?: ""))
        get(url(path, "userGuid" to userGuid(), "storeId" to appInfo.storeId), GetIssues::class.java, listener, error, shouldCache)
    }

    /** [query] comes already URI-encoded. */
    fun searchTitle(query: String, magazine: Magazine?, listener: Response.Listener<SearchTitleResults>, error: Response.ErrorListener) {
        val path = PATH_TITLE_SEARCH.format(Uri.encode(magazine?.titleGuid ?: ""))
        get(url(path, "storeId" to appInfo.storeId) + "&query=" + query, SearchTitleResults::class.java, listener, error, true)
    }

    fun userGuid(): String? = accountData.userDetails.userGuid

    /** The full address of an API [path], with the non-null [params] as its query. */
    fun url(path: String, vararg params: Pair<String, Any?>): String {
        val builder = Uri.parse(appInfo.baseUrl + path).buildUpon()
        for ((key, value) in params) if (value != null) builder.appendQueryParameter(key, value.toString())
        return builder.build().toString()
    }

    fun <T> get(url: String, type: Class<T>, listener: Response.Listener<T>, error: Response.ErrorListener, shouldCache: Boolean) {
        queue.add(GsonRequest(url, type, gson, listener, error).apply { setShouldCache(shouldCache) })
    }

    companion object {
        const val PATH_TITLE_ISSUES = "api/v5/titles/%s/issues"
        const val PATH_TITLE_SEARCH = "api/v5/titles/%s/search"
    }
}
