package com.dorvavo.magclonerreader.server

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
     * waits for the answer, so [fetch] must not be set on the main thread.
     */
    fun getCustomIssue(issue: Issue, fetch: Boolean): CustomIssue? {
        synchronized(cache) { cache[issue.id]?.let { return it } }
        if (!fetch) return null
        val future = RequestFuture.newFuture<CustomIssues>()
        val url = requests.url(PATH_CUSTOM_ISSUES, "ids" to issue.id, "version" to deviceInfo.customBuildVersion.name)
        requests.get(url, CustomIssues::class.java, future, future, true)
        val customIssue = try {
            future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS).value?.firstOrNull { it.issueId == issue.id }
        } catch (e: Exception) {
            null
        } ?: return null
        customIssue.issue = issue
        synchronized(cache) { cache[issue.id] = customIssue }
        return customIssue
    }

    companion object {
        const val PATH_CUSTOM_ISSUES = "api/v5/issues/custom"
        private const val TIMEOUT_SECONDS = 30L
    }
}
