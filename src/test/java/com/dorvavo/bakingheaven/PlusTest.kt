/*
 * Checks the Plus tab and title page under Robolectric. It covers the non-subscriber advert, the
 * featured and all-magazines pages with category filter and sort, favourites, Plus status per
 * account, and reading a Plus issue only when the server reports the subscription active. plusTab
 * caches a subscription before opening the tab, so the container appears rather than the advert.
 * The @After step empties the ReadIssue table in the default Realm so that reads from one test do
 * not carry into the next.
 */
package com.dorvavo.bakingheaven

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.preference.PreferenceManager
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.utils.issueread.IssueReaderActivity
import com.dorvavo.pocketmagsplus.main.PocketmagsPlus
import com.dorvavo.pocketmagsplus.model.ReadIssue
import com.dorvavo.pocketmagsplus.ui.advert.PlusAdvertFragment
import com.dorvavo.pocketmagsplus.ui.allmagazines.PlusAllMagazinesFragment
import com.dorvavo.pocketmagsplus.ui.container.PlusContainerFragment
import com.dorvavo.pocketmagsplus.ui.library.PlusLibraryFragment
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

class PlusTest : TabTest() {

    private fun plusTab() = launchHome().apply { cachePlus(); nav(R.id.nav_plus) }

    /**
     * Calls the latest popup menu's listener directly with the item whose title matches, and first
     * throws if none does.
     */
    private fun pick(title: String) {
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick((0 until m.menu.size()).map { m.menu.getItem(it) }.first { it.title == title })
        AppStart.settle()
    }

    @After
    fun forgetReads() = Realm.getDefaultInstance().executeTransaction { it.where(ReadIssue::class.java).findAll().deleteAllFromRealm() }

    /**
     * Returns the titles of every item in the latest popup menu, in menu order.
     */
    private fun popup() = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    @Test
    fun nonSubscriberSeesTheAdvertAndBuyingGrantsNothing() {
        val a = launchHome().apply { nav(R.id.nav_plus) }
        assertTrue(a.page() is PlusAdvertFragment)
        assertTrue(texts(a).containsAll(listOf("Baking Heaven", "Woodshop Weekly")))
        a.tap("Baking Heaven")
        a.tap("Spring Bakes")
        // Tapping an issue on the advert expands the bottom sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(a.view<FrameLayout>(R.id.plus_advert_bottomsheet)).state)
        a.tap("Subscribe")
        // The purchase ends in a toast and leaves the Plus user inactive.
        assertEquals("The subscription cannot be bought right now", ShadowToast.getTextOfLatestToast())
        assertFalse(a.plusUser!!.isActive())
    }

    @Test
    fun subscriberSeesFeaturedAndAllMagazinesByCategoryAndSort() {
        val a = plusTab()
        assertTrue(a.page() is PlusContainerFragment)
        assertTrue(texts(a).containsAll(listOf("Featured", "All magazines", "Latest issues", "Dovetails")))
        val all = a.page()!!.childFragmentManager.fragments.first { it is PlusAllMagazinesFragment }.requireView()
        // The page's first two visible texts are dropped so that only the title names are
        // compared.
        fun titles() = AppStart.visibleText(all).drop(2)
        a.tap("Filter")
        assertEquals(listOf("Categories", "Food & Drink", "Hobbies", "Lifestyle", "Clear"), popup())
        pick("Hobbies")
        assertEquals(listOf("Garden Plot", "Stitch & Thread", "Woodshop Weekly"), titles())
        a.tap("Sort")
        pick("Z to A")
        assertEquals(listOf("Woodshop Weekly", "Stitch & Thread", "Garden Plot"), titles())
        a.tap("Filter")
        pick("Clear")
        // Clearing the filter brings back all nine titles.
        assertEquals(9, titles().size)
    }

