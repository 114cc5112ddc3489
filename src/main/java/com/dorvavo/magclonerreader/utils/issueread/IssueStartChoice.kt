package com.dorvavo.magclonerreader.utils.issueread

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.server.ServerDataCustomBuild
import javax.inject.Inject

/**
 * Lets the user choose the edition of an issue: print, custom or ePub. A single edition is chosen without asking;
 * an issue marked custom with no custom edition on the server gets cannotShowCustom() first.
 */
class IssueStartChoice @Inject constructor(
        private val activity: Activity,
        private val serverDataCustomBuild: ServerDataCustomBuild
) {

    /** [titleRes] is the dialog title, 0 for the default one. */
    fun show(issue: Issue, titleRes: Int, listener: OnIssueStartChoiceSelected) {
        val names = ArrayList<Int>()
        val actions = ArrayList<() -> Unit>()
        if (!issue.isCustomOnly) {
            names.add(R.string.reader_edition_print)
            actions.add(listener::startPrint)
        }
        if (issue.isCustom) {
            if (serverDataCustomBuild.getCustomIssue(issue, false) != null) {
                names.add(R.string.reader_edition_custom)
                actions.add(listener::startCustom)
            } else {
                listener.cannotShowCustom()
            }
        }
        if (issue.hasEPub) {
            names.add(R.string.reader_edition_epub)
            actions.add(listener::startEpub)
        }
        when (actions.size) {
            0 -> listener.cancelled()
            1 -> actions[0]()
            else -> AlertDialog.Builder(activity)
                    .setTitle(if (titleRes != 0) titleRes else R.string.reader_edition_title)
                    .setItems(names.map { activity.getString(it) }.toTypedArray()) { _, which -> actions[which]() }
                    .setOnCancelListener { listener.cancelled() }
                    .show()
        }
    }

    interface OnIssueStartChoiceSelected {
        fun cannotShowCustom()
        fun startPrint()
        fun startCustom()
        fun startEpub()
        fun cancelled()
    }
}
