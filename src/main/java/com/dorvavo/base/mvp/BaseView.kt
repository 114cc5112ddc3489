/*
 * Sets out what a presenter can ask of its screen: context, navigation, dialogs, toasts and a
 * snackbar. BaseActivity implements it directly, and BaseFragment implements it by forwarding to
 * its host BaseActivity.
 */
package com.dorvavo.base.mvp

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

/** The generic presenter-to-screen contract: dialogs, toasts, snackbar and navigation. */
interface BaseView {
    /**
     * Nullable because BaseFragment returns its context, which is null while the fragment is
     * detached.
     */
    fun getActivityContext(): Context?
    fun getBaseActivity(): FragmentActivity?
    fun finishActivity()
    fun goToIntent(intent: Intent)
    fun goToIntent(intent: Intent, options: Bundle)
    /**
     * result is the request code that comes back with the answer in onActivityResult.
     */
    fun goToIntentForResult(intent: Intent?, result: Int)
    fun gotoUrl(url: String)
    fun showLoadingDialog()
    /**
     * Int arguments named text, title, message or a button name are string resource IDs.
     */
    fun showLoadingDialog(text: Int)
    fun hideLoadingDialog()
    fun showToast(text: Int, duration: Int)
    /**
     * error is a number formatted into a fixed message, such as ErrorCodes.READ_START_PRINT_ERROR,
     * and not a resource ID.
     */
    fun showErrorToast(error: Int)
    fun showDialog(title: Int, message: Int)
    fun showDialog(title: Int, message: String)
    fun showDialog(title: Int, message: Int, listener: DialogInterface.OnClickListener)
    fun showDialog(title: Int, message: Int, positiveButton: Int, negativeButton: Int, listener: DialogInterface.OnClickListener)
    /**
     * All three buttons share one listener, which tells them apart by its which argument.
     */
    fun showDialog(title: Int, message: Int, positiveButton: Int, cancelButton: Int, negativeButton: Int, listener: DialogInterface.OnClickListener?)
    fun showSnackBar(text: Int, actionText: Int, listener: View.OnClickListener?)
}
