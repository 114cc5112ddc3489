package com.dorvavo.magclonerreader.utils

import com.dorvavo.magclonerreader.datamodel.HomeLayout
import javax.inject.Inject
import javax.inject.Singleton

/** Keeps the server-side app switches from the last HomeLayout; nothing is offered before one has loaded. */
@Singleton
class ServerAppInfo @Inject constructor() {

    private var homeLayout: HomeLayout? = null

    fun setAppSetupInfo(homeLayout: HomeLayout) {
        this.homeLayout = homeLayout
    }

    fun showRestore(): Boolean = homeLayout?.ShowRestore ?: false

    fun showVoucher(): Boolean = homeLayout?.ShowVoucher ?: false

    fun showWelcomeScreen(): Boolean = homeLayout?.ShowWelcomeScreen ?: false
}
