/*
 * Writes analytics events as verbose log lines of the form "name: value". It logs only while the
 * enabled flag in the injected preferences is on, and the flag counts as on when it has never been
 * set. Both public methods go through the same check.
 */
package com.dorvavo.magclonerreader.analytics

import android.content.SharedPreferences
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.MCLog
import javax.inject.Inject
import javax.inject.Singleton

/** Stand-in for the analytics services: events go to the log while the user's analytics setting is on. */
@Singleton
class AnalyticsSuite @Inject constructor(private val prefs: SharedPreferences) {

    fun viewSubscriptions(magazine: Magazine) {
        // The logged value joins titleId and name with a space.
        logEvent("view_subscriptions", "${magazine.titleId} ${magazine.name}")
    }

    fun welcomeTourEvent(name: String, value: Int) {
        logEvent(name, value.toString())
    }

    private fun logEvent(name: String, value: String) {
        if (prefs.getBoolean(KEY_ENABLED, true)) MCLog.v(TAG, "$name: $value")
    }

    companion object {
        private const val TAG = "AnalyticsSuite"
        const val KEY_ENABLED = "prefsenableanalytics"
    }
}
