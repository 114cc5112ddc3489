/*
 * Robolectric tests of the home screen's settings tab, its bottom-navigation tabs, gift-code
 * redemption, restoring purchases and opening the app from web links. Each test drives a real
 * HomeActivity through views, preferences or menu options. It calls AppStart.settle after every
 * action so posted work finishes before anything is asserted. Results are read from the tag of the
 * fragment in the content frame, the action bar title, intents the shadow recorded as started,
 * dialogs and toasts. The private helpers share one pattern: act, settle, then look up the
 * fragment tagged SETTINGS or the next started activity.
 */
package com.dorvavo.bakingheaven

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.activities.gifting.GiftActivationActivity
import com.dorvavo.magclonerbase.ui.preferences.SettingsFragment
import com.dorvavo.pocketmagsplus.ui.advert.PlusAdvertFragment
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
import java.util.Date

class SettingsTest : AppTest() {

    /**
     * Selecting the bottom navigation item switches the content fragment. Settling afterwards lets
     * that fragment transaction commit before callers look the fragment up by tag or id.
     */
    private fun HomeActivity.tab(id: Int) = run { bottomNavigationView.selectedItemId = id; AppStart.settle() }

    /**
     * Switches to the settings tab first so the lookup by the SETTINGS tag finds the fragment. A
     * missing fragment or one of another type fails the cast.
     */
    private fun HomeActivity.settings() = tab(R.id.nav_settings).let { supportFragmentManager.findFragmentByTag("SETTINGS") as SettingsFragment }

