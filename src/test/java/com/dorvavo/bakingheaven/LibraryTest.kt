/*
 * Drives the library tab of HomeActivity under Robolectric against the StoreServer started for
 * each test. It covers the signed-out view, a signed-in account's titles, downloading through
 * DownloadService, reading and bookmarking in IssueReaderActivity, and archiving and hiding. The
 * helpers select the tab, lay out a pager page's list so its rows exist, sign in through the
 * library's own login button, and pick items from a card's overflow popup. Each action is followed
 * by AppStart.settle, so answers and posted work are handled before the checks run.
 */
package com.dorvavo.bakingheaven

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.LoginActivity
import com.dorvavo.magclonerreader.downloaders.DownloadService
import com.dorvavo.magclonerreader.utils.issueread.IssueReaderActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

class LibraryTest : AppTest() {

    private fun HomeActivity.library() {
        view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_library
        AppStart.settle()
    }

    /** Shows library tab [i]; its list, laid out. */
    private fun HomeActivity.tab(i: Int): RecyclerView {
        val pager = view<ViewPager>(R.id.tab_container_pager)
        pager.currentItem = i
        AppStart.settle()
        // instantiateItem gives the fragment the pager holds for page i. The list is measured with
        // unspecified (0) specs and laid out at 1000 by 2000 so RecyclerView creates its rows,
        // which getChildAt needs.
        val page = (pager.adapter!!.instantiateItem(pager, i) as Fragment).requireView()
        return page.findViewById<RecyclerView>(R.id.recyclerview).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
    }

    /** Signs in through the empty library's login button. */
    private fun signedIn(email: String) = launchHome().apply {
        library()
        view<Button>(R.id.library_get_started_button_login).performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        login.view<EditText>(R.id.login_email).setText(email)
        login.view<Button>(R.id.login_button).performClick()
        // Unlike AppTest.signIn, this passes RESULT_LOGGED_IN directly instead of the login
        // screen's own result code.
        shadowOf(this).receiveResult(started.intent, LoginActivity.RESULT_LOGGED_IN, null)
        AppStart.settle()
        library()
    }

    private fun Activity.popup(card: View, item: String) {
        card.findViewById<View>(R.id.card_imagebutton_overflow).performClick()
        // The popup is the last view the window manager shadow recorded. Its ListView is found
        // depth first, and !! fails the test if there is none.
        val list = listIn(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.last())!!
        // The entry is picked by its label, and first throws if no entry's text equals item.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }, 0)
        AppStart.settle()
    }

    private fun listIn(v: View): ListView? =
            v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }

    @Test
    fun signedOutLibraryOffersGetStartedButtons() {
        val home = launchHome().apply { library() }
        assertTrue(texts(home).containsAll(listOf("Get started", "Log in", "Redeem a gift code", "Nothing downloaded")))
        home.view<Button>(R.id.library_get_started_button_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInLibraryShowsTheUsersTitlesCountsAndLatestIssues() {
        val texts = texts(signedIn("bob@example.com"))
        assertTrue(texts.toString(), texts.containsAll(listOf("Tea Time", "1 issue", "Weeknight Kitchen", "Afternoon Tea", "One-Pan Dinners")))
        assertFalse(texts.contains("Get started"))
    }

    /** Downloads the issue at [position] of the Latest tab, after [choose] picks its edition where it has several. */
    private fun HomeActivity.download(position: Int, choose: () -> Unit = {}) {
        popup(tab(1).getChildAt(position), "Download")
        choose()
        // Robolectric records a service start without running it. So the test builds
        // DownloadService from the recorded intent and starts it once, and settle(60) doubles the
        // default 30 rounds for the download.
        Robolectric.buildService(DownloadService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        AppStart.settle(60)
    }

    @Test
    fun ownedIssueDownloadsReadsAndArchives() {
        val home = signedIn("bob@example.com")
        home.download(0)
        val pages = File(home.filesDir, "library/tea-time/1101/pages")
        assertEquals(4, pages.list()!!.size)
        home.tab(2).getChildAt(0).performClick()
        val reader = Robolectric.buildActivity(IssueReaderActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(texts(reader).containsAll(listOf("Afternoon Tea", "Page 1 of 4")))
        // On page 1 the previous button is disabled. Two next taps reach page 3, which is the page
        // the bookmark records.
        assertFalse(reader.view<Button>(R.id.reader_previous).isEnabled)
        reader.view<Button>(R.id.reader_next).performClick()
        assertTrue(texts(reader).contains("Page 2 of 4"))
        reader.view<Button>(R.id.reader_next).performClick()
        reader.view<Button>(R.id.reader_bookmark).performClick()
        val bookmark = home.tab(3).getChildAt(0)
        assertTrue(AppStart.visibleText(bookmark).containsAll(listOf("Afternoon Tea", "Tea Time", "Page 3 of 4")))
        bookmark.performClick()
        AppStart.settle()
        val atBookmark = Robolectric.buildActivity(IssueReaderActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(texts(atBookmark).contains("Page 3 of 4"))
        // Archiving asks for confirmation. Its positive button deletes the pages folder, after
        // which the downloads tab is empty and opening the bookmark gives a toast instead of the
        // reader.
        home.popup(home.tab(1).getChildAt(0), "Archive")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()
        assertFalse(pages.exists())
        home.tab(2)
        assertTrue(texts(home).contains("Nothing downloaded"))
        home.tab(3).getChildAt(0).performClick()
        AppStart.settle()
        assertEquals("Download this issue to open the bookmark", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDownloadedIssueOfATitleInPlusIsOnTheDevice() {
        val home = signedIn("bob@example.com")
        // This issue has several editions, so choose picks the dialog's first entry. The filter
        // then checks that the name appears exactly once in the downloads tab.
        home.download(1) { (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) }
        assertEquals(listOf("One-Pan Dinners"), AppStart.visibleText(home.tab(2)).filter { it == "One-Pan Dinners" })
    }

    @Test
    fun aLibraryRevisitedFromTheStoreHasOneLiveSetOfTabs() {
        val home = signedIn("bob@example.com")
        home.popup(home.tab(1).getChildAt(0), "Hide")
        home.tab(0).getChildAt(0).performClick()
        AppStart.settle()
        shadowOf(home).clickMenuItem(R.id.menu_library_store)
        AppStart.settle()
        home.library()
        // Four child fragments means the trip to the store left a single set of library tabs, not
        // a second set beside the first.
        assertEquals(4, home.supportFragmentManager.findFragmentById(R.id.content_frame)!!.childFragmentManager.fragments.size)
        // The issue hidden before the trip stays hidden until the show-hidden menu item brings it
        // back.
        assertFalse("Afternoon Tea" in AppStart.visibleText(home.tab(1)))
        shadowOf(home).clickMenuItem(R.id.menu_library_show_hidden)
        AppStart.settle()
        assertTrue("Afternoon Tea" in AppStart.visibleText(home.tab(1)))
    }

    @Test
    fun hiddenIssueLeavesTheLatestList() {
        val home = signedIn("bob@example.com")
        home.popup(home.tab(1).getChildAt(0), "Hide")
        assertFalse(texts(home).contains("Afternoon Tea"))
        assertTrue(texts(home).contains("One-Pan Dinners"))
    }
}
