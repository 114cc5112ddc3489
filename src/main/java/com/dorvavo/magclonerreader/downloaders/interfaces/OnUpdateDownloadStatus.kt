package com.dorvavo.magclonerreader.downloaders.interfaces

/**
 * A screen that shows download state and is told when an issue's download state changed.
 */
interface OnUpdateDownloadStatus {
    fun updateDownloadStatus(issueId: Int)
}
