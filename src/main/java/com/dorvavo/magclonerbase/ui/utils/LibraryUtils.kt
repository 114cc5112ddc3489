/*
 * Finds downloaded issues by scanning the storage directory, decides which owned issues count as
 * downloaded, builds the library's popup menus for issues and magazines, and deletes issues in the
 * background. Both disk scans run on the IO dispatcher and walk the same tree: the storage root,
 * then magazine directories, then issue directories, reading the issue file found in each.
 * Building either menu stores the given listener in mCallback, and download progress from the
 * service is sent to whichever listener was stored last. Deletion first stops downloads, then
 * deletes on an AsyncTask and reports back to the listener passed to deleteIssue.
 */
package com.dorvavo.magclonerbase.ui.utils

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import com.dorvavo.base.firebase.CrashReporter
import com.dorvavo.epubreader.tools.LoadEPub
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.databases.HiddenItems
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.downloaders.DownloadServiceTool
import com.dorvavo.magclonerreader.downloaders.interfaces.LibraryDownloadUpdate
import com.dorvavo.magclonerreader.downloaders.interfaces.UiProgressHandler
import com.dorvavo.magclonerreader.downloaders.issuedownload.EpubDownloader
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation
import com.dorvavo.magclonerreader.server.ServerDataCustomBuild
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.Dialogs
import com.dorvavo.magclonerreader.utils.FilePathBuilder
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.magclonerreader.utils.MCLog
import com.dorvavo.magclonerreader.utils.issueread.IssueStartChoice
import com.dorvavo.models.DbBookmark
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements DownloadServiceCallback so that it can be passed to DownloadServiceTool as the
 * callback when starting print or custom downloads, which supplies the progress handler below.
 */
