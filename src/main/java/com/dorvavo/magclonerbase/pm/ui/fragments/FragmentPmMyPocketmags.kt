/*
 * The account hub page. Its four entries hand off to HomePmBaseActivity for subscriptions,
 * restore, voucher and login, and do nothing when another activity hosts the fragment. Only
 * anonymous users see the login entry; onResume checks this again each time, so the entry hides
 * after a login.
 */
package com.dorvavo.magclonerbase.pm.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import javax.inject.Inject

/** The store account hub: login, the user's subscriptions, restore and voucher. */
class FragmentPmMyPocketmags : FragmentPmBase() {

    @Inject lateinit var accountData: AccountData

    /**
     * Injection reads the activity with a non-null assertion, so the fragment must be attached.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_pm_my_pocketmags, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.pm_my_subscriptions).setOnClickListener { homeActivity?.loadFragmentMySubscriptions() }
        view.findViewById<View>(R.id.pm_my_restore).setOnClickListener { homeActivity?.showRestore() }
        view.findViewById<View>(R.id.pm_my_voucher).setOnClickListener { homeActivity?.showVoucher() }
        view.findViewById<View>(R.id.pm_my_login).setOnClickListener { homeActivity?.showLogin() }
    }

    override fun onResume() {
        super.onResume()
        // Back from the login screen the login entry disappears.
        view?.findViewById<View>(R.id.pm_my_login)?.visibility = if (accountData.isUserAnon) View.VISIBLE else View.GONE
    }
}
