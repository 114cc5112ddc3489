/*
 * Lists the page bookmarks that are saved as a JSON array in shared preferences, and opens the
 * bookmarked page of an issue when one is tapped. On every resume and every swipe-to-refresh the
 * list is read again from preferences, and a new BookmarksAdapter is set with it, so bookmarks
 * saved while this page was paused appear without any notification. A tap goes to openBookmark.
 * That method asks libraryUtils for the issue inside a main-thread coroutine, then either starts
 * the reader at the bookmark's page or shows a toast. The three lateinit fields are filled by
 * onInject, and reading one before that throws.
 */
package com.dorvavo.magclonerbase.ui.fragments.library.pocketmags

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvavo.base.application.BaseApplication
import com.dorvavo.base.di.modules.ActivityModule
import com.dorvavo.base.ui.BaseFragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.utils.LibraryUtils
import com.dorvavo.magclonerbase.viewholders.BookmarkViewHolder
import com.dorvavo.models.DbBookmark
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The saved page bookmarks (a JSON list under preference key "bookmarks"); a tap opens the
 * downloaded issue at the bookmarked page.
 */
class LibraryBookmarksFragment : BaseFragment() {

    @Inject lateinit var preferences: SharedPreferences
    @Inject lateinit var gson: Gson
    @Inject lateinit var libraryUtils: LibraryUtils

    /**
     * Builds an activity-scoped subcomponent from the application's component and injects this
     * fragment into it; activity!! throws if the fragment is not attached when this runs.
     */
    override fun onInject() {
        (activity!!.application as BaseApplication)
                .appComponent
                .plusActivityComponent(ActivityModule(activity!!))
                .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_generic_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shared recycler layout carries a progress bar, but bookmarks are read straight from
        // preferences, so it is hidden at once; the ?. lets a layout without it pass.
        view.findViewById<ProgressBar>(R.id.progressbar)?.visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        // Pulling to refresh re-reads preferences through the same path as onResume.
        view.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout).setOnRefreshListener { showBookmarks() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up bookmarks added elsewhere, for example in the reader,
        // while this page was in the background.
        showBookmarks()
    }

    private fun showBookmarks() {
        // A fresh adapter is built on every call instead of updating the old one. After
        // onDestroyView, view is null, so both lines do nothing.
        view?.findViewById<RecyclerView>(R.id.recyclerview)?.adapter = BookmarksAdapter(getBookmarks(preferences, gson))
        // Stops the pull-to-refresh spinner; when the call came from onResume the spinner was not
        // running, and this is harmless.
        view?.findViewById<SwipeRefreshLayout>(R.id.swiperefreshlayout)?.isRefreshing = false
    }

    private fun openBookmark(bookmark: DbBookmark) {
        // Dispatchers.Main lets the toast and the reader start run directly after the lookup.
        GlobalScope.launch(Dispatchers.Main) {
            val issue = libraryUtils.findIssue(bookmark)
            // The coroutine is not bound to the fragment's lifecycle, so if the fragment was
            // detached while the lookup ran, nothing is shown.
            if (!isAdded) return@launch
            // A found issue opens at bookmark.page; a null result falls through to the
            // not-downloaded toast.
            if (issue != null) startReadMagazineUtil.StartReadMagazine(issue, null, toolBarColour, bookmark.page)
            else showToast(R.string.library_bookmark_not_downloaded, Toast.LENGTH_SHORT)
        }
    }

    private inner class BookmarksAdapter(private val bookmarks: List<DbBookmark>) : RecyclerView.Adapter<BookmarkViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                BookmarkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_bookmark, parent, false))

        override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
            val bookmark = bookmarks[position]
            holder.bind(bookmark)
            // The listener captures the bookmark of this position at bind time, so a recycled
            // holder gets a new listener on each bind.
            holder.itemView.setOnClickListener { openBookmark(bookmark) }
        }

        override fun getItemCount(): Int = bookmarks.size
    }

    /**
     * getBookmarks sits in the companion so other code can read the same list with its own
     * preferences and Gson. A missing key gives an empty list, and the anonymous TypeToken keeps
     * the List<DbBookmark> element type for Gson.
     */
    companion object {
        const val KEY_BOOKMARKS = "bookmarks"

        /** The saved bookmarks, oldest first. */
        fun getBookmarks(preferences: SharedPreferences, gson: Gson): List<DbBookmark> =
                preferences.getString(KEY_BOOKMARKS, null)?.let { gson.fromJson<List<DbBookmark>>(it, object : TypeToken<List<DbBookmark>>() {}.type) } ?: emptyList()
    }
}
