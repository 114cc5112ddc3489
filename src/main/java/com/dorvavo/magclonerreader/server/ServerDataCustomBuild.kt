package com.dorvavo.magclonerreader.server

import com.android.volley.Response
import com.android.volley.toolbox.RequestFuture
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.requests.ReaderRequests
import com.dorvavo.magclonerreader.utils.DeviceInfo
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The server's custom-build editions of issues for this device's custom build version, kept once
 * fetched.
 */
@Singleton
class ServerDataCustomBuild @Inject constructor(private val requests: ReaderRequests, private val deviceInfo: DeviceInfo) {

    private val cache = HashMap<Int, CustomIssue>()

    /** Answer of the custom-issues request. */
    class CustomIssues {
        val success: Boolean = false
        val value: ArrayList<CustomIssue>? = null
    }

    /**
     * The kept custom edition of [issue]. When none is kept and [fetch] is set, asks the server and
     * waits for it, so [fetch] must not be set on the main thread.
     */
    fun getCustomIssue(issue: Issue, fetch: Boolean): CustomIssue? {
        synchronized(cache) { cache[issue.id]?.let { return it } }
        if (!fetch) return null
        val future = RequestFuture.newFuture<CustomIssues>()
        requests.get(url(listOf(issue)), CustomIssues::class.java, future, future, true)
        return try {
            keep(listOf(issue), future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS)).firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /** Fetches the custom editions of [issues]; on failure [listener] gets the ones already kept. */
    fun loadCustomIssues(issues: List<Issue>, listener: (ArrayList<CustomIssue>) -> Unit) {
        requests.get(url(issues), CustomIssues::class.java, Response.Listener { listener(keep(issues, it)) },
                Response.ErrorListener { listener(synchronized(cache) { ArrayList(issues.mapNotNull { cache[it.id] }) }) }, true)
    }

    private fun url(issues: List<Issue>) = requests.url(PATH_CUSTOM_ISSUES,
            "ids" to issues.joinToString(",") { it.id.toString() },
            "version" to deviceInfo.customBuildVersion.name)

    private fun keep(issues: List<Issue>, answer: CustomIssues?): ArrayList<CustomIssue> {
        val found = ArrayList<CustomIssue>()
        for (customIssue in answer?.value ?: ArrayList()) {
            val issue = issues.firstOrNull { it.id == customIssue.issueId } ?: continue
            customIssue.issue = issue
            found.add(customIssue)
        }
        synchronized(cache) { found.forEach { cache[it.issueId] = it } }
        return found
    }

    companion object {
        const val PATH_CUSTOM_ISSUES = "api/v5/issues/custom"
        private const val TIMEOUT_SECONDS = 30L
    }
}
