/*
 * Lets a signed-in user switch new-issue notifications on or off for each of their titles. It
 * loads all the user's titles, shows them in a multiple-choice list and ticks each row from a
 * boolean preference keyed by that title's GUID, defaulting to on when nothing is stored. Each tap
 * writes the row's new checked state back to that key, so the preferences are the only store and
 * the ticks are rebuilt from them on every visit. Anonymous users, or accounts without a user
 * GUID, get a login prompt and no request is made.
 */
package com.dorvavo.magclonerbase.ui.activities.notifications

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.dorvavo.base.api.IssueTitleService
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerreader.datamodel.Magazine
import java.util.ArrayList
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Per-title new-issue notification switches for the user's titles, kept in the preferences. */
class NotificationCentreActivity : BaseActivity() {

    @Inject lateinit var issueTitleService: IssueTitleService
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var preferences: SharedPreferences

    override fun onInject() {
        (application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(this)).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_list)
        setTitle(R.string.notification_centre_title)
        val list = findViewById<ListView>(R.id.home_list)
        val empty = findViewById<TextView>(R.id.home_list_empty)
        list.emptyView = empty
        // Multiple-choice mode makes the ListView keep a checked state per row, which the click
        // listener reads back.
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        val userGuid = accountData.userDetails.userGuid
        // Without a user GUID there is nothing to ask the service for, so the method returns
        // before enqueueing and the empty view keeps the login prompt.
        if (accountData.isUserAnon || userGuid == null) {
            empty.setText(R.string.notification_centre_login)
            return
        }
        empty.setText(R.string.home_list_loading)
        issueTitleService.getAllUserTitles(userGuid).enqueue(object : Callback<ArrayList<Magazine>> {
            override fun onResponse(call: Call<ArrayList<Magazine>>, response: Response<ArrayList<Magazine>>) {
                // A null body, as on an error status, becomes an empty list so the adapter and
                // listeners are still set up.
                val titles: List<Magazine> = response.body() ?: emptyList()
                empty.setText(if (response.isSuccessful) R.string.notification_centre_empty else R.string.home_list_error)
                list.adapter = ArrayAdapter(this@NotificationCentreActivity, android.R.layout.simple_list_item_multiple_choice, titles.map { it.name ?: "" })
                // Runs after the adapter is set so indexes match rows. A title with no stored
                // value reads true, so notifications stay on until the user unticks them.
                titles.forEachIndexed { i, magazine -> list.setItemChecked(i, preferences.getBoolean(key(magazine), true)) }
                list.setOnItemClickListener { _, _, position, _ ->
                    preferences.edit().putBoolean(key(titles[position]), list.isItemChecked(position)).apply()
                }
            }

            override fun onFailure(call: Call<ArrayList<Magazine>>, t: Throwable) {
                empty.setText(R.string.home_list_error)
            }
        })
    }

    /**
     * One key per title; for example, a titleGuid of abc gives issue_notifications_abc.
     */
    private fun key(magazine: Magazine) = "issue_notifications_" + magazine.titleGuid

    companion object {
        @JvmStatic
        fun show(context: Context?) {
            context?.startActivity(Intent(context, NotificationCentreActivity::class.java))
        }
    }
}
