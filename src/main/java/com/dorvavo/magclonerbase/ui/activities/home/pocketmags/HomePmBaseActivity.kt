/*
 * Runs the store's home screen: it injects its collaborators, gives startup and intent handling to
 * an injected presenter, and shows each screen by placing a fragment into the content area through
 * replaceFragment, keyed by a string tag. Most loaders first look up a fragment registered under
 * that tag and create one only if none exists. The bottom navigation decides which section is
 * shown and what colour its background is, and the search and plus sections clear the whole back
 * stack before they load. Back presses pop the current fragment's child back stack before the
 * activity's own stack. The presenter must be injected before onCreate, because onCreate,
 * onNewIntent and onResume dereference it with !!.
 */
package com.dorvavo.magclonerbase.ui.activities.home.pocketmags

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.firebase.RemoteConfigImpl
import com.dorvavo.base.utils.ErrorCodes
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.LoginTools
import com.dorvavo.magclonerbase.indexing.DeepLinking
import com.dorvavo.magclonerbase.mcutils.MCHelp
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentClientHomepage
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmCategory
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmHome
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmMyPocketmags
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmMySubscriptions
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmTitleList
import com.dorvavo.magclonerbase.push.PushNotification
import com.dorvavo.magclonerbase.requests.AppRequests
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import com.dorvavo.magclonerbase.ui.fragments.library.issues.LibraryIssuesFragment
import com.dorvavo.magclonerbase.ui.fragments.library.pocketmags.PmLibraryContainerFragment
import com.dorvavo.magclonerbase.ui.fragments.titleinfo.PmTitleInfoFragment
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePageFragment
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.Dialogs
import com.dorvavo.magclonerreader.utils.MCLog
import com.dorvavo.magclonerreader.utils.issueread.StartReadMagazineUtil
import com.dorvavo.pmsearch.ui.search.SearchFragment
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import com.dorvavo.pocketmagsplus.ui.advert.PlusAdvertFragment
import com.dorvavo.pocketmagsplus.ui.container.PlusContainerFragment
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import com.dorvavo.pocketmagsplus.user.PlusUser
import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.SubCategoryAppData
import java.util.ArrayList
import javax.inject.Inject
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

/**
 * Acts as the presenter's view, the callback for starting to read an issue, and the plus section's
 * callback, so all three route their navigation requests into the fragment loaders below.
 */
