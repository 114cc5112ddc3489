/*
 * Ties the Plus pieces together for the host app: it warms the title cache, refreshes the user's
 * Plus data, reports reads and prunes stored read issues. Read history lives in Realm as ReadIssue
 * rows for PACKAGE_ID. readIssue writes a row only after the server confirms an active
 * subscription. dispatchEvents sends rows newer than a timestamp kept in SharedPreferences, and
 * deleteOldIssues removes rows together with their files.
 */
package com.dorvavo.pocketmagsplus.main

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.dorvavo.bakingheaven.R
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.FileTools
import com.dorvavo.pocketmagsplus.api.client.PlusApi
import com.dorvavo.pocketmagsplus.database.PlusTitles
import com.dorvavo.pocketmagsplus.extensions.isActive
import com.dorvavo.pocketmagsplus.model.ReadIssue
import com.dorvavo.pocketmagsplus.ui.popups.PlusReadingSetupFragment
import com.dorvavo.pocketmagsplus.user.PlusUser
import com.google.gson.Gson
import io.realm.Realm
import io.swagger.client.models.IssueAppData
import io.swagger.client.models.UserPackageSubscriptionAppData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import javax.inject.Inject
import javax.inject.Singleton

/** The Plus facade: titles, subscription status, read history and opening Plus issues. */
@Singleton
class PocketmagsPlus @Inject constructor(
        private val plusApi: PlusApi,
        private val plusTitles: PlusTitles,
        private val plusUser: PlusUser,
        private val gson: Gson,
        private val fileTools: FileTools,
        private val sharedPreferences: SharedPreferences
) {
    companion object {
        const val PACKAGE_ID = 1
        /**
         * Holds the readDate of the newest read the server accepted; the default 0 means none has
         * been accepted yet.
         */
        const val KEY_DISPATCHED = "plus_reads_dispatched"
        /**
         * This is 30 days in milliseconds, 2,592,000,000; the 30L keeps the product a Long, since
         * it exceeds Int.MAX_VALUE.
         */
        const val MAX_AGE_MS = 30L * 24 * 60 * 60 * 1000
        private const val SETUP_TAG = "plus_reading_setup"
    }

    interface IssueReadCallback {
        fun readIssue(issue: Issue)
        fun showError(error: Int)
    }

    fun loadTitles() {
        plusTitles.load(PACKAGE_ID)
    }

    fun start(callback: PlusUser.PlusUserCallback) {
        plusUser.refreshPlusData(callback)
    }

    /** Sends the ids of the issues read since the last successful dispatch. */
    fun dispatchEvents() {
        val since = sharedPreferences.getLong(KEY_DISPATCHED, 0)
        val realm = Realm.getDefaultInstance()
        // The comparison is strict: with a stored value of 120 and rows read at 100 and 250, only
        // the 250 row is sent.
        val rows = realm.where(ReadIssue::class.java).equalTo("packageId", PACKAGE_ID).findAll().filter { it.readDate > since }
        val issueIds = rows.map { it.issueId }
        // The ids and the newest readDate are taken before close, since managed Realm rows cannot
        // be read after their instance closes.
        val last = rows.maxOfOrNull { it.readDate } ?: since
        realm.close()
        if (issueIds.isEmpty()) return

        plusApi.sendReads(PACKAGE_ID, issueIds).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    // The mark moves only on success, so after a failure or an error status the
                    // same reads are sent again on the next call.
                    sharedPreferences.edit().putLong(KEY_DISPATCHED, last).apply()
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {}
        })
    }

    /** Deletes the files and records of Plus issues read too long ago, or all of them once the subscription expired. */
    fun deleteOldIssues() {
        // Once expired, every ReadIssue row of any package is removed; otherwise only rows read
        // more than 30 days before now are removed.
        val expired = plusUser.isExpired()
        val oldest = System.currentTimeMillis() - MAX_AGE_MS
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            for (row in r.where(ReadIssue::class.java).findAll().toList()) {
                if (expired || row.readDate < oldest) {
                    fileTools.deleteIssue(row.getIssueData(gson, row.readDate))
                    r.where(ReadIssue::class.java).equalTo("key", row.key).findAll().deleteAllFromRealm()
                }
            }
        }
        realm.close()
    }

    /**
     * Confirms the subscription with the server while the setup dialog shows, records the read and hands the issue on.
     */
    fun readIssue(issue: IssueAppData, callback: IssueReadCallback, activity: FragmentActivity) {
        // A local check comes first, so a user already known to be unsubscribed gets the error
        // without a network call.
        if (!plusUser.isActive()) {
            callback.showError(R.string.plus_error_not_subscribed)
            return
        }
        // The dialog stays up while the status request runs and is dismissed in both callbacks,
        // before any error is shown or the issue is handed on.
        val setup = PlusReadingSetupFragment.newInstance(issue)
        setup.show(activity.supportFragmentManager, SETUP_TAG)

        plusApi.getUserPackageStatus(PACKAGE_ID).enqueue(object : Callback<UserPackageSubscriptionAppData> {
            override fun onResponse(call: Call<UserPackageSubscriptionAppData>, response: Response<UserPackageSubscriptionAppData>) {
                setup.dismissAllowingStateLoss()
                val status = response.body()
                if (status == null) {
                    callback.showError(R.string.plus_error_reading)
                    return
                }
                // The fresh status is stored even when it is inactive, so later local checks see
                // what the server reported.
                plusUser.setCurrentPlusData(status)
                if (!status.isActive()) {
                    callback.showError(R.string.plus_error_not_subscribed)
                    return
                }
                val readIssue = Issue(issue)
                val realm = Realm.getDefaultInstance()
                // copyToRealmOrUpdate replaces any stored record with the same primary key instead
                // of failing on it.
                realm.executeTransaction { r -> r.copyToRealmOrUpdate(ReadIssue(PACKAGE_ID, readIssue, System.currentTimeMillis(), gson)) }
                realm.close()
                callback.readIssue(readIssue)
            }

            override fun onFailure(call: Call<UserPackageSubscriptionAppData>, t: Throwable) {
                setup.dismissAllowingStateLoss()
                callback.showError(R.string.plus_error_reading)
            }
        })
    }
}
