/*
 * Shows a list of subscription offers on its own screen and reports the user's choice back to the
 * fragment that opened it. show() packs the offers, the issue and two colours into the intent,
 * then starts this activity for a result with request code 1001. onCreate reads those values back
 * and sets up a single-column grid with the injected sectioned adapter before adding one
 * SubscriptionsSection. The section reports back through SubscriptionsCallback, and each callback
 * sets a result code and finishes: 3002 carries the chosen offer under KEY_SELECTED_SUB, and 6004
 * signals a login request.
 */
package com.dorvavo.magclonerbase.ui.fragments.subscriptions

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData
import com.dorvavo.magclonerreader.utils.AppInfo
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_subscriptions.*
import javax.inject.Inject

class SubscriptionsActivity: BaseActivity(), SubscriptionsCallback {

    var subs: GetSubscriptions.GetSubscriptionsValue? = null
    var buttonColour = 0
    var toolbarColour = 0
    var issue: Issue? = null

    @Inject lateinit var adapter: SectionedRecyclerViewAdapter
    @Inject lateinit var accountData: AccountData
    @Inject lateinit var pricing: SubscriptionPricing
    @Inject lateinit var appInfo: AppInfo

    companion object {
        const val KEY_SUBS                  = "subs"
        const val KEY_SELECTED_SUB          = "selectedsub"
        const val KEY_BUTTON_COLOUR         = "buttoncolour"

        fun show(
            fragment: Fragment,
            subs: GetSubscriptions.GetSubscriptionsValue?,
            issue: Issue?,
            toolbarColour: Int,
            buttonColour: Int
        ) {
            val intent = Intent(fragment.activity, SubscriptionsActivity::class.java)
            intent.putExtra(KEY_SUBS, subs)
            intent.putExtra("issue", issue)
            intent.putExtra("toolbarcolour", toolbarColour)
            intent.putExtra(KEY_BUTTON_COLOUR, buttonColour)
            fragment.startActivityForResult(intent, 1001)
        }



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscriptions)

        // These keys must match the ones show() writes. Absent colour extras fall back to
        // Color.TRANSPARENT, and absent parcelables leave subs and issue null.
        subs = intent.getParcelableExtra(KEY_SUBS)
        issue = intent.getParcelableExtra("issue")
        toolbarColour = intent.getIntExtra("toolbarcolour", Color.TRANSPARENT)
        buttonColour = intent.getIntExtra(KEY_BUTTON_COLOUR, Color.TRANSPARENT)

        // initUi runs before loadSection, so the recycler already has its layout manager and
        // adapter when the section is added.
        initUi()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.subscriptions_title)

        loadSection()

    }

    override fun initUi() {
        super.initUi()

        // One span, with every position also spanning 1, gives a single column, so the header, the
        // offers and the footer stack vertically.
        val gridLayoutManager = GridLayoutManager(this, 1 )
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }

        recycler_view?.layoutManager = gridLayoutManager
        recycler_view.adapter = adapter
    }

    /**
     * Adds the subscriptions section to the adapter
     */
    private fun loadSection(){
        // The section gets this activity as its callback. It is told the user is logged in only
        // when the account is not anonymous, and that decides whether its footer shows a login
        // button.
        adapter.addSection(
            SubscriptionsSection(this, subs, issue, buttonColour, pricing, appInfo.appName, !accountData.isUserAnon)
        )
        adapter.notifyDataSetChanged()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow closes the screen without setting a result, so the caller gets no
        // selected offer.
        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Builds an activity-scoped component from the application's component, which fills the
     * lateinit adapter, account data, pricing and app info fields.
     */
    override fun onInject() {
        (application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(this))
                .inject(this)
    }

    /**
     * The chosen offer travels back in the result intent under KEY_SELECTED_SUB alongside result
     * code 3002.
     */
    override fun onPressSubscription(sub: SubsInfoAppData) {
        val intent = Intent()
        intent.putExtra(KEY_SELECTED_SUB, sub)
        setResult(3002, intent)
        finish()
    }

    override fun pressLogin() {
        setResult(6004, Intent())
        finish()
    }


}
