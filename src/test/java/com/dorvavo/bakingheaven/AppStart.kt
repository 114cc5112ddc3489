package com.dorvavo.bakingheaven

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvavo.stubs.server.StoreServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URI
import kotlin.system.exitProcess

/**
 * The app's start on its host here: starts the store server stand-in, launches the launcher activity
 * under Robolectric, lets the main looper run, saves the screen to target/start.png and prints its text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
class AppStart {

    @Test
    fun start() {
        val server = startServer()
        try {
            val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            settle()
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to target/start.png; visible text:")
            visibleText(root).forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }

    companion object {
        /** Starts the store server stand-in where the app's store_base_url setting points. */
        fun startServer() = StoreServer().apply {
            start(URI(RuntimeEnvironment.getApplication().getString(R.string.store_base_url)).port)
        }

        /** Runs the main looper until the server's answers have arrived and been shown. */
        fun settle(rounds: Int = 30) = repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        fun visibleText(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
            else -> emptyList()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("java.vm.name", "Dalvik")
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
