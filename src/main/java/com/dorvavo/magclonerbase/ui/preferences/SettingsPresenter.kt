/*
 * Drives the settings screen through its View interface. start() builds the preference screen in a
 * fixed order and fills in the current values, and onResume() refreshes the account row. The
 * onPress and onCheckbox methods handle user actions. Switch states are written straight to the
 * injected preferences under the companion's keys. Every call goes through the nullable mView, so
 * nothing happens while no view is attached.
 */
package com.dorvavo.magclonerbase.ui.preferences

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.dorvavo.base.mvp.BasePresenter
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject

/**
 * The settings logic: loads the preference file, drops the notification category the app does not
 * use, and handles the account entry, notification and analytics switches, storage, rate, terms,
 * privacy and the version line.
 */
class SettingsPresenter @Inject constructor(
        private val context: Context,
        private val accountData: AccountData,
        private val appInfo: AppInfo,
        private val preferences: SharedPreferences
) : BasePresenter<SettingsPresenter.View>() {

    interface View : BaseView {
        fun startLogout()
        fun loadPreferenceFile(preference: Int)
        fun removePreferenceCategory(preference: Int)
        fun initPreferences()
        fun hideProgressDialog()
        fun hideStorageLocationOption()
        fun setAccountDetails(enabled: Boolean, title: Int, summary: Int)
        fun setAccountDetails(enabled: Boolean, title: Int, summary: String)
        fun setAppVersion(version: String)
        fun setBrandedIssueNotificationStatus(enable: Boolean)
        fun setProgress(progress: Int)
        fun setProgressMax()
        fun setStorageLocationSummary(storageSummary: Int)
        fun showProgressDialog()
        fun showSingleChoiceListDialog(title: Int, choices: Array<CharSequence>, selection: Int, listener: DialogInterface.OnClickListener)
        fun startLogin()
    }

    override fun start() {
        val view = mView ?: return
        // The file is loaded first because the calls that follow work on the preferences it
        // defines.
        view.loadPreferenceFile(R.xml.settings_preferences)
        view.initPreferences()
        // Only one notification category is kept. When appInfo.isPocketmagsApp is true the branded
        // category is removed, and otherwise the pm category is removed.
        view.removePreferenceCategory(if (appInfo.isPocketmagsApp) R.string.settings_key_branded_notifications
                                      else R.string.settings_key_pm_notifications)
        // Defaults to on when the user has never changed the switch.
        view.setBrandedIssueNotificationStatus(preferences.getBoolean(KEY_BRANDED_NOTIFICATIONS, true))
        view.setStorageLocationSummary(R.string.settings_storage_internal)
        // Issues are only ever kept in the app's internal storage, so there is nothing to choose.
        view.hideStorageLocationOption()
        // If reading the package info fails, or the version name is null, the screen shows an
        // empty version line instead of failing.
        val version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        view.setAppVersion(version)
        updateAccountDetails()
    }

    override fun onResume() {
        updateAccountDetails()
    }

    /**
     * Anonymous users, and signed-in users with no e-mail, get the login row; it is enabled only
     * when shouldShowLoginOption allows it. Everyone else gets an enabled logout row with their
     * e-mail as the summary.
     */
    private fun updateAccountDetails() {
        val email = accountData.userDetails.email
        if (accountData.isUserAnon || email == null) {
            mView?.setAccountDetails(accountData.shouldShowLoginOption(), R.string.settings_account_login, R.string.settings_account_login_summary)
        } else {
            mView?.setAccountDetails(true, R.string.settings_account_logout, email)
        }
    }

    /**
     * Anonymous users go straight to login. Signed-in users must confirm first, and only the
     * positive button logs out, tells the view and refreshes the row. The refresh comes last so
     * the row shows the logged-out state.
     */
    fun onPressLinkAccount() {
        if (accountData.isUserAnon) {
            mView?.startLogin()
            return
        }
        mView?.showDialog(R.string.settings_account_logout, R.string.settings_logout_message, R.string.yes, R.string.no,
                DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        accountData.logout()
                        mView?.startLogout()
                        updateAccountDetails()
                    }
                })
    }

    fun onCheckboxChangeBrandedIssueNotification(enable: Boolean) {
        preferences.edit().putBoolean(KEY_BRANDED_NOTIFICATIONS, enable).apply()
    }

    fun showStorageLocationDialog() {
        mView?.showSingleChoiceListDialog(R.string.settings_storage_title,
                arrayOf(context.getString(R.string.settings_storage_internal)), 0,
                DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    fun onPressAnalytics(enable: Boolean) {
        // Stored under the same key string that AnalyticsSuite reads as its switch.
        preferences.edit().putBoolean(KEY_ANALYTICS, enable).apply()
    }

    fun onPressRate() {
        // Uses the amzn scheme link when appInfo.isAmazon is set, and the market scheme link
        // otherwise.
        val uri = if (appInfo.isAmazon) "amzn://apps/android?p=" + context.packageName
                  else "market://details?id=" + context.packageName
        try {
            // If goToIntent throws ActivityNotFoundException, the web store page opens instead, on
            // Amazon builds as well.
            mView?.goToIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            mView?.gotoUrl("https://play.google.com/store/apps/details?id=" + context.packageName)
        }
    }

    fun onPressTerms() {
        // Appends TERMS_PATH directly to the base URL without adding a separator.
        mView?.gotoUrl(appInfo.getBaseUrl() + TERMS_PATH)
    }

    fun onPressPrivacy() {
        mView?.gotoUrl(appInfo.getBaseUrl() + PRIVACY_PATH)
    }

    companion object {
        const val KEY_BRANDED_NOTIFICATIONS = "issuenotifications"
        const val KEY_ANALYTICS = "prefsenableanalytics"
        /** Pages of the store server. */
        const val TERMS_PATH = "terms"
        const val PRIVACY_PATH = "privacy"
    }
}