    /**
     * Clicks the preference with the given key and returns the oldest started intent not yet read
     * from the shadow, or null if there is none. Reading the intent removes it from the shadow's
     * queue. A key with no preference makes the !! throw.
     */
    private fun HomeActivity.click(key: String): Intent? {
        (supportFragmentManager.findFragmentByTag("SETTINGS") as SettingsFragment).findPreference<Preference>(key)!!.performClick()
        AppStart.settle()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Tag of the fragment now in the content frame, which tells which screen is showing. Throws if
     * the frame is empty.
     */
    private fun shown(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.content_frame)!!.tag

    /**
     * The 411 by 1400 dp qualifier gives the preference list room to lay out every row whose title
     * is asserted.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    fun settingsTabShowsWhatThisAppOffersAndOpensEachScreen() {
        val home = launchHome()
        home.settings()
        val texts = texts(home)
        assertEquals("Settings", home.supportActionBar!!.title)
        // Passing texts as the message makes a failure print everything that was visible.
        assertTrue(texts.toString(), texts.containsAll(listOf("Log in or register", "New issue notifications", "My account", "Contact us", "Rate this app")))
        // These titles must be absent here. Each is checked alone and is its own failure message,
        // so the report names the one that showed up.
        listOf("Magazines Plus", "More from this publisher", "Restore purchases", "Redeem a voucher", "Storage location").forEach { assertFalse(it, it in texts) }
        assertTrue(home.click("pmissuenotifications")!!.component!!.className.endsWith("NotificationCentreActivity"))
        // contact_us yields a mail intent, and only the first address of its EXTRA_EMAIL array is
        // checked.
        val mail = home.click("contact_us")!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("help@magazines.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        // The terms link goes to the local server on port 8089 and travels in the started
        // activity's url extra.
        assertEquals("http://localhost:8089/terms", home.click("tos")!!.getStringExtra("url"))
        assertEquals("1.0", home.settings().findPreference<Preference>("about")!!.summary)
        // my_pocketmags swaps the fragment inside the home activity, so its returned intent is
        // ignored and the result is read from the content frame's tag.
        home.click("my_pocketmags")
        assertEquals("MY_POCKETMAGS", shown(home))
    }

    @Test
    fun signingInFromSettingsStaysThereAndShowsTheAccountUntilLogout() {
        // Built through the controller rather than launchHome so the same activity can be paused
        // and resumed later.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get().also { AppStart.settle() }
        home.settings()
        home.click("linkaccount")
        signIn(home, "bob@example.com")
        // The click on linkaccount already took whatever it started off the queue. Signing in must
        // start nothing further, so the queue is now empty.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        // A pause and resume checks that both the sign-in and the selected settings tab survive a
        // lifecycle pass.
        controller.pause().resume()
        AppStart.settle()
        assertEquals("SETTINGS", shown(home))
        assertTrue(texts(home).containsAll(listOf("Log out", "bob@example.com")))
        // With a user signed in, the same preference opens a confirmation dialog whose positive
        // button logs out.
        home.click("linkaccount")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.settle()
        assertTrue("Log in or register" in texts(home))
    }

    @Test
    fun homeShellSwitchesTabsRedeemsAGiftCodeOnceAndRestoresNothing() {
        val home = launchHome()
        home.tab(R.id.nav_search)
        assertEquals("SEARCH", shown(home))
        home.tab(R.id.nav_home)
        assertEquals("HOME", shown(home))
        assertEquals("Baking Heaven", home.supportActionBar!!.title)
        // Option 2 of the home menu starts the gift screen, which is then built from that recorded
        // intent.
        home.option(2)
        val gift = Robolectric.buildActivity(GiftActivationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Types a code, taps the button, settles, and returns the status text shown for that
        // attempt.
        fun redeem(code: String): String {
            gift.view<EditText>(R.id.gift_activation_code).setText(code)
            gift.view<Button>(R.id.gift_activation_button).performClick()
            AppStart.settle()
            return gift.view<TextView>(R.id.gift_activation_status).text.toString()
        }
        // This first attempt is made signed out, and its status is ignored. The later success with
        // the same code shows that this attempt did not use the code up.
        redeem("BAKE-GIFT-1")
        signIn(gift, "carol@example.com")
        assertEquals("Baking Heaven: Winter Warmers is now in your library.", redeem("BAKE-GIFT-1"))
        assertEquals(GiftActivationActivity.RESULT_REDEEMED, shadowOf(gift).resultCode)
        // A second redemption of an already redeemed code is refused.
        assertEquals("This gift code has already been used.", redeem("BAKE-GIFT-1"))
        // Option 0 ends in a dialog saying the store cannot be reached. Its text is read from the
        // views of the dialog's window.
        home.option(0)
        assertTrue("The store cannot be reached. Please try again later." in AppStart.visibleText(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun theHomeScreensRestoreReportsTheServersAnswerToTheStoresReceipts() {
        val home = launchHome()
        val receipt = Receipt("r-1", "baking-heaven.sub.12m", ProductType.SUBSCRIPTION, Date(), null)
        // The response goes straight to the activity's purchasing listener rather than through
        // PurchasingService. Only the app's handling of this one receipt is exercised.
        home.purchasing.onPurchaseUpdatesResponse(PurchaseUpdatesResponse(RequestId(), PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, listOf(receipt)))
        AppStart.settle()
        assertEquals("The purchase could not be completed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWebLinkOfTheSiteOpensTheAppWhereItPoints() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.magazines.example/mylibrary")).addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest's intent filters must resolve this browsable link to HomeActivity.
        assertEquals(HomeActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val home = Robolectric.buildActivity(HomeActivity::class.java, link).setup().get().also { AppStart.settle() }
        // The /mylibrary path selects the library tab.
        assertEquals(R.id.nav_library, home.bottomNavigationView.selectedItemId)
        val plus = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.magazines.example/plus"))
        val plusHome = Robolectric.buildActivity(HomeActivity::class.java, plus).setup().get().also { AppStart.settle() }
        // The /plus path shows the Plus advert fragment.
        assertTrue(plusHome.supportFragmentManager.findFragmentById(R.id.content_frame) is PlusAdvertFragment)
        val plusTitle = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.magazines.example/plus/garden-plot"))
        val titleHome = Robolectric.buildActivity(HomeActivity::class.java, plusTitle).setup().get().also { AppStart.settle() }
        // A /plus/<slug> path opens a fragment tagged with the slug itself, here garden-plot.
        assertEquals("garden-plot", titleHome.supportFragmentManager.findFragmentById(R.id.content_frame)!!.tag)
        // Going back lands on the Plus advert, so the title fragment was pushed on top of it.
        titleHome.onBackPressed(); AppStart.settle()
        assertTrue(titleHome.supportFragmentManager.findFragmentById(R.id.content_frame) is PlusAdvertFragment)
    }
}
