package com.dorvavo.magclonerbase.ui.preferences

import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import javax.inject.Inject

/** The settings screen of the home shell's settings tab. */
class SettingsFragment : BaseSettingsFragment() {

    @Inject lateinit var presenter: SettingsPresenter

    override val settingsPresenter: SettingsPresenter
        get() = presenter

    override fun onInject() {
        (activity!!.application as BaseApplication).appComponent.plusActivityComponent(ActivityModule(activity)).inject(this)
    }
}
