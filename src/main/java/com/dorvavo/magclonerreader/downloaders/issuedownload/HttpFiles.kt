/*
 * Downloads one file by opening the connection, refusing any status except 200, streaming the body
 * into a ".part" sibling and renaming that to the target. Progress is derived from the response's
 * Content-Length, and the connection is released in every case.
 */
package com.dorvavo.magclonerreader.downloaders.issuedownload

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP download of one file, for the download threads. The file appears only when complete.
 */
object HttpFiles {

    /** Saves [url] to [file], reporting whole percentages to [progress] when the size is known. */
    fun download(url: String, file: File, progress: ((Double) -> Unit)? = null) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // Every other status, including redirects left unfollowed or 304, fails.
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            // -1 when the server sends no length; progress is then never reported.
            val total = connection.contentLengthLong
            file.parentFile?.mkdirs()
            val part = File(file.path + ".part")
            connection.inputStream.use { input ->
                part.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var done = 0L
                    // Starts at -1 so the first computed value, even 0, is reported.
                    var percent = -1L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Reports only when the whole percent changes, e.g. total 200000 and done
                        // 8192 gives 4, then 16384 gives 8.
                        if (total > 0 && done * 100 / total != percent) {
                            percent = done * 100 / total
                            progress?.invoke(percent.toDouble())
                        }
                    }
                }
            }
            // On failure the ".part" file is left and the target is not created.
            if (!part.renameTo(file)) {
                throw IOException("Cannot write " + file.path)
            }
        } finally {
            connection.disconnect()
        }
    }

    private const val BUFFER_SIZE = 8192
}
