/*
 * A search screen built from an Intent made by showSearch, carrying the Magazine and a first
 * query. It attaches itself as the presenter's view, hands it the magazine and searches at once,
 * then again on each keyboard search action. The presenter answers through the View methods, which
 * set the adapter, the loading view and the empty message. A clicked hit goes back through
 * setResult and closes the screen; onDestroy detaches the view so the presenter stops calling into
 * this activity.
 */
package com.dorvavo.magclonerreader.ui.search

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseActivity
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Issue
import com.dorvavo.magclonerreader.datamodel.Magazine
import javax.inject.Inject

/**
 * Text search inside one title's issues. A chosen hit returns to the title page with result 5001 and the issue.
 */
class SearchTitleActivity : BaseActivity(), SearchTitlePresenter.View {

    /**
     * Filled by onInject; it must be set before onCreate attaches to it.
     */
    @Inject lateinit var presenter: SearchTitlePresenter

    override fun onInject() {
        (application as BaseApplication).appComponent
                .plusActivityComponent(ActivityModule(this))
                .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fails at once when started without a magazine; showSearch always adds one.
        val magazine = intent.getParcelableExtra<Magazine>(KEY_MAGAZINE)!!
        // A missing query becomes an empty string, which is still searched below.
        val query = intent.getStringExtra(KEY_QUERY) ?: ""
        title = magazine.name
        findViewById<RecyclerView>(R.id.search_title_recycler).layoutManager = LinearLayoutManager(this)
        val queryView = findViewById<EditText>(R.id.search_title_query)
        queryView.setText(query)
        // Only the keyboard's search action is consumed; other actions return false and keep their
        // default handling.
        queryView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                presenter.search(view.text.toString())
                true
            } else false
        }

        // Attached before setData and search so that the presenter's first callbacks reach this
        // activity.
        presenter.attachView(this)
        presenter.setData(magazine)
        presenter.search(query)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * The query goes unused; the issue travels under the "issue" key.
     */
    override fun onTitleClicked(query: String, issue: Issue) {
        // The result code is 5001, not RESULT_OK, so the caller must compare against RESULT_ISSUE.
        setResult(RESULT_ISSUE, Intent().putExtra("issue", issue))
        finish()
    }

    override fun setAdapter(adapter: SearchTitleAdapter?) {
        findViewById<RecyclerView>(R.id.search_title_recycler).adapter = adapter
        // Any adapter, even null, ends the loading state.
        setLoadingVisible(false)
    }

    override fun setEmptyViewVisible(visible: Boolean) {
        // GONE takes the view out of the layout, not just out of sight.
        findViewById<View>(R.id.search_title_empty).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setLoadingVisible(visible: Boolean) {
        findViewById<View>(R.id.search_title_progress).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setEmptyText(text: Int) {
        findViewById<TextView>(R.id.search_title_empty).setText(text)
    }

    companion object {
        private const val KEY_QUERY = "query"
        private const val KEY_MAGAZINE = "magazine"
        /**
         * The request code the calling fragment gets in onActivityResult.
         */
        private const val REQUEST_SEARCH = 5000
        private const val RESULT_ISSUE = 5001

        fun showSearch(fragment: Fragment, query: String, magazine: Magazine) {
            val intent = Intent(fragment.context, SearchTitleActivity::class.java)
                    .putExtra(KEY_QUERY, query)
                    .putExtra(KEY_MAGAZINE, magazine)
            // Started from the fragment, so the result goes to that fragment's onActivityResult.
            fragment.startActivityForResult(intent, REQUEST_SEARCH)
        }
    }
}
