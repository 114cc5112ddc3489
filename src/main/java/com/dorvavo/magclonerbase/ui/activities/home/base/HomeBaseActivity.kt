/*
 * Subclasses supply the library fragment, the navigation menu, the home page loader and the target
 * for activity results. The shell wires the bottom navigation to fragment swaps in content_frame
 * and controls the toolbar's colour, up arrow and logo. On first creation it loads the home page
 * and checks for updated terms. The options menu, restore and voucher flows start here, and
 * TitlePagePurchasing reports back through the callback methods, most of which do nothing. A login
 * result or a reported purchase reloads the home or library tab that is showing.
 */
package com.dorvavo.magclonerbase.ui.activities.home.base

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.amazon.device.iap.model.Product
import com.bumptech.glide.Glide
import com.dorvavo.base.api.UserService
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.account.LoginActivity
import com.dorvavo.magclonerbase.account.LoginTools
import com.dorvavo.magclonerbase.interfaces.GetDownloadServiceTool
import com.dorvavo.magclonerbase.ui.activities.gdpr.UpdatedTermsActivity
import com.dorvavo.magclonerbase.ui.activities.gifting.GiftActivationActivity
import com.dorvavo.magclonerbase.ui.dialogs.RestorePurchaseDialog
import com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing.TitlePagePurchasing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing.TitlePagePurchasingCallback
import com.dorvavo.magclonerbase.ui.preferences.SettingsFragment
import com.dorvavo.magclonerreader.datamodel.Gdpr
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.DeviceInfo
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The home shell: toolbar, bottom navigation and the content_frame the tab fragments live in,
 * plus the account actions (login, restore, voucher, help) and the updated-terms check.
 */
