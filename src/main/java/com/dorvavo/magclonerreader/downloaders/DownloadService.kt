/*
 * An Android started Service that holds two IssueDownload queues, print and custom edition, which
 * both post their jobs to the same HandlerThread, so all downloads run one after another in
 * posting order. onStartCommand reads the Issue and its options from the Intent extras and queues
 * one job. Each job saves the issue data, fetches its pages, sends progress Messages, then a
 * finish Message, and calls stopSelf with its own startId. onDestroy raises the stopped flag,
 * which the page loop checks between pages, and quits the thread. The static instance is set in
 * onCreate and cleared in onDestroy.
 */
package com.dorvavo.magclonerreader.downloaders

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.downloaders.issuedownload.HttpFiles
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.FilePathBuilder
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.magclonerreader.utils.issueread.PathBuilderBase
import java.io.IOException
import java.util.Collections

/**
 * Downloads issues' page images, one issue at a time on a background thread, into the issue folder; progress and
 * finish go as Messages (what, arg1 = issue id, arg2 = percent or 1/0 success) to the Messengers in the start Intent.
 * Started through [DownloadServiceTool]; stops itself when the queue is done.
 */
class DownloadService : Service() {

    private lateinit var thread: HandlerThread
    private lateinit var worker: Handler
    private lateinit var appInfo: AppInfo
    private lateinit var filePathBuilder: FilePathBuilder
    private lateinit var fileTools: FileTools
    /**
     * Volatile because onDestroy writes it on the main thread while the worker thread reads it.
     */
    @Volatile private var stopped = false

    private val printIssueDownload = IssueDownload(false)
    private val customIssueDownload = IssueDownload(true)

    fun getPrintIssueDownload(): IssueDownload = printIssueDownload

    fun getCustomIssueDownload(): IssueDownload = customIssueDownload

    override fun onCreate() {
        super.onCreate()
        appInfo = AppInfo(resources)
        filePathBuilder = FilePathBuilder(StorageLocation(applicationContext))
        fileTools = FileTools(filePathBuilder)
        thread = HandlerThread(TAG)
        // The thread must be started before its looper is asked for, or there is no looper for the
        // Handler.
        thread.start()
        worker = Handler(thread.looper)
        // Published after every field is set, so getService never hands out a half-built service.
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null Intent or one without an issue queues nothing, and START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        val issue = intent?.getParcelableExtra<Issue>(EXTRA_ISSUE) ?: return START_NOT_STICKY
        val custom = intent.getBooleanExtra(EXTRA_CUSTOM, false)
        val download = if (custom) customIssueDownload else printIssueDownload
        // The pages extra falls back to the issue's own page count.
        download.queue(issue, intent.getIntExtra(EXTRA_PAGES, issue.numberOfPages), intent.getBooleanExtra(EXTRA_FORCE, false),
                intent.getParcelableExtra(EXTRA_PROGRESS), intent.getParcelableExtra(EXTRA_FINISH), startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        stopped = true
        thread.quit()
        instance = null
        super.onDestroy()
    }

    /** One kind of download (print or custom edition) and the issues it has queued. */
    inner class IssueDownload(private val custom: Boolean) {

        /**
         * Synchronized because ids are added on the main thread and removed on the worker thread;
         * an id stays in it from queueing until its job ends, including while it waits behind
         * other jobs.
         */
        private val issueIds: MutableSet<Int> = Collections.synchronizedSet(HashSet())

        fun checkIsDownloading(issue: Issue): Boolean = issueIds.contains(issue.id)

        fun queue(issue: Issue, pages: Int, force: Boolean, progress: Messenger?, finish: Messenger?, startId: Int) {
            issueIds.add(issue.id)
            worker.post {
                val done = download(issue, pages, force, progress)
                issueIds.remove(issue.id)
                finish?.send(Message.obtain(null, MSG_FINISHED, issue.id, if (done) 1 else 0))
                // Stops the service only if startId is the latest start, so commands that arrived
                // later keep it alive.
                stopSelf(startId)
            }
        }

        private fun download(issue: Issue, pages: Int, force: Boolean, progress: Messenger?): Boolean {
            val issueUrl = PathBuilderBase.getIssueUrl(appInfo.baseUrl, issue.id)
            val folder = if (custom) PathBuilderBase.FOLDER.CUSTOM else PathBuilderBase.FOLDER.HIGH
            try {
                fileTools.saveIssue(issue)
                for (page in 0 until pages) {
                    // Checked once per page, so onDestroy ends a running job at the next page with
                    // a failed result.
                    if (stopped) return false
                    val file = filePathBuilder.getPageFile(issue, page, custom)
                    // Pages already on disk are kept unless forced, but they still count toward
                    // progress.
                    if (force || !file.exists()) {
                        HttpFiles.download(PathBuilderBase.getUrl(issueUrl, folder, page), file)
                    }
                    // The percent counts finished pages, e.g. third page of 8 gives 3 * 100 / 8 =
                    // 37.
                    progress?.send(Message.obtain(null, MSG_PROGRESS, issue.id, (page + 1) * 100 / pages))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Any IO failure abandons the remaining pages and reports failure.
                return false
            }
            // With zero pages the loop never runs and the job counts as failed.
            return pages > 0
        }
    }

    companion object {
        private const val TAG = "DownloadService"
        const val MSG_PROGRESS = 1
        const val MSG_FINISHED = 2
        const val EXTRA_ISSUE = "issue"
        const val EXTRA_CUSTOM = "custom"
        const val EXTRA_PAGES = "pages"
        const val EXTRA_FORCE = "force"
        const val EXTRA_PROGRESS = "progress"
        const val EXTRA_FINISH = "finish"

        /** The running service, or null when none runs. */
        @Volatile var instance: DownloadService? = null
            private set
    }
}
