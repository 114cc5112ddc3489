/*
 * Shows one page of an issue edition at a time. The intent from getIntent picks the issue, edition
 * and start page. showPage loads the image, and the buttons change page or save a bookmark. Only
 * the current page survives recreation, through the saved instance state. Page turns and an issue
 * with no pages are reported to StartReadMagazineUtil.activeCallback, which may be null.
 */
package com.dorvavo.magclonerreader.utils.issueread

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.library.pocketmags.LibraryBookmarksFragment
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.utils.AppInfo
import com.dorvavo.magclonerreader.utils.FilePathBuilder
import com.dorvavo.models.DbBookmark
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The reading screen: one page at a time with previous/next buttons, each page from its downloaded file when there,
 * else from the server's page image. Page turns go to StartReadMagazineUtil's callback.
 */
class IssueReaderActivity : AppCompatActivity() {

    @Inject lateinit var appInfo: AppInfo
    @Inject lateinit var filePathBuilder: FilePathBuilder
    @Inject lateinit var preferences: SharedPreferences
    @Inject lateinit var gson: Gson

    private lateinit var issue: Issue
    private var custom = false
    private var pageCount = 0
    private var page = 0

    /**
     * Injection comes first, so every injected field is set before any later step reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(this))
                .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_reader)
        supportActionBar?.hide()

        // getIntent always adds this extra; starting the activity without it throws
        // NullPointerException here.
        issue = intent.getParcelableExtra(EXTRA_ISSUE)!!
        // Only the custom extra's presence picks the edition, because getIntent adds it only for a
        // non-null page count.
        custom = intent.hasExtra(EXTRA_CUSTOM_PAGES)
        pageCount = if (custom) intent.getIntExtra(EXTRA_CUSTOM_PAGES, 0) else issue.numberOfPages
        // After recreation the saved page wins over the page the intent asked for.
        page = savedInstanceState?.getInt(EXTRA_PAGE) ?: intent.getIntExtra(EXTRA_PAGE, 0)

        val titleView = findViewById<TextView>(R.id.reader_title)
        titleView.text = issue.name
        // 0 means no colour was given, so the layout's own title background stays.
        val colour = intent.getIntExtra(EXTRA_TOOLBAR_COLOUR, 0)
        if (colour != 0) {
            titleView.setBackgroundColor(colour)
        }
        findViewById<Button>(R.id.reader_previous).setOnClickListener { turnTo(page - 1) }
        findViewById<Button>(R.id.reader_next).setOnClickListener { turnTo(page + 1) }
        findViewById<Button>(R.id.reader_bookmark).setOnClickListener { bookmarkPage() }

        // With no pages nothing can be shown: the callback hears a cancel, a toast explains, and
        // the activity closes before showPage runs.
        if (pageCount <= 0) {
            StartReadMagazineUtil.activeCallback?.onCancelled()
            Toast.makeText(this, R.string.reader_cannot_open, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        // A start page past either end is pulled in, e.g. page 12 of a 10-page issue opens the
        // last page, 9.
        page = page.coerceIn(0, pageCount - 1)
        showPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_PAGE, page)
    }

    /**
     * Taps past either end are ignored, e.g. previous on page 0 asks for -1 and returns; otherwise
     * the page is shown before the callback hears the old and new index.
     */
    private fun turnTo(newPage: Int) {
        if (newPage < 0 || newPage >= pageCount) return
        val fromPage = page
        page = newPage
        showPage()
        StartReadMagazineUtil.activeCallback?.onPageTurn(fromPage, newPage, issue, custom)
    }

    /** Adds the shown page to the bookmarks that the library's Bookmarks tab lists and opens. */
    private fun bookmarkPage() {
        // The page is stored 0-based but labelled 1-based, so index 4 of 20 is labelled with 5 and
        // 20; missing title or issue names are stored as empty strings.
        val bookmark = DbBookmark(issue.titleGuid, issue.titleName ?: "", issue.guid, issue.name ?: "",
                PathBuilderBase.getIssueUrl(appInfo.baseUrl, issue.id), page, getString(R.string.reader_page_of, page + 1, pageCount))
        // The bookmark is appended to the stored list, so tapping twice on one page stores two
        // entries.
        val bookmarks = LibraryBookmarksFragment.getBookmarks(preferences, gson) + bookmark
        preferences.edit().putString(LibraryBookmarksFragment.KEY_BOOKMARKS, gson.toJson(bookmarks)).apply()
        Toast.makeText(this, R.string.reader_bookmarked, Toast.LENGTH_SHORT).show()
    }

    private fun showPage() {
        // A downloaded file is preferred; otherwise print page 3 of issue 42 loads from baseUrl +
        // "api/issues/42/pages/high/3.jpg".
        val file = filePathBuilder.getPageFile(issue, page, custom)
        val source: Any = if (file.exists()) file else PathBuilderBase.getUrl(
                PathBuilderBase.getIssueUrl(appInfo.baseUrl, issue.id),
                if (custom) PathBuilderBase.FOLDER.CUSTOM else PathBuilderBase.FOLDER.HIGH, page)
        Glide.with(this).load(source).into(findViewById<ImageView>(R.id.reader_page))
        findViewById<TextView>(R.id.reader_page_number).text = getString(R.string.reader_page_of, page + 1, pageCount)
        // The buttons are disabled at the ends, matching the range turnTo accepts.
        findViewById<View>(R.id.reader_previous).isEnabled = page > 0
        findViewById<View>(R.id.reader_next).isEnabled = page < pageCount - 1
    }

    companion object {
        private const val EXTRA_ISSUE = "issue"
        private const val EXTRA_CUSTOM_PAGES = "custompages"
        private const val EXTRA_TOOLBAR_COLOUR = "toolbarcolour"
        private const val EXTRA_PAGE = "page"

        /** [customPages] is the custom edition's page count, null to read the print edition. */
        fun getIntent(context: Context, issue: Issue, customPages: Int?, toolbarColour: Int, page: Int): Intent {
            val intent = Intent(context, IssueReaderActivity::class.java)
                    .putExtra(EXTRA_ISSUE, issue)
                    .putExtra(EXTRA_TOOLBAR_COLOUR, toolbarColour)
                    .putExtra(EXTRA_PAGE, page)
            customPages?.let { intent.putExtra(EXTRA_CUSTOM_PAGES, it) }
            return intent
        }
    }
}
