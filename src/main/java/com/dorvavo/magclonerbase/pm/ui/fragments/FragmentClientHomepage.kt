/*
 * Fills the title list of a client app. loadItems puts the app's own magazine first, asks the
 * service for the publisher's other titles, and passes the combined list to showItems.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import com.dorvavo.base.api.AppService
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetPublisherTitles
import com.dorvavo.magclonerreader.utils.AppInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import javax.inject.Inject

/** Homepage of a client multi-title app: the app's own title followed by its publisher's other titles. */
class FragmentClientHomepage : FragmentPmTitleList() {

    @Inject lateinit var appService: AppService
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var appInfo: AppInfo

    /**
     * Needs the fragment to be attached, because the activity is read with a non-null assertion.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun pageTitle(): String? = appInfo.appName

    override fun loadItems() {
        // The list is started before the request, so a failed request still shows the app's own
        // title on its own.
        val titles = ArrayList<Magazine>()
        titles.add(appInfo.standaloneMagazine)
        appService.getFeaturedMoreFromPublisher(appInfo.titleGuid, accountData.userDetails.userGuid)
                .enqueue(object : Callback<GetPublisherTitles.GetPublisherTitlesData> {
                    override fun onResponse(call: Call<GetPublisherTitles.GetPublisherTitlesData>, response: Response<GetPublisherTitles.GetPublisherTitlesData>) {
                        // titles[0] is the app's own magazine; dropping publisher titles with the
                        // same guid keeps it from appearing twice. A missing body or title list
                        // leaves only that first entry.
                        response.body()?.PublisherTitlesInfo?.let { others -> titles.addAll(others.filter { it.titleGuid != titles[0].titleGuid }) }
                        showItems(titles)
                    }

                    override fun onFailure(call: Call<GetPublisherTitles.GetPublisherTitlesData>, t: Throwable) = showItems(titles)
                })
    }

    companion object {
        /** Every new instance loads its titles afresh, so [refresh] needs no further handling. */
        @JvmStatic
        fun newInstance(refresh: Boolean): FragmentClientHomepage = FragmentClientHomepage()
    }
}
