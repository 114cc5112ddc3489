/*
 * Gives an injected SettingsPresenter to the base settings fragment. Once the view exists, it
 * calls setShellToolbar on the host activity, but only when that activity is a HomeBaseActivity.
 * The presenter field is filled only when onInject runs, which needs an attached activity.
 */
package com.dorvavo.magclonerbase.ui.preferences

import android.os.Bundle
import android.view.View
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.ui.activities.home.base.HomeBaseActivity
import javax.inject.Inject

/** The settings screen of the home shell's settings tab. */
class SettingsFragment : BaseSettingsFragment() {

    @Inject lateinit var presenter: SettingsPresenter

    override val settingsPresenter: SettingsPresenter
        get() = presenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? HomeBaseActivity)?.setShellToolbar()
    }

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }
}
