/*
 * Shows a list of other titles from the same publisher, fetched once in onCreate through the
 * injected AppService for the current title and user. The request runs asynchronously. Its
 * callback fills an ArrayAdapter with the title names and makes a tap start an app-store intent
 * for that title. The list's empty view also serves as a status line: it reads loading until the
 * reply arrives, then a nothing-found message or an error. Callers open the screen through show.
 */
package com.dorvavo.magclonerbase.ui.activities.morefrompub

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.dorvavo.base.api.AppService
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.datamodel.v5.GetPublisherTitles
import com.dorvavo.magclonerreader.utils.AppInfo
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Lists the publisher's other titles; a tap opens the title in the app store. */
class MoreFromPublisherActivity : BaseActivity() {

    /**
     * Filled by onInject through the activity component; onCreate reads all three, so injection
     * has to happen before the request is built.
     */
    @Inject lateinit var appService: AppService
    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var accountData: AccountData

    override fun onInject() {
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        setTitle(R.string.more_from_publisher_title)
        val list = findViewById<ListView>(R.id.home_list)
        val empty = findViewById<TextView>(R.id.home_list_empty)
        // Set before the request goes out so the empty list shows the loading text while waiting.
        empty.setText(R.string.home_list_loading)
        list.emptyView = empty
        appService.getFeaturedMoreFromPublisher(appInfo.titleGuid, accountData.userDetails.userGuid)
                .enqueue(object : Callback<GetPublisherTitles.GetPublisherTitlesData> {
                    override fun onResponse(call: Call<GetPublisherTitles.GetPublisherTitlesData>, response: Response<GetPublisherTitles.GetPublisherTitlesData>) {
                        // An unsuccessful status or a body without the title list both give an
                        // empty list, so the adapter is always set and the empty view decides what
                        // the user reads.
                        val titles: List<Magazine> = response.body()?.PublisherTitlesInfo ?: emptyList()
                        // Only a successful reply with no titles shows the empty message; any
                        // other status shows the error text. Either text shows only while the list
                        // has no rows.
                        empty.setText(if (response.isSuccessful) R.string.more_from_publisher_empty else R.string.home_list_error)
                        // A null name becomes a blank row rather than being dropped, so row
                        // positions stay aligned with titles, which the click handler indexes
                        // into.
                        list.adapter = ArrayAdapter(this@MoreFromPublisherActivity, android.R.layout.simple_list_item_1, titles.map { it.name ?: "" })
                        list.setOnItemClickListener { _, _: View, position, _ ->
                            val magazine = titles[position]
                            // Passes this screen's tag and the app name to getUtmReferral, and
                            // hands the result with the tapped magazine to getAppStoreIntent.
                            startActivity(appInfo.getAppStoreIntent(magazine, appInfo.getUtmReferral("android_morefrompub", appInfo.appName)))
                        }
                    }

                    override fun onFailure(call: Call<GetPublisherTitles.GetPublisherTitlesData>, t: Throwable) {
                        // Network or parsing failures leave the list without an adapter, so only
                        // the error text shows.
                        empty.setText(R.string.home_list_error)
                    }
                })
    }

    companion object {
        @JvmStatic
        fun show(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, MoreFromPublisherActivity::class.java))
        }
    }
}