abstract class HomeBaseActivity : BaseActivity(), NavigationBarView.OnItemSelectedListener, GetDownloadServiceTool,
        TitlePagePurchasingCallback {

    @Inject lateinit var mAppInfo: AppInfo
    @Inject lateinit var mDeviceInfo: DeviceInfo
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var userService: UserService
    @Inject lateinit var purchasing: TitlePagePurchasing

    /**
     * Initialised in onCreate; refreshIssueData reads its selected item to decide which tab to
     * reload.
     */
    lateinit var bottomNavigationView: BottomNavigationView

    abstract fun getLibraryFragment(): Fragment

    @MenuRes
    abstract fun getNavigationMenu(): Int

    /**
     * refresh is true when the page must reload for new account data; onPostCreate passes
     * checkIntents as true, and the other callers leave it false.
     */
    protected abstract fun loadFragmentHomePage(refresh: Boolean, checkIntents: Boolean = false)

    /**
     * Receives only results of requests the activity started itself; see onActivityResult.
     */
    abstract fun sendPurchaseIntentToFragment(requestCode: Int, resultCode: Int, data: Intent?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initUi()
        setSupportActionBar(mToolbar)
        resetToolbar()
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigationView.inflateMenu(getNavigationMenu())
        bottomNavigationView.setOnItemSelectedListener(this)
        // The shell passes itself as the purchasing callback, so restore reports come back to the
        // methods below.
        purchasing.setListener(null, this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the subclass's onCreate, so its presenter is ready for the start intents.
        if (savedInstanceState == null) {
            loadFragmentHomePage(false, true)
            checkUpdatedTerms()
        }
    }

    fun replaceFragment(addToBackStack: Boolean, fragment: Fragment, tag: String?, clearBackStack: Boolean = false) {
        if (clearBackStack) {
            // Popping with a null name and INCLUSIVE empties the whole back stack before the swap.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag)
        if (addToBackStack) {
            // The tag doubles as the back-stack entry name.
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    open fun loadFragment(tag: String, addToBackStack: Boolean) {
        if (tag == TAG_HOME) {
            // Home is never looked up by tag; the subclass loads it.
            loadFragmentHomePage(false)
            return
        }
        // A fragment already registered under the tag is reused; unknown tags do nothing.
        val fragment = supportFragmentManager.findFragmentByTag(tag) ?: when (tag) {
            TAG_LIBRARY -> getLibraryFragment()
            TAG_SETTINGS -> SettingsFragment()
            else -> return
        }
        replaceFragment(addToBackStack, fragment, tag)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val tag = when (menuItem.itemId) {
            R.id.nav_home -> TAG_HOME
            R.id.nav_library -> TAG_LIBRARY
            R.id.nav_settings -> TAG_SETTINGS
            else -> return false
        }
        // Each tab selection starts from an empty back stack and the default toolbar.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        resetToolbar()
        loadFragment(tag, false)
        // Returning true lets the bar show the item as selected; unknown ids return false and the
        // selection is refused.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_options, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_home_options) {
            // The dialog's row position is mapped through OPTION_CODES, so the fourth row
            // (position 3) reports code 4.
            val labels = OPTION_LABELS.map { getString(it) }.toTypedArray()
            AlertDialog.Builder(this)
                    .setItems(labels) { _, position -> onListItemClick(REQUEST_OPTIONS, OPTION_CODES[position]) }
                    .show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /** Request [REQUEST_OPTIONS] is the options list: 0 restore, 1 login, 2 voucher, 4 help e-mail. */
    abstract fun onListItemClick(requestCode: Int, which: Int)

    /** Page turns reported by the reader; the shell keeps nothing of them. */
    open fun onPageTurn(fromPage: Int, toPage: Int, issue: Issue, isCustom: Boolean) {
    }

    /**
     * Brings back the default colour, the title text and no up arrow.
     */
    open fun resetToolbar() {
        resetToolBarColour(mToolbar)
        setToolbarImage(null)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    fun resetToolBarColour(toolbar: Toolbar?) {
        mToolbarColour = ContextCompat.getColor(this, R.color.base_toolbar_colour)
        setToolbarColour(toolbar, true)
    }

    fun setToolbar(colour: Int, showHomeAsUp: Boolean, logoUrl: String? = null) {
        mToolbarColour = colour
        setToolbarColour(mToolbar, true)
        supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
        setToolbarImage(logoUrl)
    }

    /** The shell's own toolbar, as its store, library and settings pages show it: its colour, the page's title, no up arrow. */
    fun setShellToolbar() = setToolbar(ContextCompat.getColor(this, R.color.base_toolbar_colour), false)

    /** Shows the logo in place of the title; null brings the title back. */
    open fun setToolbarImage(url: String?) {
        val logo = findViewById<ImageView>(R.id.toolbar_logo)
        if (url == null) {
            // Clearing stops any pending load into the logo before the logo is hidden.
            Glide.with(this).clear(logo)
            showLogo(logo, false)
        } else {
            Glide.with(this).load(url).into(logo)
            showLogo(logo, true)
        }
    }

    fun setToolbarImage(@DrawableRes res: Int) {
        val logo = findViewById<ImageView>(R.id.toolbar_logo)
        logo.setImageResource(res)
        showLogo(logo, true)
    }

    private fun showLogo(logo: ImageView, show: Boolean) {
        logo.visibility = if (show) View.VISIBLE else View.GONE
        // The title is hidden while the logo shows and comes back when the logo is hidden.
        supportActionBar?.setDisplayShowTitleEnabled(!show)
    }

    open fun showLogin() {
        LoginTools.showLoginPm(this)
    }

    fun showVoucher() {
        // REQUEST_GIFT has no bits above 16, so its result passes onActivityResult's check and
        // reaches sendPurchaseIntentToFragment.
        startActivityForResult(Intent(this, GiftActivationActivity::class.java), GiftActivationActivity.REQUEST_GIFT)
    }

    fun showRestore() {
        RestorePurchaseDialog.newInstance(null).show(supportFragmentManager, "restoredialog")
    }

    /** Asks the store for the purchases it holds for this account; the store decides what is owned. */
    fun restorePurchases() {
        showLoadingDialog(R.string.restore_checking)
        // A fresh client is built for each restore; its purchase listener ignores updates, as only
        // the queries below are used.
        val client = BillingClient.newBuilder(this).setListener { _, _ -> }.enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // On a setup failure the connection is closed and the user is told the store is
                // unavailable.
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    client.endConnection()
                    runOnUiThread { restoreFinished(R.string.restore_unavailable) }
                    return
                }
                // Issue purchases are queried first, then subscriptions inside that callback; the
                // connection ends after the second answer.
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, issues ->
                    client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, subs ->
                        client.endConnection()
                        // Dialog work is not done on the billing callback's thread; it goes
                        // through runOnUiThread.
                        runOnUiThread {
                            if (issues.isEmpty() && subs.isEmpty()) {
                                restoreFinished(R.string.restore_none)
                            } else {
                                // Purchasing is asked to restore only when the store holds
                                // something; when nothing is found that step is skipped.
                                purchasing.restorePurchases()
                                restoreFinished(R.string.restore_found)
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                runOnUiThread { restoreFinished(R.string.restore_unavailable) }
            }
        })
    }

    private fun restoreFinished(message: Int) {
        hideLoadingDialog()
        // The loading dialog always closes, but the result dialog is skipped when the activity is
        // finishing.
        if (!isFinishing) showDialog(R.string.restore_title, message)
    }

    /** Starts the updated-terms screen when the server has a terms question for this user. */
    private fun checkUpdatedTerms() {
        // Anonymous users are not asked.
        if (accountData.isUserAnon) return
        userService.getGdpr(accountData.userDetails.userGuid, mAppInfo.titleGuid).enqueue(object : Callback<Gdpr> {
            override fun onResponse(call: Call<Gdpr>, response: Response<Gdpr>) {
                val gdpr = response.body()
                // A zero pocketmagsTC eventId is taken as no pending question; a failed call is
                // ignored and the screen stays as it is.
                if (response.isSuccessful && gdpr != null && gdpr.pocketmagsTC.eventId != 0 && !isFinishing) {
                    startActivity(UpdatedTermsActivity.getIntent(this@HomeBaseActivity, gdpr))
                }
            }

            override fun onFailure(call: Call<Gdpr>, t: Throwable) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After a login the terms check runs again and the showing tab reloads. Any other result
        // goes to the 16-bit check: 3009 & 0xffff0000 is 0, so it is forwarded, while 0x10005 is
        // not.
        if (requestCode == LoginTools.REQUEST_LOGIN && resultCode == LoginActivity.RESULT_LOGGED_IN) {
            checkUpdatedTerms()
            refreshIssueData()
        } else if (requestCode and 0xffff0000.toInt() == 0) {
            // Requests that fragments made carry codes above 16 bits (the activity result registry's) and super has
            // already handed their results over; only the activity's own requests are passed to the shown page.
            sendPurchaseIntentToFragment(requestCode, resultCode, data)
        }
    }

    /*
     * What the options list's restore reports through [purchasing]: it asks for no prices and opens no issue.
     */
    override fun setAmazonIssuePrices(products: List<Product>) {}
    override fun setAmazonSubscriptionPrices(products: List<Product>) {}
    override fun setGoogleIssuePrices(skuDetails: List<SkuDetails>) {}
    override fun setGoogleSubscriptionPrices(skuDetails: List<SkuDetails>) {}
    override fun startReading(issue: Issue?) {}
    override fun refreshSubscriptionData() {}

    /**
     * Errors from purchasing show as a long toast.
     */
    override fun showError(error: Int) = showToast(error, Toast.LENGTH_LONG)

    /** Reloads the home or library tab when it is showing, so that it shows what the account now owns. */
    override fun refreshIssueData() {
        // The settings tab and any other item are left alone.
        when (bottomNavigationView.selectedItemId) {
            R.id.nav_home -> loadFragmentHomePage(true)
            // The library is replaced with a new fragment from getLibraryFragment, without a
            // back-stack entry.
            R.id.nav_library -> replaceFragment(false, getLibraryFragment(), TAG_LIBRARY)
        }
    }

    companion object {
        const val TAG_HOME = "HOME"
        const val TAG_LIBRARY = "LIBRARY"
        const val TAG_SETTINGS = "SETTINGS"
        /**
         * Passed to onListItemClick for rows of the options dialog.
         */
        const val REQUEST_OPTIONS = 10000
        private val OPTION_CODES = intArrayOf(0, 1, 2, 4)
        /**
         * Labels and codes share indexes, so both arrays must keep the same length and order.
         */
        private val OPTION_LABELS = intArrayOf(R.string.restore_store_purchases, R.string.login_button,
                R.string.gift_activation_title, R.string.settings_contact_us)
    }
}
