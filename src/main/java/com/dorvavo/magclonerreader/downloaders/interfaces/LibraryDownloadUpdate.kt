package com.dorvavo.magclonerreader.downloaders.interfaces

/**
 * Receives the id of an issue whose download progressed or finished.
 */
fun interface LibraryDownloadUpdate {
    fun onDownloadUpdate(issueId: Int)
}
