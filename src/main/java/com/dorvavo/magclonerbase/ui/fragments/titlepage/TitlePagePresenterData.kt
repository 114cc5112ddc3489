/*
 * Loads and caches the data behind one magazine's title page: the home layout, issues,
 * subscriptions, print subscriptions, custom issues and featured articles, each fetched with an
 * asynchronous Retrofit call. getData either replays the cached data to the view and callback, or
 * starts loadHomeLayout. loadHomeLayout continues into loadAll whether or not the layout arrived,
 * and loadAll fires the issue, subscription and print-subscription requests side by side. The
 * issue and subscription callbacks each set a flag, and finishedLoadingData fires only once both
 * flags are set. Setting a different magazine clears the cache, and late responses for a title
 * that is no longer current are dropped.
 */
package com.dorvavo.magclonerbase.ui.fragments.titlepage

import android.content.DialogInterface

import com.dorvavo.base.api.AppService
import com.dorvavo.base.api.IssueTitleService
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.model.FeaturedArticle
import com.dorvavo.magclonerbase.pm.utils.Filtering
import com.dorvavo.magclonerbase.ui.fragments.titlepage.purchasing.TitlePagePurchasing
import com.dorvavo.magclonerbase.ui.fragments.titlepage.sections.FeaturedArticlesSection
import com.dorvavo.magclonerbase.ui.utils.GetCustomIssues
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.HomeLayout
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetPrintSubs
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.DeviceInfo
import com.dorvavo.magclonerreader.utils.ServerAppInfo

import io.github.luizgrp.sectionedrecyclerviewadapter.Section

import javax.inject.Inject
import javax.inject.Singleton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * As a singleton, the one instance holds the cache for whichever magazine was set last, and the
 * magazine setter is what clears it.
 */
@Singleton
class TitlePagePresenterData @Inject constructor() {

    /**
     * Every use of the view is null-checked, so loads can finish while no view is attached; their
     * results are then only cached.
     */
    var view: TitlePagePresenter.View? = null

    /**
     * This must be assigned before getData is called or any response arrives, because every load
     * path reports through it.
     */
    lateinit var callback: DataCallback

    /**
     * These are read-only from outside. Only the load callbacks fill them, and the magazine setter
     * clears them.
     */
    var homeLayout: HomeLayout? = null
        private set
    var issues: ArrayList<Issue>? = null
        private set
    var customIssues: ArrayList<CustomIssue>? = null
        private set
    var subscriptions: GetSubscriptions.GetSubscriptionsValue? = null
        private set
    var printSubs: GetPrintSubs.PrintSubsData? = null
        private set

    /**
     * The two flags work as a pair for onLoadedIssuesOrSubs. Print subscriptions have no flag and
     * are never waited for.
     */
    private var loadedIssues: Boolean = false
    private var loadedSubscriptions: Boolean = false

    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var appService: AppService
    @Inject lateinit var deviceInfo: DeviceInfo
    @Inject lateinit var issueTitleService: IssueTitleService
    @Inject lateinit var serverAppInfo: ServerAppInfo
    @Inject lateinit var getCustomIssues: GetCustomIssues

    @Inject lateinit var filtering: Filtering

    var magazine: Magazine? = null
        set(magazine) {
            // Setting null, or a magazine equal to the current one, keeps the cache. For example,
            // setting the same title again leaves issues in place, while switching to another
            // title clears everything, including featuredArticles.
            if (magazine != null) {
                if (magazine != field) {
                    // a different magazine: clear the cached data
                    homeLayout = null
                    issues = null
                    subscriptions = null
                    printSubs = null
                    customIssues = null
                    allowSearch = false
                    featuredArticles = null
                    loadedIssues = false
                    loadedSubscriptions = false
                }
            }
            field = magazine
        }

    /**
     * This is filled from the TitleAllowSearch value of the issues response, and the view's
     * options are reloaded right after.
     */
    var allowSearch = false

