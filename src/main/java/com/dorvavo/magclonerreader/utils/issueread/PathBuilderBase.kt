package com.dorvavo.magclonerreader.utils.issueread

/**
 * Server URLs of an issue: its folder (base URL + "api/issues/{issueId}/"), page images by resolution folder, and
 * the ePub file. Builds strings only.
 */
object PathBuilderBase {

    enum class FOLDER(val path: String) {
        LOW("low"),
        HIGH("high"),
        CUSTOM("custom")
    }

    /** The issue's folder on the server; [baseUrl] is AppInfo.getBaseUrl(). */
    fun getIssueUrl(baseUrl: String, issueId: Int): String = baseUrl + ISSUE_PATH.replace("{issueId}", issueId.toString())

    /** The image of page [page] (0 = cover) in [folder] below [issueUrl]. */
    fun getUrl(issueUrl: String, folder: FOLDER, page: Int): String = "${issueUrl}pages/${folder.path}/$page.jpg"

    fun getEpubUrl(issueUrl: String): String = issueUrl + EPUB_FILE

    private const val ISSUE_PATH = "api/issues/{issueId}/"
    private const val EPUB_FILE = "issue.epub"
}
