package com.dorvavo.magclonerreader.downloaders.issuedownload

import android.os.Handler
import android.os.Looper
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.FilePathBuilder
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.magclonerreader.utils.issueread.PathBuilderBase
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Downloads an issue's ePub file from the server to FilePathBuilder's location on a background thread (saving the
 * issue's issue.bin too), reporting to the listener on the main thread.
 */
@Singleton
class EpubDownloader @Inject constructor(
        private val appInfo: AppInfo,
        private val fileTools: FileTools,
        private val filePathBuilder: FilePathBuilder
) {

    private val downloading = HashSet<Int>()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Without [force] an ePub already on disk completes at once. IllegalStateException when this issue's ePub is
     * already downloading.
     */
    fun start(issue: Issue, force: Boolean, listener: EpubDownloaderListener) {
        if (!force && fileTools.isEpubDownloaded(issue)) {
            listener.onEpubDownloadComplete()
            return
        }
        check(downloading.add(issue.id)) { "The ePub of issue ${issue.id} is already downloading" }
        val url = PathBuilderBase.getEpubUrl(PathBuilderBase.getIssueUrl(appInfo.baseUrl, issue.id))
        val file = File(filePathBuilder.getEpubFileLocation(issue))
        Thread {
            val done = try {
                fileTools.saveIssue(issue)
                HttpFiles.download(url, file) { percent -> handler.post { listener.onEpubDownloadUpdate(percent) } }
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
            handler.post {
                downloading.remove(issue.id)
                if (done) listener.onEpubDownloadComplete() else listener.onEpubDownloadFailed()
            }
        }.start()
    }

    interface EpubDownloaderListener {
        fun onEpubDownloadUpdate(percent: Double)
        fun onEpubDownloadFailed()
        fun onEpubDownloadComplete()
    }
}
