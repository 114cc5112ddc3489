/*
 * Robolectric tests of the updated-terms screen, which the home activity starts for a signed-in
 * user who has terms to accept. The terms helper builds that screen from the intent the home
 * activity recorded and gives it window focus before settling. termsAsked reads the server's GDPR
 * record for the current user. It tells whether the terms event is still listed, which should stop
 * once the user confirms.
 */
package com.dorvavo.bakingheaven

import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.AccountData
import com.dorvavo.magclonerbase.ui.activities.gdpr.UpdatedTermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

class TermsTest : AppTest() {

    /**
     * Focus is delivered directly before settling, so whatever the screen does on gaining focus
     * has run before the test looks at it.
     */
    private fun terms(home: HomeActivity) =
            Robolectric.buildActivity(UpdatedTermsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
                    .also { it.onWindowFocusChanged(true); AppStart.settle() }

    /**
     * A plain GET to the local server. True while the record's terms entry has eventId 3.
     */
    private fun termsAsked() = URL("http://localhost:8089/api/users/gdpr?userGuid=" + account().userDetails.userGuid).readText().contains("\"pocketmagsTC\":{\"eventId\":3")

    /**
     * A new AccountData on each call, so it reflects whoever is signed in now.
     */
    private fun account() = AccountData(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))

    /**
     * On a 320 by 360 dp screen the terms cannot fit, so they must be paged through with More.
     */
    @Test
    @Config(qualifiers = "w320dp-h360dp")
    fun changedTermsAreReadToTheEndAcceptedAndRecorded() {
        val home = launchHome()
        shadowOf(home).clickMenuItem(R.id.menu_home_options)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        signIn(home, "alice@example.com")
        val terms = terms(home)
        val button = terms.view<Button>(R.id.updated_terms_button)
        // Back does not close the screen before the user confirms.
        terms.onBackPressed()
        assertFalse(terms.isFinishing)
        assertEquals("More", button.text)
        // Ten taps at most. Each tap happens only while the label says More, so it stops once the
        // end is reached.
        repeat(10) { if (button.text == "More") button.performClick() }
        assertEquals("Confirm my choices", button.text)
        // Confirm stays disabled until the terms box is ticked.
        assertFalse(button.isEnabled)
        val accept = terms.view<CheckBox>(R.id.updated_terms_terms_checkbox)
        assertEquals("I accept the terms and conditions", accept.text.toString())
        accept.performClick()
        assertTrue(button.isEnabled)
        assertTrue(termsAsked())
        button.performClick()
        AppStart.settle()
        assertTrue(terms.isFinishing)
        assertFalse(termsAsked())
    }

    @Test
    fun signedInUserIsAskedAtStartAndAFailedSaveKeepsTheScreen() {
        // Signing in before launch makes the screen start during start-up, with no menu use.
        account().setUser("d4766e3f-21c6-3b7c-b86f-012d910fa54f", "carol@example.com")
        val terms = terms(launchHome())
        terms.view<CheckBox>(R.id.updated_terms_terms_checkbox).performClick()
        // Stopping the server makes the save request fail.
        server.stop()
        terms.view<Button>(R.id.updated_terms_button).performClick()
        AppStart.settle()
        assertFalse(terms.isFinishing)
        assertEquals("Your choices could not be saved. Please try again.", ShadowToast.getTextOfLatestToast())
    }
}
