package com.dorvavo.magclonerreader.downloaders

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Messenger
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue

/**
 * Starts and stops [DownloadService] and finds the running one. The callback's Handlers receive its progress and
 * finish Messages.
 */
class DownloadServiceTool(private val callback: DownloadServiceCallback?) {

    /** Downloads the custom edition; with [force] pages already on disk are fetched again. */
    fun startDownload(context: Context, customIssue: CustomIssue?, force: Boolean) {
        customIssue ?: return
        start(context, customIssue.issue, true, customIssue.numberOfPages, force)
    }

    /** Downloads the print edition; with [force] pages already on disk are fetched again. */
    fun startDownload(context: Context, issue: Issue, force: Boolean) {
        start(context, issue, false, issue.numberOfPages, force)
    }

    private fun start(context: Context, issue: Issue, custom: Boolean, pages: Int, force: Boolean) {
        val intent = Intent(context, DownloadService::class.java)
                .putExtra(DownloadService.EXTRA_ISSUE, issue)
                .putExtra(DownloadService.EXTRA_CUSTOM, custom)
                .putExtra(DownloadService.EXTRA_PAGES, pages)
                .putExtra(DownloadService.EXTRA_FORCE, force)
        callback?.let {
            intent.putExtra(DownloadService.EXTRA_PROGRESS, Messenger(it.getProgressHandler()))
            it.getFinishHandler()?.let { handler -> intent.putExtra(DownloadService.EXTRA_FINISH, Messenger(handler)) }
        }
        context.startService(intent)
        callback?.onServiceConnected()
    }

    /** Stops the service and every queued download. */
    fun stopDownloads(context: Context) {
        context.stopService(Intent(context, DownloadService::class.java))
    }

    /** The running service; with [start] an idle one is started when none runs (it is there on a later call). */
    fun getService(context: Context, start: Boolean): DownloadService? {
        if (start && DownloadService.instance == null) {
            context.startService(Intent(context, DownloadService::class.java))
        }
        return DownloadService.instance
    }

    interface DownloadServiceCallback {
        fun getFinishHandler(): Handler?
        fun onServiceConnected()
        fun getProgressHandler(): Handler
    }
}
