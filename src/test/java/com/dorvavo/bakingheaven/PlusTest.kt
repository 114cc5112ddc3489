package com.dorvavo.bakingheaven

import android.widget.FrameLayout
import androidx.preference.PreferenceManager
import com.dorvavo.magclonerbase.R
import com.dorvavo.pocketmagsplus.model.ReadIssue
import com.dorvavo.pocketmagsplus.ui.advert.PlusAdvertFragment
import com.dorvavo.pocketmagsplus.ui.allmagazines.PlusAllMagazinesFragment
import com.dorvavo.pocketmagsplus.ui.container.PlusContainerFragment
import com.dorvavo.pocketmagsplus.ui.titlepage.PlusTitlePageFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

class PlusTest : TabTest() {

    private fun plusTab() = launchHome().apply { cachePlus(); nav(R.id.nav_plus) }

    private fun pick(title: String) {
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick((0 until m.menu.size()).map { m.menu.getItem(it) }.first { it.title == title })
        AppStart.settle()
    }

    private fun popup() = ShadowPopupMenu.getLatestPopupMenu().menu.let { m -> (0 until m.size()).map { m.getItem(it).title.toString() } }

    @Test
    fun nonSubscriberSeesTheAdvertAndBuyingGrantsNothing() {
        val a = launchHome().apply { nav(R.id.nav_plus) }
        assertTrue(a.page() is PlusAdvertFragment)
        assertTrue(texts(a).containsAll(listOf("Baking Heaven", "Woodshop Weekly")))
        a.tap("Baking Heaven")
        a.tap("Spring Bakes")
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(a.view<FrameLayout>(R.id.plus_advert_bottomsheet)).state)
        a.tap("Subscribe")
        assertEquals("The subscription cannot be bought right now", ShadowToast.getTextOfLatestToast())
        assertFalse(a.plusUser!!.isActive())
    }

    @Test
    fun subscriberSeesFeaturedAndAllMagazinesByCategoryAndSort() {
        val a = plusTab()
        assertTrue(a.page() is PlusContainerFragment)
        assertTrue(texts(a).containsAll(listOf("Featured", "All magazines", "Latest issues", "Dovetails")))
        val all = a.page()!!.childFragmentManager.fragments.first { it is PlusAllMagazinesFragment }.requireView()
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
        assertEquals(setOf("101"), prefs.getStringSet("plus_favourites", null))
        a.view<android.view.View>(com.dorvavo.bakingheaven.R.id.plus_favourite).performClick()
        assertEquals(emptySet<String>(), prefs.getStringSet("plus_favourites", null))
        a.tap("Spring Bakes")
        assertEquals("A Magazines Plus subscription is needed to read this issue", ShadowToast.getTextOfLatestToast())
        assertFalse(a.plusUser!!.isActive())
        assertEquals(0, Realm.getDefaultInstance().where(ReadIssue::class.java).findAll().size)
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
