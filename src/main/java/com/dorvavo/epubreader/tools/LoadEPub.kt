/*
 * Unpacks a downloaded ePub zip on a background thread into the issue's epub content folder from
 * fileTools, replacing what was there. It then reports that folder to the listener on the main
 * thread, or null when the path is missing or an I/O error occurs. A caller builds one task per
 * run and calls execute on it.
 */
package com.dorvavo.epubreader.tools

import android.os.AsyncTask
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.FileTools
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unpacks a downloaded ePub (a zip) into the issue's epub folder in the background, then tells the listener the
 * folder (null when it could not be unpacked).
 */
class LoadEPub(
        private val issue: Issue,
        private val epubLocation: String?,
        private val listener: OnEpubLoaded?,
        private val fileTools: FileTools
) : AsyncTask<Void, Void, File?>() {

    override fun doInBackground(vararg params: Void): File? {
        // A null location ends the task at once with a null result.
        val epub = File(epubLocation ?: return null)
        val folder = fileTools.getEpubContentFolder(issue)
        try {
            // Clears the last extraction so that files from an older ePub do not stay behind.
            folder.deleteRecursively()
            ZipInputStream(epub.inputStream()).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    // Entry names are joined to the folder as given, so an entry "OEBPS/ch1.xhtml"
                    // lands in folder/OEBPS/ch1.xhtml.
                    val file = File(folder, entry.name)
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // A zip may list a file before its directory, so parent folders are
                        // created here as well.
                        file.parentFile?.mkdirs()
                        // copyTo reads only the current entry and stops at its end.
                        file.outputStream().use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Files already written stay in the folder, but the listener still gets null.
            return null
        }
        return folder
    }

    override fun onPostExecute(result: File?) {
        // Runs on the main thread; with a null listener the result is dropped.
        listener?.onEpubLoaded(issue, result)
    }

    fun interface OnEpubLoaded {
        fun onEpubLoaded(issue: Issue, folder: File?)
    }
}
