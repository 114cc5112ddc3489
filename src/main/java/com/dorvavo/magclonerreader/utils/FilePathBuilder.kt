/*
 * Maps an issue to files under the storage root, nesting each issue's folder inside its title's
 * folder, so removing a title folder removes all of that title's issues. Every path is built from
 * the title GUID and numeric issue id, so both must be set on the Issue.
 */
package com.dorvavo.magclonerreader.utils

import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation
import java.io.File
import javax.inject.Inject

/**
 * Local paths of an issue's files: storage/titleGuid/issueId/ holds issue.bin, pages/ (print), custom/, issue.epub
 * and epub/ (the unpacked ePub).
 */
class FilePathBuilder @Inject constructor(private val storageLocation: StorageLocation) {

    fun getTitleFolder(titleGuid: String): File = File(storageLocation.getIssueStorageLocation(), titleGuid)

    fun getIssueFolder(issue: Issue): File = File(getTitleFolder(issue.titleGuid), issue.id.toString())

    fun getIssueFile(issue: Issue): File = File(getIssueFolder(issue), ISSUE_FILE)

    /**
     * The page number becomes the file name as given, e.g. page 3 of a custom edition is
     * storage/titleGuid/issueId/custom/3.jpg; the reader and the download count use 0-based pages.
     */
    fun getPageFile(issue: Issue, page: Int, custom: Boolean): File =
            File(getIssueFolder(issue), (if (custom) CUSTOM_FOLDER else PAGES_FOLDER) + File.separator + "$page.jpg")

    fun getEpubFileLocation(issue: Issue): String = File(getIssueFolder(issue), EPUB_FILE).path

    fun getEpubContentFolder(issue: Issue): File = File(getIssueFolder(issue), EPUB_FOLDER)

    companion object {
        const val ISSUE_FILE = "issue.bin"
        private const val PAGES_FOLDER = "pages"
        private const val CUSTOM_FOLDER = "custom"
        private const val EPUB_FILE = "issue.epub"
        private const val EPUB_FOLDER = "epub"
    }
}
