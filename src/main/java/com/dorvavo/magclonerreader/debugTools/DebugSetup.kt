package com.dorvavo.magclonerreader.debugTools

/** Debug switches that force the consent screens; both are off in a release build. */
object DebugSetup {
    private const val FORCE_CONSENT_SCREENS = false

    @JvmStatic
    fun showPmMarketing(): Boolean = FORCE_CONSENT_SCREENS

    @JvmStatic
    fun showPublisherMarketing(): Boolean = FORCE_CONSENT_SCREENS
}
