/*
 * Shared base for screens that implement BaseView. onCreate runs the subclass's onInject before
 * super.onCreate, so injected fields exist before restored fragments attach, and then reads the
 * toolbar colour from the launching intent. A subclass calls initUi after setting its layout,
 * because findViewById finds nothing before that, and then calls setToolbarColour. Only one
 * loading dialog is held at a time.
 */
package com.dorvavo.base.ui

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.utils.issueread.StartReadMagazineUtil
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject

/** Common activity base: injection hook, toolbar and its colour, the BaseView helpers and the reader launcher. */
abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * lateinit, so reading it before onInject has filled it throws
     * UninitializedPropertyAccessException; BaseFragment reads it through its host activity.
     */
    @Inject lateinit var mStartReadMagazineUtil: StartReadMagazineUtil

    var mToolbar: Toolbar? = null

    val toolbar: Toolbar?
        get() = mToolbar

    /**
     * An ARGB colour; it stays 0 until onCreate sets it.
     */
    var mToolbarColour: Int = 0

    private var loadingDialog: ProgressDialog? = null

    abstract fun onInject()

    override fun onCreate(savedInstanceState: Bundle?) {
        onInject()
        super.onCreate(savedInstanceState)
        // A launcher can pass KEY_TOOLBAR_COLOUR as an Int extra; when the extra is absent, the
        // base_toolbar_colour resource is used.
        mToolbarColour = intent.getIntExtra(KEY_TOOLBAR_COLOUR, ContextCompat.getColor(this, R.color.base_toolbar_colour))
    }

    open fun initUi() {
        // Stays null if the layout has no view with the id toolbar; setToolbarColour tolerates
        // that.
        mToolbar = findViewById(R.id.toolbar)
    }

    /** Paints the toolbar in mToolbarColour; with [tintStatusBar] the status bar gets a darker shade of it. */
    fun setToolbarColour(toolbar: Toolbar?, tintStatusBar: Boolean) {
        toolbar?.setBackgroundColor(mToolbarColour)
        if (tintStatusBar) {
            val hsv = FloatArray(3)
            Color.colorToHSV(mToolbarColour, hsv)
            // Lowering the HSV value by 20% darkens the colour without changing its hue. For
            // example, red FF0000 is (0, 1, 1), which becomes (0, 1, 0.8), giving CC0000.
            hsv[2] *= 0.8f
            // The toolbar colour's own alpha is kept.
            window.statusBarColor = Color.HSVToColor(Color.alpha(mToolbarColour), hsv)
        }
    }

    override fun getActivityContext(): Context? = this

    override fun getBaseActivity(): FragmentActivity? = this

    override fun finishActivity() {
        finish()
    }

    override fun goToIntent(intent: Intent) {
        startActivity(intent)
    }

    override fun goToIntent(intent: Intent, options: Bundle) {
        startActivity(intent, options)
    }

    override fun goToIntentForResult(intent: Intent?, result: Int) {
        startActivityForResult(intent, result)
    }

    override fun gotoUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun showLoadingDialog() {
        showLoadingDialog(R.string.base_loading)
    }

    override fun showLoadingDialog(text: Int) {
        // Any dialog already showing is dismissed first, so repeated calls neither stack dialogs
        // nor lose track of one.
        hideLoadingDialog()
        loadingDialog = ProgressDialog(this).apply {
            setMessage(getString(text))
            isIndeterminate = true
            // Not cancelable, so only hideLoadingDialog removes it and each show needs a matching
            // hide.
            setCancelable(false)
            show()
        }
    }

    override fun hideLoadingDialog() {
        loadingDialog?.dismiss()
        // Cleared so that a second hide does nothing.
        loadingDialog = null
    }

    override fun showToast(text: Int, duration: Int) {
        Toast.makeText(this, text, duration).show()
    }

    override fun showErrorToast(error: Int) {
        // The number is formatted into base_error_toast; for example, 101 for
        // READ_START_PRINT_ERROR.
        Toast.makeText(this, getString(R.string.base_error_toast, error), Toast.LENGTH_LONG).show()
    }

    override fun showDialog(title: Int, message: Int) {
        // A null listener means OK only closes the dialog.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    override fun showDialog(title: Int, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show()
    }

    override fun showDialog(title: Int, message: Int, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, listener).show()
    }

    override fun showDialog(title: Int, message: Int, positiveButton: Int, negativeButton: Int, listener: DialogInterface.OnClickListener) {
        // One listener serves both buttons and tells them apart by BUTTON_POSITIVE or
        // BUTTON_NEGATIVE in its which argument.
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveButton, listener)
                .setNegativeButton(negativeButton, listener)
                .show()
    }

    override fun showDialog(title: Int, message: Int, positiveButton: Int, cancelButton: Int, negativeButton: Int, listener: DialogInterface.OnClickListener?) {
        // cancelButton becomes the neutral button, and listener may be null, in which case each
        // button only closes the dialog.
        AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positiveButton, listener)
                .setNeutralButton(cancelButton, listener)
                .setNegativeButton(negativeButton, listener)
                .show()
    }

    override fun showSnackBar(text: Int, actionText: Int, listener: View.OnClickListener?) {
        // Anchored to android.R.id.content, the root of whatever layout the subclass set.
        Snackbar.make(findViewById<View>(android.R.id.content), text, Snackbar.LENGTH_LONG)
                .setAction(actionText, listener)
                .show()
    }

    companion object {
        /**
         * The Int extra that onCreate reads for the toolbar colour.
         */
        const val KEY_TOOLBAR_COLOUR = "toolbarcolour"
    }
}
