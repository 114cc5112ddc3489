/*
 * Starts LoginActivity for a result under REQUEST_LOGIN, from a fragment or, through the static
 * companion call, from an activity; the caller's onActivityResult gets the outcome under that
 * code.
 */
package com.dorvavo.magclonerbase.account

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs
import javax.inject.Inject

/** Opens the login screen, from the home shell or from a title page. */
class LoginTools @Inject constructor() {

    fun showLogin(fragment: Fragment, printSubs: GetPrintSubs.PrintSubsData?) {
        // A fragment with no context cannot start an activity, so the call then does nothing.
        val context = fragment.context ?: return
        fragment.startActivityForResult(Intent(context, LoginActivity::class.java), REQUEST_LOGIN)
    }

    companion object {
        const val REQUEST_LOGIN = 3007

        @JvmStatic
        fun showLoginPm(activity: Activity) {
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_LOGIN)
        }
    }
}
