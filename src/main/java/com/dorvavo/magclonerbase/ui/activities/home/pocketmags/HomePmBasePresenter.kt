/*
 * Runs the home screen's start-up work and sends incoming view links to the right screen, driving
 * a View through injected request, account, preference and Plus services. init must come first: it
 * stores the view, starts the Plus title loading, event dispatch and old-issue cleanup, then
 * checks for new issues. checkStartIntents maps an ACTION_VIEW link to a DeepLinkPosition and
 * opens the reader, a title page, a category, the library, login or the gift voucher screen. Where
 * a lookup fails it falls back to the homepage. Every call on the view goes through ?., so a
 * callback that runs while view is null does nothing.
 */
package com.dorvavo.magclonerbase.ui.activities.home.pocketmags

import android.content.Intent

import com.android.volley.VolleyError
import com.dorvavo.base.mvp.BaseView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.indexing.DeepLinkPosition
import com.dorvavo.magclonerbase.indexing.DeepLinking
import com.dorvavo.magclonerbase.requests.AppRequests
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetIssues
import com.dorvavo.magclonerreader.datamodel.v5.GetMagazine
import com.dorvavo.magclonerreader.preferences.MCPreferences
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.extensions.isActive
import com.dorvavo.pocketmagsplus.main.PmPlusCallback
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.user.PlusUser

