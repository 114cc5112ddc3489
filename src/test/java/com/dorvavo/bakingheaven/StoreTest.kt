/*
 * Robolectric tests of the store screens: home categories, category and title pages, title lists,
 * featured articles, subscriptions and purchases, with data from the local server on port 8089.
 * Views are found by the exact text or content description they show. The search walks the view
 * tree and skips every view that is not visible, and tap climbs to the nearest clickable ancestor
 * before clicking. Activities started for a result are built from the recorded intent, and their
 * result is handed back by hand through answer. Signing in means writing an account guid and email
 * into default shared preferences before launch.
 */
package com.dorvavo.bakingheaven

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.magazinelist.MagazineListAdapter
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerbase.ui.fragments.featuredarticle.FeaturedArticleActivity
import com.dorvavo.magclonerbase.ui.fragments.subscriptions.SubscriptionsActivity
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePageFragment
import com.dorvavo.stubs.server.StoreServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class StoreTest : AppTest() {

    /**
     * Depth-first search that returns the first visible view whose content description, or text
     * for a TextView, equals label exactly. An invisible view hides its whole subtree. A view that
     * is not a ViewGroup has no children to search, so the range is empty.
     */
    private fun find(v: View, label: String): View? = when {
        v.visibility != View.VISIBLE -> null
        // Matching on the content description lets a cover image, which shows no text, be found by
        // its title.
        v.contentDescription?.toString() == label || (v is TextView && v.text.toString() == label) -> v
        else -> (0 until ((v as? ViewGroup)?.childCount ?: 0)).asSequence().mapNotNull { find((v as ViewGroup).getChildAt(it), label) }.firstOrNull()
    }

    /** Taps the nearest clickable view showing [label] (a text or a cover's description). */
    private fun Activity.tap(label: String, root: View = findViewById(R.id.content_frame)) {
        // Throws if no visible view shows the label.
        var v = find(root, label)!!
        // Climbs parents until one is clickable, so tapping a card's label clicks the card. If no
        // View ancestor is clickable, the cast of the non-View root parent throws.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        AppStart.settle()
    }

    /**
     * Collects every non-blank label of the visible views in depth-first order. A TextView gives
     * its text, and any other view gives its content description. Duplicates are kept, which lets
     * a test count how often a label appears.
     */
    private fun labels(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else
        listOfNotNull(if (v is TextView) v.text.toString() else v.contentDescription?.toString()).filter { it.isNotBlank() } +
                ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { labels(g.getChildAt(it)) } } ?: emptyList())

    private fun Activity.shown(): List<String> = labels(findViewById(R.id.content_frame))

    /** The titles of a title list, whose cards show covers only. */
    private fun Activity.listed(): List<String?> =
            (findViewById<RecyclerView>(R.id.pm_list_recycler).adapter as MagazineListAdapter<*>).items!!.map { (it as Magazine).name }

    /**
     * Reads the activity this one started for a result and checks it is of the expected class. It
     * then builds and sets up that activity from the same intent. Caller and callee are returned
     * as a pair for answer. Throws if nothing was started for a result.
     */
    private fun <T : Activity> Activity.started(type: Class<T>): Pair<Activity, T> {
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(type.name, intent.component!!.className)
        return this to Robolectric.buildActivity(type, intent).setup().get().also { AppStart.settle() }
    }

    /** Hands the started activity's result back to the screen that asked for it. */
    private fun Pair<Activity, Activity>.answer() {
        // The callee's own intent identifies which request is being answered, and its result code
        // and data are delivered to the caller as a result.
        shadowOf(first).receiveResult(second.intent, shadowOf(second).resultCode, shadowOf(second).resultIntent)
        AppStart.settle()
    }

    /**
     * Guid of an account the server holds issues and a subscription for, used by the signed-in
     * tests below.
     */
    private val ALICE = "c160f8cc-69a4-30bf-ab03-62752353d060"

    /**
     * Signs in without the login screen by writing the guid, and an email made from it, into
     * default preferences. commit writes synchronously, so a launch right after it sees the
     * account.
     */
    private fun signIn(guid: String) = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("account_user_guid", guid).putString("account_email", "$guid@example.com").commit()

    /** The Hobbies category page, reached through the search tab. */
    private fun hobbies(): HomeActivity = launchHome().apply {
        findViewById<View>(R.id.nav_search).performClick()
        AppStart.settle()
        tap("Hobbies")
    }

    /**
     * Taps the Baking Heaven cover on the home page, which opens its title page.
     */
    private fun titlePage(): HomeActivity = launchHome().apply { tap("Baking Heaven") }

    @Test
    fun homePageShowsTheStoreCategoriesFromTheServer() {
        val texts = texts(launchHome())
        assertTrue(texts.toString(), texts.containsAll(listOf("Food & Drink", "Hobbies", "Lifestyle", "Find out more")))
        // Signed out, the home page has no latest-issues row.
        assertFalse(texts.contains("Your latest issues"))
    }

    @Test
    fun homePageAdvertisesASmallPlusPackage() {
        // The shared server is stopped so its port is free for one that serves a changed
        // catalogue.
        server.stop()
        val data = JsonParser().parse(File("stubs/data/store.json").readText()).asJsonObject
        val plus = data["plusPackages"].asJsonArray[0].asJsonObject
        // take(3) copies the first three ids before the new array replaces the key. A package with
        // fewer ids keeps all it has.
        plus.add("titleIds", JsonArray().apply { plus["titleIds"].asJsonArray.take(3).forEach(::add) })
        val file = File.createTempFile("store", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // Started on 8089, the port the app's requests go to.
        server = StoreServer(file).apply { start(8089) }
        // Even with only three titles, the package is still advertised.
        assertTrue(texts(launchHome()).contains("Find out more"))
    }

    @Test
    fun signedInHomeListsTheLastMonthsIssuesOnly() {
        // Written before launchHome so the home page is built for the signed-in account.
        signIn(ALICE)
        val texts = launchHome().shown()
        assertTrue(texts.toString(), texts.containsAll(listOf("Your latest issues", "Spring Bakes")))
        // An older issue of the account is left out, because the row covers only the last month.
        assertFalse(texts.contains("Rye and Spelt"))
    }

    @Test
    fun viewMoreListsTheRowsTitlesAndOpensTheTappedOne() {
        val home = launchHome()
        // Taps the view-more control of the first row, the Food & Drink category.
        home.findViewById<ViewGroup>(R.id.pm_home_rows).getChildAt(0).findViewById<View>(R.id.pm_home_row_more).performClick()
        AppStart.settle()
        assertEquals("Food & Drink", home.supportActionBar!!.title)
        assertEquals(listOf("Baking Heaven", "Sourdough Monthly", "Weeknight Kitchen"), home.listed())
        // Index 1 is Sourdough Monthly by the order just asserted, and its title page lists
        // Starter Guide.
        home.findViewById<RecyclerView>(R.id.pm_list_recycler).getChildAt(1).performClick()
        AppStart.settle()
        assertTrue(home.shown().toString(), home.shown().contains("Starter Guide"))
    }

    @Test
    fun categoryPageShowsItsSubCategoriesAndTheirTitles() {
        val home = hobbies()
        assertTrue(home.shown().containsAll(listOf("Gardening", "Crafts", "Garden Plot", "Stitch & Thread", "Woodshop Weekly")))
        home.tap("Crafts")
        // Tapping a sub-category narrows the list to that sub-category's titles.
        assertEquals(listOf("Stitch & Thread", "Woodshop Weekly"), home.listed())
    }

    /** The toolbar's title, with no logo over it and no up arrow. */
    private fun HomeActivity.plainToolbar(): CharSequence? = supportActionBar!!.title.takeIf {
        // Gives the title only when the logo is hidden and the up-arrow flag is clear. Otherwise
        // it gives null, so a screen that still shows either one fails the list comparison.
        findViewById<View>(R.id.toolbar_logo).visibility != View.VISIBLE && supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP == 0
    }

    @Test
    fun pagesAfterATitlePageShowTheirOwnTitleWithoutItsLogo() {
        val home = hobbies()
        home.tap("Crafts")
        // The first Crafts title opens a title page, which shows the logo.
        home.findViewById<RecyclerView>(R.id.pm_list_recycler).getChildAt(0).performClick()
        AppStart.settle()
        assertTrue(home.findViewById<View>(R.id.toolbar_logo).isShown)
        val shown = mutableListOf<CharSequence?>()
        // The two backs return to the Crafts list and then to the Hobbies page.
        repeat(2) { home.onBackPressed(); AppStart.settle(); shown += home.plainToolbar() }
        for (tab in listOf(R.id.nav_home, R.id.nav_library, R.id.nav_settings)) {
            home.findViewById<View>(tab).performClick()
            AppStart.settle()
            shown += home.plainToolbar()
        }
        assertEquals(listOf("Crafts", "Hobbies", "Baking Heaven", "Library", "Settings"), shown)
    }

    /**
     * The 411 by 2400 dp qualifier lets every section of the title page be laid out at once.
     */
    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    fun titlePageShowsTheLatestIssueArticlesSpecialsAndBackIssues() {
        val texts = titlePage().shown()
        assertTrue(texts.toString(), texts.containsAll(listOf("Spring Bakes", "Buy this issue", "The perfect lemon drizzle",
                "Special issues", "Bread Special", "Previous issues", "Winter Warmers", "Sample Issue")))
        // Duplicates are kept by labels, so a second copy of the special would be counted.
        assertEquals(1, texts.count { it == "Bread Special" })
    }

    @Test
    fun buyingAnIssueOrASubscriptionIsAnsweredUnpaid() {
        val home = titlePage()
        home.findViewById<View>(R.id.titlepage_button_issue).performClick()
        // The issue button opens a dialog. Its negative button continues to the purchase, which
        // fails.
        AppStart.settle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppStart.settle()
        assertEquals("The purchase could not be completed", ShadowToast.getTextOfLatestToast())
        // Cleared so the next assertion sees only the toast from the subscription attempt.
        ShadowToast.reset()
        home.findViewById<View>(R.id.titlepage_button_subscriptiption).performClick()
        AppStart.settle()
        assertEquals("The purchase could not be completed", ShadowToast.getTextOfLatestToast())
        // The failed purchases leave the title page as it was.
        assertTrue(home.shown().contains("Buy this issue"))
    }

    @Test
    fun featuredArticleShowsTheArticleAndItsBuyButtonReachesThePurchase() {
        val home = titlePage()
        home.tap("The perfect lemon drizzle")
        // The article opens as an activity started for a result.
        val screens = home.started(FeaturedArticleActivity::class.java)
        val article = screens.second
        assertEquals("The perfect lemon drizzle", article.title)
        // The article's HTML reaches the web view with the percent sign, hash and accented letter
        // intact.
        assertTrue(shadowOf(article.findViewById<WebView>(R.id.featured_article_webview)).lastLoadDataWithBaseURL.data.contains("100% zest, #1 crème"))
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.featured_article_bottom_view_purchasing).visibility)
        assertEquals(View.GONE, article.findViewById<View>(R.id.featured_article_bottom_view_launch_button).visibility)
        article.findViewById<View>(R.id.titlepage_button_issue).performClick()
        // The buy button closes the article and leaves the purchase to the title page, which gets
        // the request through answer.
        assertTrue(article.isFinishing)
        screens.answer()
        assertEquals("The purchase could not be completed", ShadowToast.getTextOfLatestToast())
        // Exactly one toast shows that the purchase was attempted once.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun subscriptionsScreenListsTheOffersAndReturnsTheChoice() {
        val home = titlePage()
        val page = home.supportFragmentManager.findFragmentById(R.id.content_frame) as TitlePageFragment
        // The presenter's loaded data supplies the offers and the first issue, so the popup is
        // opened without a tap.
        val data = page.presenter.presenterData
        page.showSubscriptionPopup(data.subscriptions!!, data.issues!![0])
        val screens = home.started(SubscriptionsActivity::class.java)
        val subs = screens.second
        val rows = subs.findViewById<RecyclerView>(R.id.recycler_view)
        val texts = AppStart.visibleText(rows)
        // Rows are matched by prefix because each row's text begins with its term.
        assertTrue(texts.toString(), texts.any { it.startsWith("6 months") } && texts.any { it.startsWith("12 months") })
        // The search is rooted at the offer list instead of the default content frame.
        subs.tap("Subscribe now", rows)
        assertEquals(3002, shadowOf(subs).resultCode)
        screens.answer()
        assertEquals("The purchase could not be completed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mySubscriptionsListsOnlyTitlesWithAValidSubscription() {
        signIn(ALICE)
        val home = launchHome()
        home.findViewById<View>(R.id.nav_settings).performClick()
        AppStart.settle()
        home.tap("My account")
        home.tap("My subscriptions")
        // Of this account's titles, only Baking Heaven holds a valid subscription.
        assertEquals(listOf("Baking Heaven"), home.listed())
    }
}
