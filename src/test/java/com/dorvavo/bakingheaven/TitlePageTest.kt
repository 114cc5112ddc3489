/*
 * Robolectric tests of a title page opened through search. They check how signing in, linking a
 * print subscription, a refresh and rebinding a card change what the page shows. searchTitle opens
 * the search tab, types the first three letters of the name in lower case and taps the matching
 * result. The tests read the page's visible texts and, where needed, reach into its presenter data
 * and callback.
 */
package com.dorvavo.bakingheaven

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePageFragment
import com.dorvavo.magclonerbase.ui.fragments.titlepage.TitlePagePresenterData
import com.dorvavo.magclonerbase.viewholders.CardGenericViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

class TitlePageTest : TabTest() {

    /**
     * For Baking Heaven it types bak and then taps the Baking Heaven result. A name shorter than
     * three characters makes substring throw.
     */
    private fun HomeActivity.searchTitle(name: String) = apply {
        nav(R.id.nav_search)
        type(name.substring(0, 3).lowercase())
        tap(name)
    }

    @Test
    fun signingInOnATitlePageShowsTheNewAccountsSubscription() {
        // Kept as the controller so signInAs can act after the page is already open.
        val c = home()
        val a = c.get().searchTitle("Baking Heaven")
        assertTrue("Buy this issue" in texts(a))
        // The open page updates in place to show the new account's subscription instead of the buy
        // button.
        c.signInAs("alice@example.com")
        assertTrue(texts(a).toString(), "You have an active subscription" in texts(a))
        assertFalse("Buy this issue" in texts(a))
    }

    @Test
    fun linkingAPrintSubscriptionOnATitlePageMakesItsIssuesReadable() {
        val a = home().signInAs("carol@example.com").searchTitle("Tea Time")
        assertTrue("Buy this issue" in texts(a))
        (a.page() as TitlePageFragment).showApiLogin()
        // The login page was started for a result, and its url extra is the address the form is
        // posted to.
        val web = shadowOf(a).nextStartedActivityForResult
        // The subscriber fills in the stand-in's print login form.
        (URL(web.intent.getStringExtra("url")).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Form-encoded body, in which the plus sign encodes the space in the postcode.
            outputStream.use { it.write("number=TT-1001&postcode=AB1+2CD".toByteArray()) }
            assertTrue(inputStream.reader().readText().contains("Your print subscription is linked"))
        }
        // RESULT_OK is handed back by hand to end the login.
        shadowOf(a).receiveResult(web.intent, Activity.RESULT_OK, null)
        AppStart.settle()
        assertTrue(texts(a).toString(), "Download" in texts(a))
        assertFalse("Buy this issue" in texts(a))
    }

    @Test
    fun aRefreshedTitlePageFinishesLoadingOnce() {
        val page = home().get().searchTitle("Baking Heaven").page() as TitlePageFragment
        val data = page.presenter.presenterData
        val shown = data.callback
        var finished = 0
        // Wraps the page's callback by delegation, forwarding every call and counting only
        // finishedLoadingData.
        data.callback = object : TitlePagePresenterData.DataCallback by shown {
            override fun finishedLoadingData() = shown.finishedLoadingData().also { finished++ }
        }
        // A single refresh must end in exactly one finishedLoadingData.
        page.presenter.loadData(true)
        AppStart.settle()
        assertEquals(1, finished)
    }

    @Test
    fun aCardReboundToAnotherItemShowsThatItemsDetails() {
        val a = home().signInAs("alice@example.com").searchTitle("Baking Heaven")
        val presenter = (a.page() as TitlePageFragment).presenter
        val issues = presenter.presenterData.issues!!
        // A card inflated outside any list so it can be bound directly. The null parent means it
        // gets no layout params from a container.
        val card = CardGenericViewHolder(a.layoutInflater.inflate(R.layout.card_generic, null))
        fun shown(id: Int) = card.itemView.findViewById<View>(id).visibility == View.VISIBLE
        val notOwned = issues.first { !it.isOwned }
        // Binding an owned issue and then a not-owned one checks that the second bind undoes what
        // the first set, so the secondary text shows again.
        card.bindStoreTitlePage(issues.first { it.isOwned }, false, Color.RED)
        card.bindStoreTitlePage(notOwned, false, Color.RED)
        assertTrue(shown(R.id.card_textview_secondary))
        // Rebinding from the title to an issue must still show the issue's details.
        card.bindStore(presenter.magazine)
        card.bindStore(notOwned, false)
        assertTrue(shown(R.id.card_linearlayout_details))
    }
}