    @Test
    fun titlePageTogglesFavouriteAndReadingIsRefusedWhenTheServerSaysNotActive() {
        val a = plusTab()
        a.tap("Baking Heaven")
        assertTrue(a.page() is PlusTitlePageFragment)
        assertTrue(texts(a).containsAll(listOf("Spring Bakes", "Sample Issue", "Sourdough Monthly")))
        val prefs = PreferenceManager.getDefaultSharedPreferences(a)
        a.view<android.view.View>(com.dorvavo.bakingheaven.R.id.plus_favourite).performClick()
        // The favourite is stored as the title id text. The second tap leaves an empty set under
        // the key rather than removing it.
        assertEquals(setOf("101"), prefs.getStringSet("plus_favourites", null))
        a.view<android.view.View>(com.dorvavo.bakingheaven.R.id.plus_favourite).performClick()
        assertEquals(emptySet<String>(), prefs.getStringSet("plus_favourites", null))
        a.tap("Spring Bakes")
        // Without an active subscription, tapping an issue gives a toast, records no ReadIssue and
        // starts no activity.
        assertEquals("A Magazines Plus subscription is needed to read this issue", ShadowToast.getTextOfLatestToast())
        assertFalse(a.plusUser!!.isActive())
        assertEquals(0, Realm.getDefaultInstance().where(ReadIssue::class.java).findAll().size)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun eachAccountGetsItsOwnPlusStatusAndTheTitlePageBannerLeadsToPlus() {
        val c = home()
        val a = c.signInAs("alice@example.com")
        // The same activity's plusUser changes with each sign-in. The first account has an expired
        // subscription to package 1; the second has none, shown by -1 and by not being expired.
        assertTrue(a.plusUser!!.isExpired())
        assertEquals(1, a.plusUser!!.getUserPackageId())
        c.signInAs("carol@example.com")
        assertFalse(a.plusUser!!.isExpired())
        assertEquals(-1, a.plusUser!!.getUserPackageId())
        a.nav(R.id.nav_search)
        a.type("bak")
        a.tap("Baking Heaven")
        // The regular title page offers Plus through its button and its banner, and the banner
        // opens the Plus title page.
        assertEquals("Try Plus", a.view<Button>(R.id.latest_issue_plus_button).text.toString())
        a.view<View>(R.id.titlepage_plus_banner).performClick()
        AppStart.settle()
        assertTrue(a.page() is PlusTitlePageFragment)
    }

    @Test
    fun aUserTheServerKnowsAsActiveReadsAPlusIssueAndFindsItInMyLibrary() {
        // Plus is granted on the server before sign-in, so the status fetched after signing in is
        // active.
        server.grantPlus("d4766e3f-21c6-3b7c-b86f-012d910fa54f", PocketmagsPlus.PACKAGE_ID, 30)
        val a = home().signInAs("carol@example.com")
        assertTrue(a.plusUser!!.isActive())
        a.nav(R.id.nav_plus)
        a.tap("Baking Heaven")
        a.tap("Spring Bakes")
        val reads = Realm.getDefaultInstance().where(ReadIssue::class.java).findAll()
        // Reading stores one ReadIssue whose issue data carries the issue's name.
        assertEquals(listOf("Spring Bakes"), reads.map { it.getIssueData(Gson(), 0).name })
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertTrue(texts(reader).containsAll(listOf("Spring Bakes", "Page 1 of 6")))
        a.nav(R.id.nav_plus)
        // Page 2 of the Plus pager holds the library list. It is measured and laid out by hand so
        // its rows exist before visibleText and getChildAt read them.
        a.view<ViewPager>(R.id.tab_container_pager).currentItem = 2
        AppStart.settle()
        val library = a.page()!!.childFragmentManager.fragments.first { it is PlusLibraryFragment }.requireView() as RecyclerView
        library.measure(0, 0)
        library.layout(0, 0, 1000, 2000)
        assertEquals(listOf("Spring Bakes"), AppStart.visibleText(library))
        library.getChildAt(0).performClick()
        assertEquals(IssueReaderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
