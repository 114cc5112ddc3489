/*
 * Builds a support e-mail whose body carries the app name, app version, device maker and model,
 * Android release and the user's guid, then hands it to a mail app picked by the system.
 */
package com.dorvavo.magclonerbase.mcutils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject

/** Composes a support e-mail with app and device details and opens the mail client. */
class MCHelp @Inject constructor(private val appInfo: AppInfo, private val accountData: AccountData) {

    fun sendHelpEmail(activity: Activity?) {
        if (activity == null) return
        // If the version lookup fails, the version is left empty and the mail is still sent.
        val version = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
        val body = activity.getString(R.string.help_email_body, appInfo.appName, version,
                Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE,
                accountData.userDetails.userGuid ?: "")
        // ACTION_SENDTO with a bare mailto: URI offers only e-mail apps.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.help_email_address)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.help_email_subject, appInfo.appName))
                .putExtra(Intent.EXTRA_TEXT, body)
        // With no mail app installed, startActivity throws ActivityNotFoundException, which is
        // shown to the user as a toast.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.help_no_email_app, Toast.LENGTH_LONG).show()
        }
    }
}