import io.swagger.client.models.CategoryAppData
import io.swagger.client.models.UserPackageSubscriptionAppData

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePmBasePresenter @Inject constructor() {

    /**
     * showLoadingDialog, hideLoadingDialog and loadPmPlus are not declared here, so they come from
     * BaseView or PmPlusCallback.
     */
    interface View : BaseView, PmPlusCallback {
        fun showLogin()
        fun loadHomepage()
        fun loadTitlePage(magazine: Magazine)
        fun loadTitlePage(issue: Issue)
        fun readIssue(issue: Issue, referral: String)
        fun showGiftVoucher()
        fun loadFragmentCategory(category: CategoryAppData)
        fun gotoBottomNavigation(id: Int)
        fun showNewIssues(count: Int)
    }

    @Inject
    lateinit var appRequests: AppRequests

    @Inject
    lateinit var accountData: AccountData

    @Inject
    lateinit var mcPreferences: MCPreferences

    @Inject
    lateinit var pocketmagsPlus: PocketmagsPlus

    /**
     * Set by init. The network callbacks below read this field when they fire, not when they are
     * queued.
     */
    var view: View? = null


    fun init(view: View) {
        this.view = view

        pocketmagsPlus.loadTitles()
        pocketmagsPlus.dispatchEvents()
        pocketmagsPlus.deleteOldIssues()
        getIssuesCount()
    }

    private fun getIssuesCount() {
        appRequests.getUserLatestIssues(
                20000,
                4000,
                { response ->
                    if (response != null && response.success) {
                        // Worked example: with a stored count of 5 and 8 issues returned,
                        // showNewIssues(3) is called and 8 is saved. With a stored count of 0,
                        // nothing is shown but 8 is still saved, so the next call can compare
                        // against it. A smaller result lowers the stored count silently.
                        val previous = mcPreferences.issueCount
                        val amount = response.value.size
                        if (amount > previous && previous > 0) {
                            view?.showNewIssues(amount - previous)
                        }
                        // A failed or unsuccessful request leaves the stored count as it was,
                        // because the error callback is empty.
                        mcPreferences.issueCount = amount
                    }
                },
                { volleyError ->

                },
                true)
    }

    @Inject
    lateinit var plusApi: PlusApi

    fun loadPocketmagsPlusStatus() {
        pocketmagsPlus.start(object : PlusUser.PlusUserCallback {
            // A null user or an inactive subscription leaves the current screen as it is.
            override fun onRefresh(userData: UserPackageSubscriptionAppData?) {
                if (userData != null) {
                    if (userData.isActive()) {
                        view?.loadHomepage()
                    }
                }
            }
        })
    }


    fun checkStartIntents(intent: Intent) {
        val action = intent.action
        val data = intent.data

        // Any other intent, or a view intent with no data URI, is ignored.
        if (action != null && action == Intent.ACTION_VIEW && data != null) {

            // Links that resolve to null or to an unlisted position reach the empty else branch
            // and do nothing.
            val link: DeepLinkPosition? = DeepLinking.getDeepLinkLocation(data.toString())

            when (link) {
                DeepLinkPosition.READER -> {
                    // An anonymous user is sent to login, and the issue is not requested at all.
                    if (accountData.isUserAnon) {
                        view?.showLogin()
                        return
                    }


                    view?.showLoadingDialog()
                    appRequests.getIssueForUrl(data.toString(), { response: GetIssues? ->
                        view?.hideLoadingDialog()
                        // Only the first returned issue is used. A null or empty result opens the
                        // homepage instead.
                        if (response != null && response.value != null && response.getIssuesArray(null) != null && response.getIssuesArray(null).size > 0) {
                            val issue = response.getIssuesArray(null)[0]

                            // An owned issue opens straight in the reader with the referral
                            // "deeplink". Otherwise its title page opens so it can be bought.
                            if (issue.isOwned) {
                                view?.readIssue(issue, "deeplink")
                            } else {
                                view?.loadTitlePage(issue)
                            }
                        } else {
                            view?.loadHomepage()
                        }

                    }, { error: VolleyError ->
                        view?.hideLoadingDialog()
                        view?.loadHomepage()

                    })
                }


                DeepLinkPosition.PLUS_TITLE -> {
                    view?.showLoadingDialog()

                    // Without a titleid the Plus screen is opened, and the title named by the
                    // path's last segment is still looked up over it; an empty or failed lookup
                    // then leaves the Plus screen showing, where a titleid link loads the homepage.
                    // Either way the lookup's callbacks close the loading dialog.
                    val withoutTitleId = data.getQueryParameter("titleid") == null
                    if (withoutTitleId) {
                        view?.loadPmPlus()
                    }

                    // The title name sent to the lookup comes from the link URL, not from the
                    // titleid parameter.
                    appRequests.getMagazineForUrl(DeepLinking.getTitleNameForStorePage(data.toString()),
                            { response: GetMagazine? ->
                                view?.hideLoadingDialog()

                                if (response?.value != null) {
                                    view?.loadTitlePage(response.value)
                                } else if (!withoutTitleId) {
                                    view?.loadHomepage()
                                }
                            },
                            { error: VolleyError ->
                                view?.hideLoadingDialog()
                                if (!withoutTitleId) {
                                    view?.loadHomepage()
                                }
                            })
                }


                // Behaves like a Plus link that has a titleid: a missing value or a request error
                // opens the homepage.
                DeepLinkPosition.STORE_TITLE -> {
                    view?.showLoadingDialog()

                    appRequests.getMagazineForUrl(DeepLinking.getTitleNameForStorePage(data.toString()),
                            { response: GetMagazine? ->
                                view?.hideLoadingDialog()

                                if (response?.value != null) {
                                    view?.loadTitlePage(response.value)

                                } else {
                                    view?.loadHomepage()
                                }
                            },
                            { error: VolleyError ->
                                view?.hideLoadingDialog()
                                view?.loadHomepage()
                            })
                }

                DeepLinkPosition.CATEGORY -> {

                    val slug = DeepLinking.getCategorySlugLink(data.toString())


                    // No loading dialog is shown here. The category list is fetched and searched
                    // for the link's slug, ignoring case.
                    plusApi.getCategories().enqueue(object : Callback<List<CategoryAppData>> {
                        override fun onFailure(call: Call<List<CategoryAppData>>, t: Throwable) {
                            view?.loadHomepage()
                        }

                        override fun onResponse(call: Call<List<CategoryAppData>>, response: Response<List<CategoryAppData>>) {
                            // An unsuccessful response or an empty list skips the search and falls
                            // through to the homepage.
                            if (response.isSuccessful && response.body()!!.isNotEmpty()) {


                                for (category in response.body()!!) {

                                    // The first category whose slug matches wins. Later duplicates
                                    // are never reached.
                                    if (category.categorySlugUrl!!.equals(slug, true)) {
                                        view?.loadFragmentCategory(category)

                                        // Returning here skips the homepage fallback after the
                                        // loop.
                                        return
                                    }


                                }

                            }

                            // Reached when the response fails or when no category matches the
                            // slug.
                            view?.loadHomepage()
                        }
                    })

                }

                DeepLinkPosition.MY_LIBRARY -> {
                    // Switches to the library tab through its bottom-navigation item id.
                    view?.gotoBottomNavigation(R.id.nav_library)
                }

                DeepLinkPosition.LOGIN_REGISTER -> {
                    // A signed-in user gets no navigation from this link.
                    if (accountData.isUserAnon) {
                        view?.showLogin()
                    }
                }

                DeepLinkPosition.CODE_ACTIVATION -> {
                    // Opened whatever the account state, unlike the login and reader links.
                    view?.showGiftVoucher()
                }

                else -> {
                }

            }

        }
    }
}
