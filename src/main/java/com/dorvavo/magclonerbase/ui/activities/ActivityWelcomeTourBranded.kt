/*
 * Shows the first of the given issues, with buttons that close the screen with distinct result
 * codes; the starting fragment reads the code to choose what to do next.
 */
package com.dorvavo.magclonerbase.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.GetSubscriptions
import com.dorvavo.magclonerreader.datamodel.Issue

/** A branded first-run tour that offers the latest issue, a subscription, login or restore. */
class ActivityWelcomeTourBranded : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_tour)
        // Both extras must be present and the issue list must be non-empty; only its first issue
        // is used.
        val issue = intent.getParcelableArrayListExtra<Issue>(EXTRA_ISSUES)!![0]
        val subs = intent.getParcelableExtra<GetSubscriptions.GetSubscriptionsValue>(EXTRA_SUBS)!!

        val cover = findViewById<ImageView>(R.id.welcome_tour_cover)
        // Every ".bin" in the cover URL is replaced by ".jpg" before Glide loads it.
        Glide.with(this).load(issue.lowCoverUrl.replace(".bin", ".jpg")).into(cover)
        cover.setOnClickListener { finishWith(RESULT_SHOW_ISSUE) }
        findViewById<TextView>(R.id.welcome_tour_issue_name).text = issue.name
        findViewById<Button>(R.id.welcome_tour_buy_issue).setOnClickListener { finishWith(RESULT_BUY_ISSUE) }
        val subscribe = findViewById<Button>(R.id.welcome_tour_subscribe)
        // Subscribe is offered only when the subscription data lists at least one plan.
        subscribe.visibility = if (subs.listSubsInfoAppData.isNullOrEmpty()) View.GONE else View.VISIBLE
        subscribe.setOnClickListener { finishWith(RESULT_SUBSCRIBE) }
        findViewById<Button>(R.id.welcome_tour_login).setOnClickListener { finishWith(RESULT_LOGIN) }
        findViewById<Button>(R.id.welcome_tour_restore).setOnClickListener { finishWith(RESULT_RESTORE) }
        // Skip sets no result, so the caller receives RESULT_CANCELED.
        findViewById<Button>(R.id.welcome_tour_skip).setOnClickListener { finish() }
    }

    private fun finishWith(result: Int) {
        setResult(result)
        finish()
    }

    companion object {
        private const val EXTRA_ISSUES = "issues"
        private const val EXTRA_SUBS = "subs"
        /**
         * The caller matches request 6001, then one of the result codes 6002 to 6006.
         */
        const val REQUEST_WELCOME_TOUR = 6001
        const val RESULT_BUY_ISSUE = 6002
        const val RESULT_SUBSCRIBE = 6003
        const val RESULT_LOGIN = 6004
        const val RESULT_SHOW_ISSUE = 6005
        const val RESULT_RESTORE = 6006

        @JvmStatic
        fun show(fragment: Fragment, issues: ArrayList<Issue>, subs: GetSubscriptions.GetSubscriptionsValue) {
            // A fragment with no context starts nothing.
            val context = fragment.context ?: return
            val intent = Intent(context, ActivityWelcomeTourBranded::class.java)
                    .putParcelableArrayListExtra(EXTRA_ISSUES, issues)
                    .putExtra(EXTRA_SUBS, subs)
            // The activity is started from the fragment, so the result comes back to that
            // fragment's onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_WELCOME_TOUR)
        }
    }
}