abstract class HomePmBaseActivity :
        HomeBaseActivity(), HomePmBasePresenter.View, StartReadMagazineUtil.Callback, PmPlusCallback {
    @Inject @JvmField var mAppRequests: AppRequests? = null
    @Inject @JvmField var presenter: HomePmBasePresenter? = null
    @Inject @JvmField var mPushNotification: PushNotification? = null
    @Inject @JvmField var plusApi: PlusApi? = null
    @Inject @JvmField var plusUser: PlusUser? = null
    @Inject @JvmField var mHelp: MCHelp? = null
    @Inject @JvmField var remoteConfig: RemoteConfigImpl? = null
    /**
     * When true, a back press that reaches this activity finishes it instead of letting the base
     * class pop the activity's own back stack.
     */
    private var mHomepageShown: Boolean = false

    override fun onInject() {
        (application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs the injected presenter; if injection has not run, the !! throws a
        // NullPointerException here.
        presenter!!.init(this)
    }

    override fun getLibraryFragment(): Fragment {
        return PmLibraryContainerFragment()
    }

    override fun gotoBottomNavigation(id: Int){
        bottomNavigationView.selectedItemId = id
    }
    override fun getNavigationMenu(): Int {
        return R.menu.pocketmags_navigation_menu
    }

    fun hideLibraryBadge() {
        val badge = bottomNavigationView.getOrCreateBadge(R.id.nav_library)
        // Hiding the badge and clearing its number stops a later showNewIssues from briefly
        // showing a stale count before it sets the new one.
        badge?.isVisible = false
        badge?.clearNumber()
    }


    @JvmOverloads
    fun loadFragmentTitleStorePage(magazine: Magazine, addToBackStack: Boolean = true) {
        // The tag is the title's guid, so there is at most one store page per title under this
        // tag.
        val tag = magazine.titleGuid
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        // Both branches build a new fragment, so an existing page for the same title is replaced
        // under the same tag by one built from the magazine passed in now.
        if (fragment == null) {
            fragment = TitlePageFragment.newInstance(magazine)
        } else {
            fragment = TitlePageFragment.newInstance(magazine)
        }
        replaceFragment(addToBackStack, fragment, tag)
    }

    fun loadFragmentMySubscriptions() {
        val tag = TAG_MY_SUBSCRIPTIONS
        // If a fragment is already registered under the tag it is reused, otherwise one is
        // created; the category, subcategory, list and info loaders below follow the same pattern.
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentPmMySubscriptions()
        }
        replaceFragment(true, fragment, tag)
    }

    override fun loadFragmentCategory(category: CategoryAppData) {
        // Two categories with the same name share one tag, so the second reuses the fragment
        // created for the first.
        val tag = category.name
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentPmCategory.newInstance(category)
        }
        replaceFragment(true, fragment, tag)
    }

    fun loadFragmentSubCategory(subCategory: SubCategoryAppData) {
        val tag = subCategory.name
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentPmTitleList.newInstance(0, subCategory)
        }
        replaceFragment(true, fragment, tag)
    }

    fun loadFragmentTitlesList(type: Int, magazines: ArrayList<Magazine>?, title: String?) {
        val tag = title
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentPmTitleList.newInstanceMagazines(type, magazines, title)
        }
        replaceFragment(true, fragment, tag)
    }

    fun loadFragmentIssuesList(type: Int, issues: ArrayList<Issue>?, title: String?) {
        val tag = title
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = FragmentPmTitleList.newInstance(type, issues, title)
        }
        replaceFragment(true, fragment, title)
    }

    fun loadFragmentLibraryIssue(magazine: Magazine) {
        // A single fixed tag means at most one library issues fragment is registered under this
        // tag at a time.
        val tag = "LIBRARYISSUES"
        var fragment: LibraryIssuesFragment? = supportFragmentManager
                .findFragmentByTag(tag) as LibraryIssuesFragment?
        if (fragment == null) {
            fragment = LibraryIssuesFragment.getInstance(magazine)
        } else {
            // The existing fragment is kept only when it already holds a magazine equal to the one
            // requested; for example, if it shows magazine A and B is requested, a new instance is
            // created for B under the same tag.
            if (fragment.magazine != null) {
                if (magazine != fragment.magazine) {
                    fragment = LibraryIssuesFragment.getInstance(magazine)
                }
            } else {
                fragment = LibraryIssuesFragment.getInstance(magazine)
            }
        }
        replaceFragment(true, fragment, tag)
    }

    fun loadFragmentTitleInfo(magazine: Magazine, toolbar: Int, logoUrl: String?) {
        // The "info_" prefix keeps info pages separate from store pages for the same title, which
        // are tagged by guid.
        val tag = "info_" + magazine.name
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = PmTitleInfoFragment.newInstance(magazine, toolbar, logoUrl)
        }
        replaceFragment(true, fragment, tag)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A launch intent that arrives while the activity already exists is checked the same way
        // as a start intent.
        presenter!!.checkStartIntents(intent)
    }


    /**
     * Request [REQUEST_OPTIONS] is the options list: indexes 0, 1, 2 and 4 map to restore, login, voucher and
     * help e-mail.
     */
    override fun onListItemClick(requestCode: Int, which: Int) {
        when (requestCode) {
            REQUEST_OPTIONS -> {
                // Option 4 (help e-mail) works offline, the others need a connection
                if (which != 4 && !mDeviceInfo.isOnline) {
                    Dialogs.showToastNoInternet(this)
                    return
                }
                // Index 3, or any index not listed, does nothing.
                when (which) {
                    0 -> restorePurchases()
                    1 -> showLogin()
                    2 -> showVoucher()
                    4 -> mHelp!!.sendHelpEmail(this)
                }
            }

            20000 -> {
                MCLog.e(TAG, "This should not have been shown")
            }

        }
    }

    override fun onPageTurn(fromPage: Int, toPage: Int, issue: Issue, isCustom: Boolean) {
        super.onPageTurn(fromPage, toPage, issue, isCustom)
    }

    override fun onBackPressed() {
        // The fragment in content_frame may keep its own child back stack, for example a container
        // that has opened nested pages, and that stack is unwound first.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (fragment != null && fragment.childFragmentManager.backStackEntryCount > 0) {
            fragment.childFragmentManager.popBackStack()
        } else {
            // If super.onBackPressed throws IllegalStateException, for example after state has
            // been saved, the exception is printed and the back press is dropped instead of
            // crashing.
            try {
                if (mHomepageShown) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

        }
    }

    private fun checkReferralLink() {
        // If the referral lookup succeeds, the referred title's store page is opened on top of the
        // back stack; if it fails, nothing happens.
        DeepLinking.checkReferralLink(this) { successful, referralMagazine ->
            if (successful) {
                loadFragmentTitleStorePage(referralMagazine, true)
            }
        }
    }

    public override fun loadFragmentHomePage(refresh: Boolean, checkIntents: Boolean) {
        // The referral check runs on every homepage load, not only the first.
        checkReferralLink()
        try {
            val tag = TAG_HOME
            var fragment: Fragment? = supportFragmentManager
                    .findFragmentByTag(tag)
            // With refresh set, a new homepage is always built, even if one is already registered,
            // so its content is reloaded.
            if (fragment == null || refresh) {
                // A client multi-title app gets the client homepage, and every other app gets the
                // store home.
                fragment = if (mAppInfo.isClientMultiTitleApp) FragmentClientHomepage.newInstance(refresh) else FragmentPmHome.newInstance(refresh)
            }
            replaceFragment(false, fragment, tag, true)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        // Start intents are checked after the homepage transaction, so any screen they open is
        // placed above the homepage.
        if (checkIntents) {
            presenter!!.checkStartIntents(intent)
        }
    }

    override fun loadFragment(tag: String, addToBackStack: Boolean) {
        // Copies of the parameters are needed because the plus branch rewrites the tag and both
        // the search and plus branches turn off back-stack use.
        var tag = tag
        var addToBackStack = addToBackStack
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            when (tag) {
                TAG_SEARCH -> {
                    fragment = SearchFragment()
                    // Search is a root section reached from the navigation bar, so it is never
                    // added to the back stack.
                    addToBackStack = false
                }
                TAG_MY_POCKETMAGS -> {
                    fragment = FragmentPmMyPocketmags()
                }
                TAG_PLUS -> {
                    // Active and inactive plus users get different fragments under different tags,
                    // for example "PLUS_plusactive" and "PLUS_plusinactive", so the two states
                    // never share an instance.
                    fragment = if (plusUser!!.isActive()) {
                        tag = "${tag}_plusactive"
                        PlusContainerFragment()
                    } else {
                        tag = "${tag}_plusinactive"
                        PlusAdvertFragment()
                    }
                    addToBackStack = false
                }
            }
        }

        if (fragment != null) {
            replaceFragment(addToBackStack, fragment, tag)
        } else {
            // Tags this class does not build, or that had no existing fragment, are passed to the
            // base class with the current tag and flag.
            super.loadFragment(tag, addToBackStack)
        }
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Once the activity is finishing or destroyed, the selection is rejected and nothing is
        // loaded.
        if (!isDestroyed && !isFinishing) {
            if (menuItem.itemId == R.id.nav_plus) {
                bottomNavigationView.setBackgroundResource(R.color.app_brand_colour)
            } else {
                bottomNavigationView.setBackgroundResource(R.color.nav_bar_background)
            }
            when (menuItem.itemId) {
                R.id.nav_search -> {
                    // Popping from the bottom of the stack with INCLUSIVE clears every entry, so
                    // the section starts from its root and a back press does not return to pages
                    // from another section.
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    loadFragment(TAG_SEARCH, false)
                    return true
                }
                R.id.nav_plus -> {
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    loadFragment(TAG_PLUS, false)
                    return true
                }
            }
            // The base class handles the other navigation items.
            return super.onNavigationItemSelected(menuItem)
        } else {
            return false
        }
    }



    override fun resetToolbar() {
        resetToolBarColour(mToolbar)
    }

    fun setBottomNavigationColour(@ColorRes colour: Int) {
        bottomNavigationView.setBackgroundResource(colour)
    }


    override fun loadTitlePage(magazine: Magazine) {
        loadFragmentTitleStorePage(magazine)
    }


    override fun loadTitlePage(issue: Issue) {
        loadFragmentTitleStorePage(issue)

    }

    fun loadFragmentTitleStorePage(issue: Issue) {
        val tag = issue.guid
        var fragment: Fragment? = supportFragmentManager
                .findFragmentByTag(tag)
        if (fragment == null) {
            fragment = TitlePageFragment.newInstance(Magazine(issue))
        } else {
            fragment = TitlePageFragment.newInstance(Magazine(issue))
        }
        replaceFragment(true, fragment, tag)
    }



    override fun showNewIssues(count: Int) {
        // The library tab's badge shows the count passed in; a count of zero still leaves the
        // badge visible.
        val badge = bottomNavigationView.getOrCreateBadge(R.id.nav_library)
        badge?.isVisible = true
        badge?.number = count
    }


    override fun sendPurchaseIntentToFragment(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result goes only to the fragment currently in content_frame; if none is there, the
        // result is dropped.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }


    override fun loadHomepage() {
        // Loads the homepage without forcing a rebuild, so an existing homepage fragment is
        // reused.
        loadFragmentHomePage(false)
    }

    override fun loadPmPlus() {
        // Setting selectedItemId runs the selection listener, which clears the back stack and
        // reloads plus; the check avoids that when plus is already selected.
        if (bottomNavigationView.selectedItemId != R.id.nav_plus) {
            bottomNavigationView.selectedItemId = R.id.nav_plus
        }
    }

    override fun loadPlus() {
        bottomNavigationView.selectedItemId = R.id.nav_plus
    }


    override fun showLogin() {
        LoginTools.showLoginPm(this)
    }


    override fun showGiftVoucher() {
        showVoucher()
    }

    override fun onCancelled() {}

    override fun loadPmPlusTitle(magazine: Magazine, addToBackStack: Boolean) {
        val tag = "plus_title_${magazine.titleGuid}"
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = PlusTitlePageFragment.newInstance(magazine)
        }
        // The "plus_title_" prefix keeps this page separate from the store page for the same
        // title.
        replaceFragment(true, fragment, tag)
    }

    override fun readIssue(issue: Issue, referral: String) {
        try {
            // If starting fails with a NullPointerException, the callback is set to this activity
            // and the start is tried once more; any other failure, or a failed retry, shows the
            // read-start error toast.
            mStartReadMagazineUtil.StartReadMagazine(issue, null, 0)
        } catch (e: NullPointerException) {
            mStartReadMagazineUtil.setCallback(this)
            try {
                mStartReadMagazineUtil.StartReadMagazine(issue, null, 0)
            } catch (e1: Exception) {
                e.printStackTrace()
                showErrorToast(ErrorCodes.READ_START_PRINT_ERROR)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showErrorToast(ErrorCodes.READ_START_PRINT_ERROR)
        }

    }

    override fun onResume() {
        super.onResume()
        // The background colour is set again to match the selected tab, since the plus tab uses
        // the brand colour and every other tab uses the standard bar colour.
        if (bottomNavigationView.selectedItemId == R.id.nav_plus) {
            bottomNavigationView.setBackgroundResource(R.color.app_brand_colour)
        } else {
            bottomNavigationView.setBackgroundResource(R.color.nav_bar_background)
        }
        // The plus status is reloaded on each resume, so a change made while the activity was in
        // the background is picked up.
        presenter!!.loadPocketmagsPlusStatus()
    }


    companion object {
        private const val TAG = "HomePmBaseActivity"

        protected const val TAG_SEARCH = "SEARCH"
        private const val TAG_MY_SUBSCRIPTIONS = "MYSUBSCRIPTIONS"
        const val TAG_MY_POCKETMAGS = "MY_POCKETMAGS"
        const val TAG_PLUS = "PLUS"
    }

    override fun setToolbarImage(url: String?) {
        super.setToolbarImage(url)
    }

}
