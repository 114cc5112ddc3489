package com.dorvavo.magclonerreader.downloaders.storage

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The library root folder in the app's internal storage; each issue lives in titleGuid/issueFolder below it.
 */
@Singleton
class StorageLocation @Inject constructor(private val context: Context) {

    /** The root folder, created when missing; FileNotFoundException when it cannot be made. */
    fun getIssueStorageLocation(): File {
        val folder = File(context.filesDir, LIBRARY_FOLDER)
        if (!folder.isDirectory && !folder.mkdirs()) {
            throw FileNotFoundException(folder.path)
        }
        return folder
    }

    companion object {
        private const val LIBRARY_FOLDER = "library"
    }
}
