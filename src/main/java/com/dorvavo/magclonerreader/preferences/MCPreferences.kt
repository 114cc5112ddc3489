/*
 * Reads and writes SharedPreferences under fixed keys; writes use apply, so they reach disk
 * asynchronously but are visible to reads at once. The class never writes the show-hidden key, it
 * only reads it.
 */
package com.dorvavo.magclonerreader.preferences

import android.content.SharedPreferences
import javax.inject.Inject
import javax.inject.Singleton

/** Persistent app preferences: last known issue count, welcome-tour flag and whether hidden items are shown. */
@Singleton
class MCPreferences @Inject constructor(private val prefs: SharedPreferences) {

    /**
     * 0 until first stored.
     */
    var issueCount: Int
        get() = prefs.getInt(KEY_ISSUE_COUNT, 0)
        set(value) = prefs.edit().putInt(KEY_ISSUE_COUNT, value).apply()

    val showHiddenItems: Boolean
        get() = prefs.getBoolean(KEY_SHOW_HIDDEN, false)

    /**
     * Same value as the property, in function form.
     */
    fun showHiddenItems(): Boolean = showHiddenItems

    fun seenWelcomeTour(): Boolean = prefs.getBoolean(KEY_WELCOME_TOUR, false)

    /**
     * The flag can only be set to true here, never cleared.
     */
    fun setSeenWelcomeTour() {
        prefs.edit().putBoolean(KEY_WELCOME_TOUR, true).apply()
    }

    companion object {
        const val KEY_ISSUE_COUNT = "mc_issue_count"
        const val KEY_SHOW_HIDDEN = "mc_show_hidden_items"
        const val KEY_WELCOME_TOUR = "mc_seen_welcome_tour"
    }
}
