/*
 * Shows one issue's cover, logo, name, price and synopsis in a separate activity and returns the
 * user's choice to the fragment that opened it. show() packs the issue and colours into the intent
 * and starts the activity for a result with REQUEST_POPUP. onCreate unpacks them, and each of the
 * three buttons finishes with its own result code. The read and buy results also carry the issue
 * back.
 */
package com.dorvavo.magclonerbase.ui.popups.issue

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue

/** An issue's detail popup: cover, name, price and synopsis, with read, buy and subscribe actions. */
class PopupIssue : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_popup_issue)
        // The !! makes the activity crash if it is started without an issue extra; show() always
        // adds one.
        val issue = intent.getParcelableExtra<Issue>(EXTRA_ISSUE)!!
        val toolbarColour = intent.getIntExtra(EXTRA_TOOLBAR_COLOUR, 0)
        val brandColour = ColorStateList.valueOf(intent.getIntExtra(EXTRA_BRAND_COLOUR, 0))

        findViewById<View>(R.id.popup_issue_header).setBackgroundColor(toolbarColour)
        val logo = findViewById<ImageView>(R.id.popup_issue_logo)
        val logoUrl = intent.getStringExtra(EXTRA_LOGO_URL)
        // A null logo URL hides the logo view instead of leaving an empty image.
        if (logoUrl != null) Glide.with(this).load(logoUrl).into(logo) else logo.visibility = View.GONE
        Glide.with(this).load(issue.lowCoverUrl.replace(".bin", ".jpg")).into(findViewById(R.id.popup_issue_cover))
        findViewById<TextView>(R.id.popup_issue_name).text = issue.name
        // Owned issues show no price, and an unowned issue with a null humanPrice also shows empty
        // text.
        findViewById<TextView>(R.id.popup_issue_price).text = if (issue.isOwned) "" else issue.humanPrice ?: ""
        findViewById<TextView>(R.id.popup_issue_synopsis).text = issue.issueSynopsis

        val read = findViewById<Button>(R.id.popup_issue_read)
        val buy = findViewById<Button>(R.id.popup_issue_buy)
        val subscribe = findViewById<Button>(R.id.popup_issue_subscribe)
        read.backgroundTintList = brandColour
        buy.backgroundTintList = brandColour
        subscribe.backgroundTintList = brandColour
        // Ownership decides between read and buy: an owned issue shows only read and an unowned
        // one only buy. Subscribe stays visible in both cases.
        read.visibility = if (issue.isOwned) View.VISIBLE else View.GONE
        buy.visibility = if (issue.isOwned) View.GONE else View.VISIBLE
        // The caller gets the issue back under the key issue, with page set to 0.
        read.setOnClickListener { finishWith(RESULT_READ, Intent().putExtra("issue", issue).putExtra("page", 0)) }
        buy.setOnClickListener { finishWith(RESULT_BUY, Intent().putExtra("issue", issue)) }
        subscribe.setOnClickListener { finishWith(RESULT_SUBSCRIBE, null) }
    }

    private fun finishWith(result: Int, data: Intent?) {
        setResult(result, data)
        finish()
    }

    companion object {
        private const val EXTRA_ISSUE = "issue"
        private const val EXTRA_TOOLBAR_COLOUR = "toolbarcolour"
        private const val EXTRA_BRAND_COLOUR = "brandcolour"
        private const val EXTRA_LOGO_URL = "logourl"
        const val REQUEST_POPUP = 3000
        const val RESULT_READ = 5001
        const val RESULT_BUY = 3001
        const val RESULT_SUBSCRIBE = 3004

        @JvmStatic
        fun show(fragment: Fragment, issue: Issue, toolbarColour: Int, brandColour: Int, logoUrl: String?) {
            // Opens nothing when the fragment is not attached to a context.
            val context = fragment.context ?: return
            val intent = Intent(context, PopupIssue::class.java)
                    .putExtra(EXTRA_ISSUE, issue)
                    .putExtra(EXTRA_TOOLBAR_COLOUR, toolbarColour)
                    .putExtra(EXTRA_BRAND_COLOUR, brandColour)
                    .putExtra(EXTRA_LOGO_URL, logoUrl)
            fragment.startActivityForResult(intent, REQUEST_POPUP)
        }
    }
}
