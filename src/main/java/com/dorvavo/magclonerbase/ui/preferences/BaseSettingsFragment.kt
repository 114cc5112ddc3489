/*
 * Shows the app's settings screen as a preference fragment and acts as the View for a
 * SettingsPresenter, which drives it through the View methods below. Setup begins in
 * onCreatePreferences, which injects dependencies, attaches this fragment and starts the
 * presenter. initPreferences then finds each entry by key, hides some according to AppInfo,
 * ServerAppInfo and PlusUser, and attaches click or change listeners. A tap either calls back into
 * the presenter or opens an activity directly. Most dialog, toast and navigation requests are
 * passed on to the host BaseActivity cached in onAttach, so they do nothing while that reference
 * is null.
 */
package com.dorvavo.magclonerbase.ui.preferences

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen

import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.mcutils.MCHelp
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.activities.home.pocketmags.HomePmBaseActivity
import com.dorvavo.magclonerbase.ui.activities.morefrompub.MoreFromPublisherActivity
import com.dorvavo.magclonerbase.ui.activities.notifications.NotificationCentreActivity
import com.dorvavo.magclonerbase.ui.activities.webview.WebViewActivity
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.ServerAppInfo
import com.dorvavo.pocketmagsplus.ui.managedownloads.PlusManageDownloadsActivity
import com.dorvavo.pocketmagsplus.user.PlusUser

import javax.inject.Inject

abstract class BaseSettingsFragment : PreferenceFragmentCompat(), SettingsPresenter.View {

    /**
     * Filled by the subclass's onInject; none of these may be read before onCreatePreferences has
     * called it, or lateinit throws.
     */
    @Inject lateinit var help: MCHelp
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var serverAppInfo: ServerAppInfo
    @Inject lateinit var plusUser: PlusUser

    /**
     * Cached host, read by every forwarding method below through a null-safe call.
     */
    private var baseActivity: BaseActivity? = null
    /**
     * Created fresh by each showProgressDialog call; the other progress methods act only on the
     * most recent one.
     */
    private var progressDialog: ProgressDialog? = null
    private var linkAccount: Preference? = null
    private var storageLocations: Preference? = null
    private var preferenceBrandedIssueNotifications: CheckBoxPreference? = null
    /**
     * Set by initPreferences; removePreferenceCategory does nothing while it is still null.
     */
    private var rootCategory: PreferenceScreen? = null

    /**
     * Supplied by the subclass, which is expected to make it ready during onInject.
     */
    internal abstract val settingsPresenter: SettingsPresenter

    internal abstract fun onInject()

