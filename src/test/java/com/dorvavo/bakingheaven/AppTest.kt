package com.dorvavo.bakingheaven

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerbase.account.LoginActivity
import com.dorvavo.stubs.server.StoreServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Runs each test against a fresh store server stand-in, with the app started as its launcher starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
abstract class AppTest {

    lateinit var server: StoreServer

    @Before
    fun startServer() {
        server = AppStart.startServer()
    }

    @After
    fun stopServer() = server.stop()

    fun launchHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { AppStart.settle() }

    fun texts(activity: Activity): List<String> = AppStart.visibleText(activity.window.decorView)

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    /** Picks item [position] of the home screen's options list (0 restore, 1 log in, 2 gift code). */
    fun HomeActivity.option(position: Int) {
        shadowOf(this).clickMenuItem(R.id.menu_home_options)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, 0)
        AppStart.settle()
    }

    /** Completes the login stand-in that [from] has just opened, as [email]. */
    fun signIn(from: Activity, email: String) {
        val login = shadowOf(from).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(LoginActivity::class.java, login.intent).setup().get()
        screen.view<EditText>(R.id.login_email).setText(email)
        screen.view<Button>(R.id.login_button).performClick()
        shadowOf(from).clearNextStartedActivities()
        shadowOf(from).receiveResult(login.intent, shadowOf(screen).resultCode, null)
        AppStart.settle()
    }
}
