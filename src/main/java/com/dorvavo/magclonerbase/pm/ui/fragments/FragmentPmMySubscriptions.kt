/*
 * Lists the user's subscribed titles in two steps. First all of the user's titles are fetched,
 * then one subscription request per title runs in parallel. showItems gets the titles whose answer
 * reports a valid subscription. An anonymous user, a missing guid, a failed first request or an
 * empty title list each end in showItems(null).
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import com.dorvavo.base.api.IssueTitleService
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.AppInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import javax.inject.Inject

/** The user's titles that have an active subscription. */
class FragmentPmMySubscriptions : FragmentPmTitleList() {

    @Inject lateinit var issueTitleService: IssueTitleService
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun pageTitle(): String? = getString(R.string.pm_my_subscriptions)

    override fun loadItems() {
        val userGuid = accountData.userDetails.userGuid
        if (accountData.isUserAnon || userGuid == null) {
            showItems(null)
            return
        }
        issueTitleService.getAllUserTitles(userGuid).enqueue(object : Callback<ArrayList<Magazine>> {
            override fun onResponse(call: Call<ArrayList<Magazine>>, response: Response<ArrayList<Magazine>>) {
                // A missing body counts as no titles.
                checkSubscriptions(userGuid, response.body() ?: ArrayList())
            }

            override fun onFailure(call: Call<ArrayList<Magazine>>, t: Throwable) = showItems(null)
        })
    }

    /** Asks for each title's subscriptions and shows, once all have answered, those with a valid one. */
    private fun checkSubscriptions(userGuid: String, titles: List<Magazine>) {
        if (titles.isEmpty()) return showItems(null)
        val subscribed = ArrayList<Magazine>()
        // Counts the answers still outstanding. Whichever callback brings the count to zero shows
        // the result, so the list appears once and only after every title has answered.
        var pending = titles.size
        titles.forEach { magazine ->
            issueTitleService.getSubscriptions(userGuid, appInfo.storeId, magazine.titleGuid)
                    .enqueue(object : Callback<GetSubscriptions.GetSubscriptionsValue> {
                        override fun onResponse(call: Call<GetSubscriptions.GetSubscriptionsValue>, response: Response<GetSubscriptions.GetSubscriptionsValue>) {
                            if (response.body()?.hasValidSubscription() == true) subscribed.add(magazine)
                            // Filtering titles instead of showing subscribed keeps the original
                            // title order. Example: titles A, B and C answer in the order C, A, B,
                            // with A and C valid; when B's answer arrives, the list shown is [A,
                            // C].
                            if (--pending == 0) showItems(titles.filter { subscribed.contains(it) })
                        }

                        override fun onFailure(call: Call<GetSubscriptions.GetSubscriptionsValue>, t: Throwable) {
                            // A failed check counts as not subscribed but still counts down;
                            // without the count down the list would never show.
                            if (--pending == 0) showItems(titles.filter { subscribed.contains(it) })
                        }
                    })
        }
    }
}