    /**
     * Left empty, so a logout request from the presenter has no effect here unless a subclass
     * overrides it.
     */
    override fun startLogout() {
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            // The host must be a BaseActivity; any other activity type makes this cast throw.
            baseActivity = activity as BaseActivity
        }
    }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Injection has to come first because the presenter and the injected fields are read in
        // the next two calls.
        onInject()
        settingsPresenter.attachView(this)
        settingsPresenter.start()
    }

    override fun onResume() {
        super.onResume()
        settingsPresenter.onResume()
        // The title is set again on every resume, so it is restored when the user returns from
        // another screen.
        val supportActionBar: ActionBar? = baseActivity?.supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.home_nav_settings))
        }
    }

    /**
     * Loads the xml file for the preference layout
     * param preference File id for the preference.xml
     */
    override fun loadPreferenceFile(preference: Int) {
        addPreferencesFromResource(preference)
    }

    /**
     * Removes the preference category for flavour specific preferences
     * param preference Preference that needs to be removed
     */
    override fun removePreferenceCategory(preference: Int) {
        // The string resource holds the preference key, so lookup goes by that key rather than by
        // the resource id itself.
        val pref = findPreference<Preference>(resources.getString(preference))
        if (pref != null) {
            if (rootCategory != null) {
                rootCategory!!.removePreference(pref)
            }
        }

    }

    /**
     * Initialises all preference categories
     */
    override fun initPreferences() {
        // Precondition: a preference file has already been loaded, and its entry under the
        // settings_title key is a PreferenceScreen; otherwise this cast throws and none of the
        // categories below get wired.
        rootCategory = findPreference<Preference>(resources.getString(R.string.settings_title)) as PreferenceScreen
        initAccount()
        initPlus()
        initNotifications()
        initMyPurchases()
        initGeneral()
        initHelp()
        initAbout()
    }

    /** Will initiate the 'Account' preference category  */
    private fun initAccount() {
        // Kept in a field so that the setAccountDetails overloads can update this entry later.
        linkAccount = findPreference("linkaccount")
        if (linkAccount != null) {
            // Returning true marks the click as handled.
            linkAccount!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsPresenter.onPressLinkAccount()
                true
            }
        }
    }

    /** Initialises the 'Plus' preference category  */
    private fun initPlus() {
        // The Plus section is shown only for active or expired users; for any other state its
        // visibility is left as the layout defines it.
        if (plusUser.isActive() || plusUser.isExpired()) {
            val plusCategory = findPreference<PreferenceCategory>("pocketmags_plus")
            if (plusCategory != null) {
                plusCategory.isVisible = true
            }
            val plus_manageDownloads = findPreference<Preference>("pocketmags_plus_manage_downloads")
            if (plus_manageDownloads != null) {
                plus_manageDownloads.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // context!! throws if the fragment has been detached by the time of the click.
                    PlusManageDownloadsActivity.show(context!!)
                    true
                }
            }
        }
    }

    /** Will initiate the 'notifications' preference category  */
    private fun initNotifications() {
        preferenceBrandedIssueNotifications = findPreference("issuenotifications")
        if (preferenceBrandedIssueNotifications != null) {
            // Returning true lets the checkbox store the new value; newValue is the checkbox's new
            // Boolean state.
            preferenceBrandedIssueNotifications!!.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                settingsPresenter.onCheckboxChangeBrandedIssueNotification(newValue as Boolean)
                true
            }
        }
        val preferencePmIssueNotifications = findPreference<Preference>("pmissuenotifications")
        if (preferencePmIssueNotifications != null) {
            preferencePmIssueNotifications.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                NotificationCentreActivity.show(context)
                true
            }
        }
    }

    /** Will initiate the 'my purchases' preference category  */
    private fun initMyPurchases() {
        // The safe cast leaves the category null when the key is missing or is not a category,
        // which skips every removal below.
        val myPurchasesCategory = findPreference<Preference>("my_purchases") as? PreferenceCategory
        //Remove manage_subs_google_play on Amazon
        val manage_subs_google_play = findPreference<Preference>("manage_subs_google_play")
        // removePreference only takes the entry off the screen; the listener below is still set on
        // the removed object.
        if (appInfo.isAmazon() && myPurchasesCategory != null) {
            myPurchasesCategory.removePreference(manage_subs_google_play)
        }
        if (manage_subs_google_play != null) {
            manage_subs_google_play.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                gotoUrl("http://play.google.com/store/account/subscriptions")
                true
            }
        }
        //Remove My Pocketmags outside the Pocketmags app
        val myPocketmags = findPreference<Preference>("my_pocketmags")
        if (!appInfo.isPocketmagsApp() && myPurchasesCategory != null) {
            myPurchasesCategory.removePreference(myPocketmags)
        }
        if (myPocketmags != null) {
            myPocketmags.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                (activity as? HomePmBaseActivity)?.loadFragment(HomePmBaseActivity.TAG_MY_POCKETMAGS, true)
                true
            }
        }
        if (appInfo.isAmazon() && myPurchasesCategory != null) {
            myPurchasesCategory.removePreference(manage_subs_google_play)
        }
        //Remove Restore if not supported
        val restore = findPreference<Preference>("restore")
        if (!serverAppInfo.showRestore() && myPurchasesCategory != null) {
            myPurchasesCategory.removePreference(restore)
        }
        //Activity logic for restore & vouchers
        val homeActivity = baseActivity as? HomeBaseActivity
        if (restore != null) {
            restore.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                homeActivity?.showRestore()
                true
            }
        }
        //Remove voucher if not supported
        val voucher = findPreference<Preference>("voucher")
        // The server's app info decides whether the voucher entry stays on screen.
        if (!serverAppInfo.showVoucher() && myPurchasesCategory != null) {
            myPurchasesCategory.removePreference(voucher)
        }
        if (voucher != null) {
            voucher.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                homeActivity?.showVoucher()
                true
            }
        }
    }

    /** Will initiate the 'Help' preference category  */
    private fun initHelp() {
        val faq = findPreference<Preference>("faq")
        if (faq != null) {
            faq.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The platform name is chosen at tap time, so it always matches the current
                // AppInfo. For example, when isAmazon() is false and the title id is 123, the page
                // path ends in androidgoogle.aspx?titleid=123.
                var platform = "google"
                if (appInfo.isAmazon()) {
                    platform = "amazon"
                }
                val url = "https://www.magazines.example/information/android/android" + platform + ".aspx?titleid=" + appInfo.getTitleId()
                WebViewActivity.show(activity, url)
                true
            }
        }
        val contactUs = findPreference<Preference>("contact_us")
        if (contactUs != null) {
            contactUs.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The email is built by MCHelp from the host activity.
                help.sendHelpEmail(activity)
                true
            }
        }

    }

    /** Will initiate the 'General' preference category  */
    private fun initGeneral() {
        storageLocations = findPreference("storagelocation")
        if (storageLocations != null) {
            // Kept in a field so that setStorageLocationSummary can update this entry later.
            storageLocations!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsPresenter.showStorageLocationDialog()
                true
            }
        }
        // Precondition: the layout contains this key as a CheckBoxPreference; unlike the other
        // lookups there is no null check, so a missing or differently typed entry throws.
        val preferenceAnalytics = findPreference<Preference>("prefsenableanalytics") as CheckBoxPreference
        preferenceAnalytics.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            settingsPresenter.onPressAnalytics(newValue as Boolean)
            true
        }
    }

    /** Will initiate the 'About' preference category  */
    private fun initAbout() {
        // As in the purchases section, a null category skips the removal but leaves the listener
        // wiring in place.
        val aboutSectionCategory = findPreference<Preference>("aboutSection") as? PreferenceCategory
        //Remove more from publisher in the Pocketmags app
        val more_from_pub = findPreference<Preference>("more_from_pub")
        // The publisher list is hidden only when isPocketmagsApp() is true.
        if (appInfo.isPocketmagsApp() && aboutSectionCategory != null) {
            aboutSectionCategory.removePreference(more_from_pub)
        }
        if (more_from_pub != null) {
            more_from_pub.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                MoreFromPublisherActivity.show(context)
                true
            }
        }
        //Rate the app link
        val rate = findPreference<Preference>("rate")
        if (rate != null) {
            rate.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsPresenter.onPressRate()
                true
            }
        }
        //Terms
        val tos = findPreference<Preference>("tos")
        if (tos != null) {
            tos.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsPresenter.onPressTerms()
                true
            }
        }
        //Privacy
        val privacy = findPreference<Preference>("privacy")
        if (privacy != null) {
            privacy.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                settingsPresenter.onPressPrivacy()
                true
            }
        }
    }
    /**
     * Interface methods for generic communication with the Activity.
     */

    override fun finishActivity() {
        // Delegates to the host's own finishActivity rather than the platform's finish call.
        baseActivity?.finishActivity()
    }

    override fun getActivityContext(): Context? {
        return context
    }

    override fun getBaseActivity(): FragmentActivity? {
        // Returns the live activity, not the cached baseActivity, so this result can be non-null
        // even when the host is not a BaseActivity.
        return activity
    }

    override fun goToIntent(intent: Intent) {
        baseActivity?.goToIntent(intent)
    }

    override fun goToIntent(intent: Intent, options: Bundle) {
        baseActivity?.goToIntent(intent, options)
    }

    override fun goToIntentForResult(intent: Intent?, result: Int) {
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with the given request code.
        startActivityForResult(intent, result)
    }

    override fun gotoUrl(url: String) {
        // Every URL opens inside the app's WebViewActivity, including the subscriptions link wired
        // in initMyPurchases.
        WebViewActivity.show(activity, url)
    }

    override fun hideLoadingDialog() {
        baseActivity?.hideLoadingDialog()
    }

    override fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
    }

    override fun hideStorageLocationOption() {
        // Looks the entry up again; the storageLocations field still refers to it after removal.
        val category = findPreference<Preference>("general_category") as? PreferenceCategory
        val storageLocation = findPreference<Preference>("storagelocation")
        if (storageLocation != null && category != null) {
            category.removePreference(storageLocation)
        }
    }

    /**
     * The summary comes from a string resource here, and from a literal string in the overload
     * below. When not enabled the entry stays visible but cannot be tapped.
     */
    override fun setAccountDetails(enabled: Boolean, title: Int, summary: Int) {
        linkAccount?.isEnabled = enabled
        linkAccount?.setTitle(title)
        linkAccount?.setSummary(summary)
    }

    /**
     * linkAccount is null until initPreferences has run, so calls made before then change nothing.
     */
    override fun setAccountDetails(enabled: Boolean, title: Int, summary: String) {
        linkAccount?.isEnabled = enabled
        linkAccount?.setTitle(title)
        linkAccount?.setSummary(summary)
    }

    override fun setAppVersion(version: String) {
        val aboutPref = findPreference<Preference>("about")
        // The version string appears as the summary of the about entry.
        aboutPref?.summary = version
    }

    override fun setBrandedIssueNotificationStatus(enable: Boolean) {
        // Setting isChecked in code does not call the change listener set in initNotifications, so
        // the presenter is not told about this update.
        preferenceBrandedIssueNotifications?.isChecked = enable
    }

    override fun setProgress(progress: Int) {
        if (progressDialog != null) {
            // The progress value only shows as a fraction after setProgressMax has ended
            // indeterminate mode.
            progressDialog!!.setProgress(progress)
        }
    }

    override fun setProgressMax() {
        if (progressDialog != null) {
            // Switches the dialog from a spinner to a bar scaled 0 to 100, so setProgress(40) then
            // fills 40 percent of it.
            progressDialog!!.isIndeterminate = false
        }
        if (progressDialog != null) {
            progressDialog!!.max = 100
        }
    }

    override fun setStorageLocationSummary(storageSummary: Int) {
        // The summary is a string resource id, and it is shown on the entry held in the
        // storageLocations field.
        storageLocations?.setSummary(storageSummary)
    }

    override fun showDialog(@StringRes title: Int, @StringRes message: Int) {
        // All showDialog overloads only pass their arguments on to the host and do nothing when it
        // is null.
        baseActivity?.showDialog(title, message)
    }

    override fun showDialog(@StringRes title: Int, @StringRes message: Int, listener: DialogInterface.OnClickListener) {
        baseActivity?.showDialog(title, message, listener)
    }

    override fun showDialog(@StringRes title: Int, message: String) {
        baseActivity?.showDialog(title, message)

    }

    override fun showDialog(@StringRes title: Int, @StringRes message: Int, @StringRes positiveButton: Int, @StringRes negativeButton: Int, listener: DialogInterface.OnClickListener) {
        // This overload adds positive and negative button labels; the listener receives the button
        // tapped.
        baseActivity?.showDialog(title, message, positiveButton, negativeButton, listener)
    }

    override fun showDialog(title: Int, message: Int, positiveButton: Int, cancelButton: Int, negativeButton: Int, listener: DialogInterface.OnClickListener?) {
        // This overload adds a third, cancel, button and accepts a null listener.
        baseActivity?.showDialog(title, message, positiveButton, cancelButton, negativeButton, listener)
    }

    override fun showErrorToast(error: Int) {
        // The error is given as a resource id.
        baseActivity?.showErrorToast(error)
    }

    override fun showLoadingDialog() {
        // This loading dialog belongs to the host, unlike the progress dialog that this fragment
        // owns.
        baseActivity?.showLoadingDialog()
    }

    override fun showLoadingDialog(text: Int) {
        baseActivity?.showLoadingDialog(text)
    }

    override fun showProgressDialog() {
        // Any earlier dialog reference is overwritten without being dismissed, so
        // hideProgressDialog can only close the newest one.
        progressDialog = ProgressDialog(context)
        progressDialog!!.setMessage(getString(R.string.prefs_storage_moving_data))
        if (progressDialog != null) {
            progressDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        }
        if (progressDialog != null) {
            // Not cancelable, so the user cannot dismiss it while data is being moved; it stays up
            // until hideProgressDialog runs.
            progressDialog!!.setCancelable(false)
        }
        if (progressDialog != null) {
            // It starts indeterminate until the presenter calls setProgressMax.
            progressDialog!!.isIndeterminate = true
        }
        if (progressDialog != null) {
            progressDialog!!.show()
        }
    }

    override fun showSingleChoiceListDialog(title: Int, choices: Array<CharSequence>, selection: Int, listener: DialogInterface.OnClickListener) {
        // Shows nothing when the fragment is detached.
        if (context == null) {
            return
        }
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(title)
                .setSingleChoiceItems(choices, selection, listener)
        builder.create().show()
    }

    override fun showSnackBar(text: Int, actionText: Int, listener: View.OnClickListener?) {
        // The action listener may be null.
        baseActivity?.showSnackBar(text, actionText, listener)
    }

    override fun showToast(@StringRes text: Int, duration: Int) {
        // duration is passed to the host unchanged.
        baseActivity?.showToast(text, duration)
    }

    /**
     * Login is shown only when the host is a HomeBaseActivity; otherwise the request is ignored.
     */
    override fun startLogin() {
        (baseActivity as? HomeBaseActivity)?.showLogin()
    }
}
