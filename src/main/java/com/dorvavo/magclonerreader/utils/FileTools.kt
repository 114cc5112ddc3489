package com.dorvavo.magclonerreader.utils

import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the on-disk library: the saved Issue (issue.bin, Gson JSON), how many of its page files are there, and the
 * ePub; deletes issue and title folders.
 */
@Singleton
class FileTools @Inject constructor(private val filePathBuilder: FilePathBuilder) {

    private val gson = Gson()

    /** Percentage (0-100) of the print pages on disk. */
    fun getIssueDownloadPercentage(issue: Issue): Int = getPercentage(issue, issue.numberOfPages, false)

    /** Percentage (0-100) of the custom edition's pages on disk; 0 for no custom edition. */
    fun getCustomIssueDownloaded(customIssue: CustomIssue?): Int =
            if (customIssue == null) 0 else getPercentage(customIssue.issue, customIssue.numberOfPages, true)

    private fun getPercentage(issue: Issue, pages: Int, custom: Boolean): Int {
        if (pages <= 0) return 0
        return (0 until pages).count { filePathBuilder.getPageFile(issue, it, custom).exists() } * 100 / pages
    }

    fun isEpubDownloaded(issue: Issue): Boolean = File(filePathBuilder.getEpubFileLocation(issue)).length() > 0

    fun getEpubContentFolder(issue: Issue): File = filePathBuilder.getEpubContentFolder(issue)

    /** The Issue saved in an issue.bin file; IllegalStateException when the file does not hold one. */
    fun getIssue(file: File): Issue? {
        try {
            return gson.fromJson(file.readText(), Issue::class.java)
        } catch (e: JsonParseException) {
            throw IllegalStateException("Unreadable issue file " + file.path, e)
        }
    }

    /** Writes the issue's issue.bin, which marks its folder as a downloaded issue. */
    fun saveIssue(issue: Issue) {
        val file = filePathBuilder.getIssueFile(issue)
        file.parentFile?.mkdirs()
        file.writeText(gson.toJson(issue))
    }

    fun canDeleteIssue(issue: Issue, customIssue: CustomIssue?): Boolean = filePathBuilder.getIssueFolder(issue).exists()

    /** An owned issue with an edition not yet fully on disk. */
    fun canDownloadIssue(issue: Issue, customIssue: CustomIssue?): Boolean = issue.isOwned &&
            ((!issue.isCustomOnly && getIssueDownloadPercentage(issue) < 100)
                    || (customIssue != null && getCustomIssueDownloaded(customIssue) < 100)
                    || (issue.hasEPub && !isEpubDownloaded(issue)))

    fun deleteIssue(issue: Issue): Boolean = filePathBuilder.getIssueFolder(issue).deleteRecursively()

    fun deleteMagazine(magazine: Magazine) {
        filePathBuilder.getTitleFolder(magazine.titleGuid).deleteRecursively()
    }
}
