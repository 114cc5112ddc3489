/*
 * Records hidden issues and hidden titles as two string sets in SharedPreferences: issues by their
 * id as text, titles by their guid. Each change reads the stored set, copies it, changes the copy
 * and writes it back with apply. Because they are sets, adding an entry that is already present or
 * removing one that is missing changes nothing.
 */
package com.dorvavo.magclonerbase.databases

import android.content.SharedPreferences
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import java.util.ArrayList
import javax.inject.Inject
import javax.inject.Singleton

/** The issues (by id) and titles (by guid) the user hid from the library, kept in SharedPreferences. */
@Singleton
class HiddenItems @Inject constructor(private val preferences: SharedPreferences) {

    fun addIssueToHidden(issue: Issue) = edit(KEY_ISSUES) { it.add(issue.id.toString()) }

    fun removeIssueFromHidden(issue: Issue) = edit(KEY_ISSUES) { it.remove(issue.id.toString()) }

    fun isIssueHidden(issue: Issue): Boolean = read(KEY_ISSUES).contains(issue.id.toString())

    fun addMagazineToHidden(magazine: Magazine) = edit(KEY_TITLES) { it.add(magazine.titleGuid) }

    fun removeMagazineFromHidden(magazine: Magazine) = edit(KEY_TITLES) { it.remove(magazine.titleGuid) }

    fun isMagazineHidden(magazine: Magazine): Boolean = read(KEY_TITLES).contains(magazine.titleGuid)

    /**
     * Filters the given list in place, dropping each hidden issue; a null list is left as it is.
     */
    fun removeHiddenIssues(issues: ArrayList<Issue>?) {
        val hidden = read(KEY_ISSUES)
        issues?.removeAll { hidden.contains(it.id.toString()) }
    }

    /**
     * A key that was never written reads as an empty set.
     */
    private fun read(key: String): Set<String> = preferences.getStringSet(key, null) ?: emptySet()

    private fun edit(key: String, change: (MutableSet<String>) -> Unit) {
        // The set returned by getStringSet must not be modified, so a copy is written back.
        val set = HashSet(read(key))
        change(set)
        preferences.edit().putStringSet(key, set).apply()
    }

    companion object {
        private const val KEY_ISSUES = "hidden_items_issues"
        private const val KEY_TITLES = "hidden_items_titles"
    }
}
