/*
 * Holds TabTest, the helpers shared with the Plus tests, and the search tests. find walks the view
 * tree depth first for the first view of a class that passes a check. tap, nav and type act on
 * HomeActivity and then settle the main looper. signInAs logs in from the home options and resumes
 * the activity. The tests cover categories, query results, short and replaced queries, the
 * no-match message, and the Plus switch on the search page and in the full result list.
 */
package com.dorvavo.bakingheaven

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.pm.ui.fragments.FragmentPmCategory
import com.dorvavo.pmsearch.ui.search.SearchFragment
import com.dorvavo.pmsearch.ui.search.titlelist.SearchTitleListFragment
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import io.swagger.client.models.UserPackageSubscriptionAppData
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.Date

/** Steps shared by the search and Plus tab tests. */
abstract class TabTest : AppTest() {
    /**
     * The sequence is lazy, so the search stops at the first match. Null means nothing in the tree
     * matched.
     */
    fun <T> View.find(c: Class<T>, ok: (T) -> Boolean = { true }): T? = if (c.isInstance(this) && ok(c.cast(this))) c.cast(this)
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).find(c, ok) }.firstOrNull() }

    /** Taps the clickable view that holds the shown text. */
    fun HomeActivity.tap(text: String) {
        // target climbs from a view through its parents, the view itself included, to the first
        // one with a click listener.
        fun target(v: View) = generateSequence(v) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
        // A match is a shown TextView whose text equals the argument exactly and that has such an
        // ancestor. Either !! fails the test when none exists.
        target(window.decorView.find(TextView::class.java) { it.text.toString() == text && it.isShown && target(it) != null }!!)!!.performClick()
        AppStart.settle()
    }

    fun HomeActivity.nav(id: Int) {
        bottomNavigationView.selectedItemId = id
        AppStart.settle()
    }

    fun HomeActivity.page() = supportFragmentManager.findFragmentById(R.id.content_frame)

    fun HomeActivity.type(text: String, wait: Boolean = true) {
        window.decorView.find(SearchView::class.java)!!.setQuery(text, false)
        // setQuery does not submit the query. Idling the main looper for 600 ms lets delayed work
        // due within that time run. With wait false, the next call changes the query before that
        // time passes.
        if (wait) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        AppStart.settle()
    }

    /** Logs in from the options list and comes back to the home screen, which then asks the server for the account's Plus status. */
    fun ActivityController<HomeActivity>.signInAs(email: String): HomeActivity = get().also {
        AppStart.settle()
        it.option(1)
        signIn(it, email)
        pause().resume()
        AppStart.settle()
        // Clears the starts recorded during login, so later nextStartedActivity checks see only
        // new starts.
        shadowOf(it).clearNextStartedActivities()
    }

    fun home(): ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()

    /** A Plus subscription cached from an earlier session; the stand-in server itself never grants one. */
    fun HomeActivity.cachePlus() = plusUser!!.setCurrentPlusData(UserPackageSubscriptionAppData(1, 1, true, Date(System.currentTimeMillis() + 86400000L)))
}

class SearchTest : TabTest() {

    private fun searchTab() = launchHome().apply { nav(R.id.nav_search) }

    @Test
    fun searchShowsCategoriesAndTheTitlesMatchingTheQuery() {
        val a = searchTab()
        assertTrue(texts(a).containsAll(listOf("Categories", "Food & Drink", "Hobbies", "Lifestyle")))
        a.type("bak")
        assertTrue(texts(a).containsAll(listOf("Magazines", "Baking Heaven", "PLUS")))
        a.type("")
        assertFalse(texts(a).contains("Baking Heaven"))
        a.tap("Hobbies")
        assertTrue(a.page() is FragmentPmCategory)
        assertTrue(texts(a).containsAll(listOf("Gardening", "Crafts")))
    }

    @Test
    fun shortQueriesAreNotSentOnlyTheLastTypedIsAndNoMatchSaysSo() {
        val a = searchTab()
        // A two-letter query brings no results heading.
        a.type("ga")
        assertFalse(texts(a).contains("Magazines"))
        // "gar" is replaced by "tea" before its wait ends, so only the results for tea appear.
        a.type("gar", false)
        a.type("tea")
        assertTrue(texts(a).contains("Tea Time"))
        assertFalse(texts(a).contains("Garden Plot"))
        a.type("xyz")
        assertTrue(texts(a).contains("No magazines found"))
        // In the same way, the pending "tea" gives way to the empty query, which shows no results
        // heading.
        a.type("tea", false)
        a.type("")
        assertFalse(texts(a).contains("Magazines"))
    }

    @Test
    fun plusSwitchShowsForSubscribersFiltersResultsAndPlusTitlesOpenThePlusPage() {
        val a = searchTab()
        a.type("bak")
        // Without a subscription the Plus filter view is hidden. After cachePlus the tab is
        // reopened before the switch is used.
        assertFalse(a.view<View>(R.id.pmsearch_filter_view).isShown)
        a.cachePlus()
        a.nav(R.id.nav_search)
        a.type("tea")
        a.view<Switch>(R.id.pmsearch_plus_switch).performClick()
        AppStart.settle()
        // With the switch on, titles outside Plus leave the results. Show all results turns the
        // switch off again.
        assertFalse(texts(a).contains("Tea Time"))
        a.tap("Show all results")
        assertFalse(a.view<Switch>(R.id.pmsearch_plus_switch).isChecked)
        assertTrue(texts(a).contains("Tea Time"))
        a.type("bak")
        a.tap("Baking Heaven")
        assertTrue(a.page() is PlusTitlePageFragment)
    }

    @Test
    fun resultListShowsAllResultsAndFiltersToPlusTitles() {
        val a = searchTab()
        a.cachePlus()
        a.type("tea")
        val search = a.page() as SearchFragment
        // Opens the full result list for the current suggestions, where the same switch filters
        // the list.
        search.onViewMore(search.presenter.searchSuggestions!!)
        AppStart.settle()
        assertTrue(a.page() is SearchTitleListFragment)
        assertTrue(texts(a).contains("Tea Time") && a.view<View>(R.id.pmsearch_filter_view).isShown)
        a.view<Switch>(R.id.pmsearch_plus_switch).performClick()
        AppStart.settle()
        assertFalse(texts(a).contains("Tea Time"))
        a.onBackPressed()
        AppStart.settle()
        a.type("bak")
        assertTrue(texts(a).containsAll(listOf("Baking Heaven", "Food & Drink")))
    }
}
