/*
 * Builds a plain-text ACTION_SEND for an issue, wrapped in a chooser titled from resources.
 */
package com.dorvavo.magclonerreader.utils

import android.content.Intent
import android.content.res.Resources
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue
import javax.inject.Inject

/** Builds the share chooser for an issue. */
class PmShare @Inject constructor(private val resources: Resources) {

    fun getShareIntent(issue: Issue, message: String?): Intent {
        // Null parts are dropped, so title "Bake" and issue "May" give "Bake - May", and a missing
        // issue name gives just "Bake".
        val subject = listOfNotNull(issue.titleName, issue.name).joinToString(" - ")
        // The text puts the message above the subject, or is only the subject when message is
        // null.
        val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(message, subject).joinToString("\n"))
        return Intent.createChooser(send, resources.getString(R.string.base_share_title))
    }
}
