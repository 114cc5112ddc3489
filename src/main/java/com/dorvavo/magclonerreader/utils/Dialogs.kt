/*
 * Shows two messages used across screens: a short toast when there is no connection, and a
 * confirmation dialog before an issue is archived.
 */
package com.dorvavo.magclonerreader.utils

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.dorvavo.magclonerbase.R

/** The shared "no internet" toast and the archive (delete) confirmation dialog. */
object Dialogs {
    @JvmStatic
    fun showToastNoInternet(context: Context) {
        Toast.makeText(context, R.string.toast_no_internet, Toast.LENGTH_SHORT).show()
    }

    /** BUTTON_POSITIVE means delete. */
    @JvmStatic
    fun showDeleteIssueDialog(context: Context, listener: DialogInterface.OnClickListener) {
        // Both buttons go to the same listener, which tells them apart by its which argument;
        // dismissing with back or an outside touch calls neither.
        AlertDialog.Builder(context)
                .setTitle(R.string.dialog_archive)
                .setMessage(R.string.dialog_archive_message)
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show()
    }
}