class LibraryUtils constructor(
    private val mContext: Context,
    private val mIssueStartChoice: IssueStartChoice,
    private val fileTools: FileTools,
    private val mServerDataCustomBuild: ServerDataCustomBuild,
    private val mAppInfo: AppInfo,
    private val mHiddenItems: HiddenItems,
    private val mEpubDownloader: EpubDownloader,
    private val mFilePathBuilder: FilePathBuilder,
    private val storageLocation: StorageLocation
): DownloadServiceTool.DownloadServiceCallback {

    /**
     * Set only by the getPopupMenu overloads. While it is null, the safe call in downloadUpdate
     * silently drops progress updates.
     */
    private var mCallback: OnLibraryUtilsListener? = null

    // forwards download progress to the current callback
    private val downloadUpdate = LibraryDownloadUpdate { mCallback?.refreshDownload(it) }

    private fun startCustomIssueDownload(customIssue: CustomIssue?) {
        DownloadServiceTool(this).startDownload(mContext, customIssue, false)
    }

    private fun startIssueDownload(issue: Issue) {
        // Passing this as the callback lets the download reach getProgressHandler, so its progress
        // flows to mCallback.
        DownloadServiceTool(this).startDownload(mContext, issue, false)
    }

    fun deleteIssue(issue: Issue?, callback: OnLibraryUtilsListener) {
        // Downloads are stopped through a tool with no callback before the background delete
        // begins.
        DownloadServiceTool(null).stopDownloads(mContext)
        DeleteIssueTask(mContext, issue, callback).execute()
    }

    /**
     * Searches only directories whose name equals bookmark.titleGuid and reads every issue file
     * under them. The loop does not break, so if several match bookmark.issueGuid, the last one
     * read wins. Returns null when the storage location throws FileNotFoundException, a listing
     * fails, or nothing matches.
     */
    suspend fun findIssue(bookmark: DbBookmark): Issue? {
        return withContext(Dispatchers.IO) {
            var issue: Issue? = null
            // The FileNotFoundException is logged and turned into null, so the scan yields null
            // instead of throwing.
            val libraryDirectory: File? = try {
                storageLocation.getIssueStorageLocation()
            }catch (ex: FileNotFoundException) {
                CrashReporter.log("Error getting issue storage location", ex)
                null
            }

            // for each magazine
            libraryDirectory?.let {
                // listFiles returns null when the path is not a readable directory, and in that
                // case nothing is scanned.
                it.listFiles()?.let { magazines ->
                    val magazineDirectories = ArrayList<File>()
                    for (file in magazines) {
                        if (file.isDirectory && file.name == bookmark.titleGuid) {
                            magazineDirectories.add(file)
                        }
                    }

                    for (magazineDirectory in magazineDirectories) {
                        magazineDirectory.listFiles()?.let { issues ->
                            val issueDirectories = ArrayList<File>()
                            for (file in issues) {
                                if (file.isDirectory) {
                                    issueDirectories.add(file)
                                }
                            }

                            // for each issue directory
                            for (issueDirectory in issueDirectories) {
                                // Issue directories without FilePathBuilder.ISSUE_FILE are
                                // skipped.
                                val issueFile = File(issueDirectory.path + File.separator + FilePathBuilder.ISSUE_FILE)
                                if (issueFile.exists()) {
                                    try {
                                        // load the issue file
                                        val foundIssue = fileTools.getIssue(issueFile)
                                        if (foundIssue != null && foundIssue.guid == bookmark.issueGuid) {
                                            issue = foundIssue
                                        }
                                    } catch (e: IllegalStateException) {
                                        // A parse failure in one issue is logged, and the scan
                                        // carries on with the next directory.
                                        e.printStackTrace()
                                        CrashReporter.log("Error finding downloaded issues", e)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return@withContext issue
        }
    }

    /**
     * Get the owned issues that are downloaded on the device.
     */
    fun getDownloadedIssues(issues: ArrayList<Issue>): ArrayList<Issue> {
        // Unowned issues are skipped. Each owned issue is added at most once, in input order, with
        // the checks tried in order: print, then custom, then EPUB. For example, an owned print
        // issue at 98% whose EPUB is downloaded fails the print check and is added by the EPUB
        // check.
        val downloaded = ArrayList<Issue>()
        for (issue in issues) {
            if (issue.isOwned) {
                // Print only counts at 99% or more, which is much stricter than the 10% that
                // loadOnDeviceByFiles accepts.
                if (!issue.isCustomOnly && fileTools.getIssueDownloadPercentage(issue) >= 99) {
                    // print
                    downloaded.add(issue)
                } else {
                    if (issue.isCustom) {
                        val customIssue = mServerDataCustomBuild.getCustomIssue(issue, false)
                        if (customIssue != null && fileTools.getCustomIssueDownloaded(customIssue) >= 99) {
                            // custom
                            downloaded.add(issue)
                            // Skipping to the next issue stops the EPUB check from adding the same
                            // issue a second time.
                            continue
                        }
                    }
                    if (issue.hasEPub) {
                        if (fileTools.isEpubDownloaded(issue)) {
                            // epub
                            downloaded.add(issue)
                        }
                    }
                }
            }
        }
        return downloaded
    }

    /**
     * Returns null for a null issue without replacing mCallback. The returned menu is not shown
     * here, so the caller must show it.
     */
    fun getPopupMenu(issue: Issue?, v: View, callback: OnLibraryUtilsListener): PopupMenu? {
        if (issue == null) {
            return null
        }

        // set callback
        mCallback = callback

        // get custom issue
        val customIssue: CustomIssue? = if (issue.isCustom) mServerDataCustomBuild.getCustomIssue(issue, false) else null

        val menu = PopupMenu(mContext, v)
        // Hide and unhide report the click as handled by returning true. The archive and download
        // branches fall through to return false.
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_archive) {
                // The issue is deleted only on the positive button; any other button just
                // dismisses the dialog.
                Dialogs.showDeleteIssueDialog(mContext, DialogInterface.OnClickListener { di, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteIssue(issue, callback)
                    } else {
                        di.dismiss()
                    }
                })
            } else if (item.itemId == R.id.menu_hide) {
                mHiddenItems.addIssueToHidden(issue)
                callback.refreshFilter()
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menu_unhide) {
                mHiddenItems.removeIssueFromHidden(issue)
                callback.refreshFilter()
                return@setOnMenuItemClickListener true
            } else if (item.itemId == R.id.menu_download) {
                // Each choice starts the matching kind of download. Print and custom downloads go
                // through DownloadServiceTool, while EPUB uses mEpubDownloader directly.
                mIssueStartChoice.show(issue, 0, object: IssueStartChoice.OnIssueStartChoiceSelected {
                    override fun cannotShowCustom() {}
                    override fun startPrint() { startIssueDownload(issue) }
                    override fun startCustom() { startCustomIssueDownload(customIssue) }
                    override fun startEpub() {
                        try {
                            mEpubDownloader.start(issue, false, object: EpubDownloader.EpubDownloaderListener {
                                override fun onEpubDownloadUpdate(percent: Double) { MCLog.v(TAG, "Epub download: $percent") }
                                override fun onEpubDownloadFailed() {}
                                // After refreshing the listener's row, the downloaded EPUB is
                                // loaded on the thread-pool executor. Failure is ignored, and
                                // progress is only logged.
                                override fun onEpubDownloadComplete() {
                                    callback.refreshDownload(issue)
                                    LoadEPub(issue, mFilePathBuilder.getEpubFileLocation(issue), null, fileTools).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                }
                            })
                        }catch (e: IllegalStateException) {
                            // An IllegalStateException from starting the EPUB download is only
                            // printed, so the user gets no feedback.
                            e.printStackTrace()
                        }
                    }
                    override fun cancelled() {}
                })
                // Runs on every download click once show returns, whatever choice is then made.
                callback.reBindToService()
            }
            return@setOnMenuItemClickListener false
        }
        // The menu must be inflated before the findItem lookups below, which would otherwise find
        // no items.
        menu.inflate(R.menu.popup_library_issues)

        // check as per filters settings
        // check if the issue is hidden
        if (mAppInfo.isPocketmagsApp) {
            val isHidden = mHiddenItems.isIssueHidden(issue)
            menu.menu.findItem(R.id.menu_hide).isVisible = !isHidden
            menu.menu.findItem(R.id.menu_unhide).isVisible = isHidden
        } else {
            menu.menu.findItem(R.id.menu_hide).isVisible = false
            menu.menu.findItem(R.id.menu_unhide).isVisible = false
        }

        // check if the issue can be deleted and hide archive menu item if it can't
        menu.menu.findItem(R.id.menu_archive).isVisible = fileTools.canDeleteIssue(issue, customIssue)

        // check if the user should be able to download an issue
        menu.menu.findItem(R.id.menu_download).isVisible = fileTools.canDownloadIssue(issue, customIssue)

        // hide download if the issue is already downloading
        val service = DownloadServiceTool(null).getService(mContext, false)
        // When the service is available, an active print download (for issues that are not
        // custom-only) or custom download (for custom issues) hides Download, overriding
        // canDownloadIssue.
        if (service != null) {
            if ((!issue.isCustomOnly && service.getPrintIssueDownload().checkIsDownloading(issue))
                    || (issue.isCustom && service.getCustomIssueDownload().checkIsDownloading(issue))) {
                menu.menu.findItem(R.id.menu_download).isVisible = false
            }
        }

        return menu
    }

    /**
     * For magazines, archive is handed straight to callback.deleteAllIssues without the
     * confirmation dialog that issues get. Hide and unhide are shown whatever the app mode.
     */
    fun getPopupMenu(magazine: Magazine?, v: View, callback: OnLibraryUtilsListener): PopupMenu? {
        magazine ?: return null
        // set callback
        mCallback = callback

        val menu = PopupMenu(mContext, v)
        menu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_archive) {
                callback.deleteAllIssues(magazine)
                return@setOnMenuItemClickListener true
            }
            if (item.itemId == R.id.menu_hide) {
                mHiddenItems.addMagazineToHidden(magazine)
                callback.refreshFilter()
                return@setOnMenuItemClickListener true
            }
            if (item.itemId == R.id.menu_unhide) {
                mHiddenItems.removeMagazineFromHidden(magazine)
                callback.refreshFilter()
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }
        menu.inflate(R.menu.popup_library_titles)

        // Exactly one of hide or unhide is visible, matching the magazine's current hidden state.
        val isHidden = mHiddenItems.isMagazineHidden(magazine)
        menu.menu.findItem(R.id.menu_hide).isVisible = !isHidden
        menu.menu.findItem(R.id.menu_unhide).isVisible = isHidden

        return menu
    }

    /**
     * Being an inner class gives access to the outer fileTools. Its own mContext and mCallback
     * shadow the outer fields, so the result goes to the listener passed to deleteIssue, not to
     * the stored mCallback.
     */
    private inner class DeleteIssueTask internal constructor(
            private val mContext: Context?,
            private val mIssue: Issue?,
            private val mCallback: OnLibraryUtilsListener?) : AsyncTask<Void, Void, Boolean>() {

        override fun doInBackground(vararg params: Void): Boolean? {
            // A null context or issue yields false, which leads to the error toast.
            return if (mContext != null && mIssue != null) {
                fileTools.deleteIssue(mIssue)
            } else false
        }

        override fun onPostExecute(result: Boolean) {
            // On success the listener refreshes the deleted issue's row; on failure an error toast
            // is shown.
            if (result) {
                mCallback?.refreshDownload(mIssue)
            } else {
                Toast.makeText(mContext, R.string.library_archive_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Load issues on device by scanning for files
     */
    suspend fun loadOnDeviceByFiles(): List<Issue> {
        // Unlike findIssue, scans every magazine directory and keeps any issue that is not Plus.
        // An issue is kept if it is at least 10% downloaded or has a downloaded EPUB. For example,
        // an issue at 10% is kept, while one at 9% is kept only if its EPUB is on the device.
        return withContext(Dispatchers.IO) {
            val downloadedIssues: MutableList<Issue> = ArrayList()
            // get the library directory
            val libraryDirectory: File? = try {
                storageLocation.getIssueStorageLocation()
            } catch (ex: FileNotFoundException) {
                CrashReporter.log("Error getting issue storage location", ex)
                null
            }
            // for each magazine
            libraryDirectory?.let {
                it.listFiles()?.let { magazines ->

                    val magazineDirectories = ArrayList<File>()
                    for (file in magazines) {
                        // These two directory names are skipped, so they are not scanned as
                        // magazines.
                        if (file.isDirectory && file.name != "store_cache" && file.name != "galleries") {
                            magazineDirectories.add(file)
                        }
                    }

                    for (magazineDirectory in magazineDirectories) {
                        magazineDirectory.listFiles()?.let { issues ->
                            val issueDirectories = ArrayList<File>()
                            for (file in issues) {
                                if (file.isDirectory) {
                                    issueDirectories.add(file)
                                }
                            }

                            // for each issue directory
                            for (issueDirectory in issueDirectories) {
                                val issueFile = File(issueDirectory.path + File.separator + FilePathBuilder.ISSUE_FILE)
                                if (issueFile.exists()) {
                                    try {
                                        // load the issue file
                                        val issue = fileTools.getIssue(issueFile)
                                        // Issues flagged isPlus are never listed, even if fully
                                        // downloaded.
                                        if (issue != null && !issue.isPlus) {
                                            val percentage = fileTools.getIssueDownloadPercentage(issue)
                                            if (percentage >= MINIMUM_DOWNLOAD_FOR_ON_DEVICE || (issue.hasEPub && fileTools.isEpubDownloaded(issue))) {
                                                downloadedIssues.add(issue)
                                            }
                                        }
                                    } catch (e: IllegalStateException) {
                                        e.printStackTrace()
                                        CrashReporter.log("Error finding downloaded issues", e)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return@withContext downloadedIssues
        }
    }

    /**
     * Returning no finish handler means this class receives no completion message through this
     * callback.
     */
    override fun getFinishHandler(): Handler? = null

    override fun onServiceConnected() {}

    override fun getProgressHandler(): Handler {
        // Each call creates a new handler, but every one wraps the same downloadUpdate, so
        // progress always goes to the current mCallback.
        return UiProgressHandler(downloadUpdate)
    }


    /**
     * This class calls refreshFilter, refreshDownload(Issue?), deleteAllIssues and
     * reBindToService. refreshDownload(Int) and refresh are never called here.
     */
    interface OnLibraryUtilsListener {
        fun refreshFilter()
        fun refreshDownload(issue: Issue?)
        fun refreshDownload(issueId: Int)
        fun deleteAllIssues(magazine: Magazine)
        fun refresh()
        fun reBindToService()
    }

    companion object {
        private const val TAG = "LibraryUtils"
        /**
         * Percentage threshold used only by loadOnDeviceByFiles, compared with the 99 that
         * getDownloadedIssues requires.
         */
        private const val MINIMUM_DOWNLOAD_FOR_ON_DEVICE = 10
    }
}