    interface DataCallback {
        fun finishedLoadingData()
        fun setCustomIssues(customIssues: ArrayList<CustomIssue>)
        fun getTitlePagePurchasing(): TitlePagePurchasing
        fun updateAdapter()
    }

    /**
     * This matches by equality against each custom issue's issue. It returns null when custom
     * issues are not loaded yet or none match.
     */
    fun getCustomIssue(issue: Issue): CustomIssue? = customIssues?.firstOrNull { it.issue == issue }

    /** The account the cached data was loaded for; another account's data is never served from the cache. */
    private var cachedUserGuid: String? = null

    fun getData(refresh: Boolean) {
        // The cached path needs both the home layout and the issues, loaded for this account.
        // Subscriptions are optional and are only priced when present.
        if (!refresh && homeLayout != null && issues != null && cachedUserGuid == accountData.userDetails.userGuid) {
            // The cached path makes no network call except re-requesting prices, then reports
            // completion directly.
            setHomeLayoutData(homeLayout!!)
            issues?.let { callback.getTitlePagePurchasing().getIssuePrices(it) }
            subscriptions?.let { callback.getTitlePagePurchasing().getSubscriptionPrices(it.listSubsInfoAppData) }
            callback.finishedLoadingData()
        } else {
            // The account is recorded when the load starts, so the next cache check compares
            // against the account that asked for this data.
            cachedUserGuid = accountData.userDetails.userGuid
            loadHomeLayout()
        }
    }

