package com.dorvavo.magclonerreader.downloaders.interfaces

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Main-thread Handler that passes the issue id (arg1) of each download service message to [update].
 */
class UiProgressHandler(private val update: LibraryDownloadUpdate) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        update.onDownloadUpdate(msg.arg1)
    }
}
