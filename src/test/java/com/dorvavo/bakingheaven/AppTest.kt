package com.dorvavo.bakingheaven

import android.app.Activity
import android.view.View
import com.dorvavo.stubs.server.StoreServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Runs each test against a fresh store server stand-in, with the app started as its launcher starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
abstract class AppTest {

    private lateinit var server: StoreServer

    @Before
    fun startServer() {
        server = AppStart.startServer()
    }

    @After
    fun stopServer() = server.stop()

    fun launchHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { AppStart.settle() }

    fun texts(activity: Activity): List<String> = AppStart.visibleText(activity.window.decorView)

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)
}