    private fun loadHomeLayout() {
        val userGuid = accountData.userDetails.userGuid
        val magazineStoreId = appInfo.storeId

        val titleGuid = magazine!!.titleGuid

        // The request is asynchronous, so getData returns at once, and the rest of the loading
        // runs in these callbacks.
        issueTitleService.getHomeLayout(userGuid, magazineStoreId, titleGuid).enqueue(object : Callback<HomeLayout>{
            override fun onFailure(call: Call<HomeLayout>, t: Throwable) {
                // Retrieving the home layout did not work, still load the rest of the data
                loadAll()
            }

            override fun onResponse(call: Call<HomeLayout>, response: Response<HomeLayout>) {
                // An error response or empty body keeps any earlier homeLayout, so a refresh that
                // fails here still leaves the old layout cached.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        homeLayout = response.body()

                        // Set all the app setup info
                        if (homeLayout != null) {
                            // The app setup info is updated from the layout before the view is
                            // given it.
                            serverAppInfo.setAppSetupInfo(homeLayout!!)
                            setHomeLayoutData(homeLayout!!)

                        }

                    }
                }

                // This is reached on every response, so the issues and subscriptions load even
                // without a layout.
                loadAll()
            }
        })
    }

    private fun loadAll() {
        // The flags are reset first so that completion waits for this round's answers, not earlier
        // ones.
        loadedIssues = false
        loadedSubscriptions = false
        loadIssues()
        loadSubscriptions()
        loadPrintSubs()
    }

    private fun loadPrintSubs() {
        val titleGuid = magazine!!.titleGuid
        issueTitleService.getPrintSubs(titleGuid).enqueue(object : Callback<GetPrintSubs.PrintSubsData> {
            override fun onResponse(call: Call<GetPrintSubs.PrintSubsData>, response: Response<GetPrintSubs.PrintSubsData>) {
                // A late answer for a magazine no longer shown is dropped.
                if (magazine?.titleGuid != titleGuid) return
                // On an error response the body is null, so printSubs is cleared rather than kept.
                // Failures leave it unchanged.
                printSubs = response.body()
            }
            override fun onFailure(call: Call<GetPrintSubs.PrintSubsData>, t: Throwable) {
            }
        })
    }

    fun loadIssues() {
        val userGuid = accountData.userDetails.userGuid
        val magazineStoreId = appInfo.storeId

        val titleGuid = magazine!!.titleGuid

        issueTitleService.getIssues(userGuid, magazineStoreId, titleGuid).enqueue(object : Callback<GetIssues.GetIssuesValue> {
            override fun onResponse(call: Call<GetIssues.GetIssuesValue>, response: Response<GetIssues.GetIssuesValue>) {
                // A dropped stale response also skips setting loadedIssues, so no completion is
                // signalled for the old title.
                if (magazine?.titleGuid != titleGuid) return
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val issuesValue = response.body()
                        if (issuesValue != null) {
                            allowSearch = issuesValue.TitleAllowSearch
                            view?.reloadOptions()

                            // This may yield null. The later null-safe calls then store null
                            // issues and request no prices.
                            var issues = issuesValue.getIssuesArray(magazine)

                            // filter out custom only issues if there are any
                            val customOnlyIssues = issues?.filter { it.isCustomOnly }
                            if (customOnlyIssues?.isNotEmpty() ?: false){
                                // The list is checked for emptiness after this call, so the check
                                // depends on the filter changing this same list. For example,
                                // three issues that are all custom-only leave it empty and trigger
                                // the dialog.
                                filtering.removeCustomOnlyIssuesOnPhone(issues!!)

                                if (issues!!.isEmpty()){
                                    // only custom issues were available: tell the user and go back
                                    view?.showDialog(R.string.custom_only_filter_title, R.string.custom_only_filter_description, DialogInterface.OnClickListener{
                                        dialog, which -> view?.goBack()
                                    })
                                    // Returning here skips setting loadedIssues, so
                                    // finishedLoadingData is not called for this load.
                                    return
                                }
                            }

                            this@TitlePagePresenterData.issues = issues
                            // Custom issues are fetched from the filtered list, not the raw
                            // response.
                            getCustomIssues(issues)
                            issues?.let {
                                callback.getTitlePagePurchasing().getIssuePrices(it)
                            }
                        }
                    }
                }

                // This is reached after success, an error response or an empty body alike, so an
                // unusable answer still counts as loaded.
                loadedIssues = true
                onLoadedIssuesOrSubs()
            }

            override fun onFailure(call: Call<GetIssues.GetIssuesValue>, t: Throwable) {
                if (magazine?.titleGuid != titleGuid) return
                loadedIssues = true
                onLoadedIssuesOrSubs()
            }
        })
    }


    /**
     * This mirrors loadIssues. Subscriptions are stored and priced only when the body is present,
     * but the flag is set in every non-stale case.
     */
    fun loadSubscriptions() {
        val userGuid = accountData.userDetails.userGuid
        val magazineStoreId = appInfo.storeId

        val titleGuid = magazine!!.titleGuid

        issueTitleService.getSubscriptions(userGuid, magazineStoreId, titleGuid).enqueue(object : Callback<GetSubscriptions.GetSubscriptionsValue> {
            override fun onResponse(call: Call<GetSubscriptions.GetSubscriptionsValue>, response: Response<GetSubscriptions.GetSubscriptionsValue>) {
                if (magazine?.titleGuid != titleGuid) return
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val subscriptionsValue = response.body()
                        if (subscriptionsValue != null) {
                            subscriptions = subscriptionsValue
                            // Prices come from the subscriptions' listSubsInfoAppData and are
                            // resolved by the purchasing helper.
                            callback.getTitlePagePurchasing().getSubscriptionPrices(subscriptionsValue.listSubsInfoAppData)
                        }
                    }
                }

                loadedSubscriptions = true
                onLoadedIssuesOrSubs()
            }

            override fun onFailure(call: Call<GetSubscriptions.GetSubscriptionsValue>, t: Throwable) {
                if (magazine?.titleGuid != titleGuid) return
                loadedSubscriptions = true
                onLoadedIssuesOrSubs()
            }
        })
    }

    /**
     * Tells the callback once both the issues and the subscriptions have loaded
     */
    private fun onLoadedIssuesOrSubs() {
        // Both flags must be true. They are reset when a different magazine is set and when a
        // new load starts.
        if (loadedIssues && loadedSubscriptions) {
            // For example, if issues answer first, the flags are true and false and nothing
            // happens. When subscriptions answer later, both are true and the callback fires once.
            callback.finishedLoadingData()
        }
    }

    fun shouldShowLogin(): Boolean {
        // Login is offered only when the account asks for it and appInfo.isPocketmagsApp is false.
        if (accountData.shouldShowLoginOption() && !appInfo.isPocketmagsApp) {
            return true
        } else {
            return false
        }
    }

    private fun setHomeLayoutData(hl: HomeLayout) {
        // Without a view this does nothing, so the API-login check is also skipped until a view is
        // attached.
        if ( view != null){
            view!!.setHomeLayout(hl)

            if (needsApiLogin(hl)) {
                view!!.showApiLogin()
            }
        }

    }

    /**
     * This is cleared only by a magazine change. A refresh through getData keeps it.
     */
    private var featuredArticles: List<FeaturedArticle>? = null

    fun loadFeaturedArticles(featuredArticlesSection: FeaturedArticlesSection) {
        if (featuredArticles == null)  {
            val userGuid = accountData.getUserDetails().getUserGuid()
            // This requires issues to be loaded and non-empty; the articles are requested for the
            // first issue in the list.
            val issueId = issues!![0].id

            appService.getFeaturedArticles(userGuid, issueId).enqueue(object: Callback<List<FeaturedArticle>> {
                override fun onFailure(call: Call<List<FeaturedArticle>>, t: Throwable) {
                    // Cant get featured articles so we wont show the section.
                    featuredArticlesSection.isVisible = false
                    callback.updateAdapter()
                }

                override fun onResponse(call: Call<List<FeaturedArticle>>, response: Response<List<FeaturedArticle>>) {
                    if (response.isSuccessful && response.body() != null)  {
                        featuredArticles = response.body()
                        featuredArticlesSection.articles = response.body()!!
                        featuredArticlesSection.state = Section.State.LOADED
                        // The footer shows only when more articles arrived than the section
                        // displays. For example, 8 articles with a maximum of 5 gives a footer,
                        // and 5 articles with a maximum of 5 gives none.
                        featuredArticlesSection.setHasFooter((response.body()?.size ?: 0) > featuredArticlesSection.getMaxItems())
                        callback.updateAdapter()
                    } else  {
                        featuredArticlesSection.isVisible = false
                        callback.updateAdapter()
                    }
                }
            })
        } else  {
            // The cached path fills the section synchronously and, unlike the network path, does
            // not call updateAdapter.
            featuredArticlesSection.articles = featuredArticles!!
            featuredArticlesSection.state = Section.State.LOADED
            featuredArticlesSection.setHasFooter(featuredArticles!!.size > featuredArticlesSection.getMaxItems())
        }
    }

    /**
     * If an API login is needed
     */
    private fun needsApiLogin(hl: HomeLayout): Boolean {
        // An API login is needed only when the layout forces it, no active API subscription exists
        // and appInfo.isPocketmagsApp is false.
        if (hl.isForceAPILogin && !hl.hasActiveApiSubscription() && !appInfo.isPocketmagsApp) {
            return true
        } else {
            return false
        }
    }

    /**
     * Get the custom issues if they are needed
     */
    private fun getCustomIssues(filteredIssues: ArrayList<Issue>?) {
        // This is an identity comparison on an enum constant, which for enums gives the same
        // result as equality. Custom issues are fetched only for custom builds.
        if (deviceInfo.getCustomBuildVersion() !== DeviceInfo.CUSTOM_BUILD_VERSION.NONE) {
            getCustomIssues.start(filteredIssues) { ci ->
                customIssues = ci
                // The result is stored first, so getCustomIssue can see it when the callback
                // reacts.
                callback.setCustomIssues(ci)
            }
        }
    }
}
