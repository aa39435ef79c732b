package com.drasavel.answer

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start command: runs the app on Robolectric (the host) with the server stand-in, and prints the screen it shows.
 * mvn -B -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.drasavel.answer.Launcher
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val port = Integer.getInteger("app.server_port", 18080)
        for ((key, value) in listOf("app.server_port" to "$port", "app.request_path" to "http://127.0.0.1:$port/",
            "app.wx_request_path" to "http://127.0.0.1:$port/", "robolectric.usePreinstrumentedJars" to "false")) {
            if (System.getProperty(key) == null) System.setProperty(key, value)
        }
        val result = JUnitCore.runClasses(LauncherRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.out.flush()
        Runtime.getRuntime().halt(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The host's part: Robolectric creates BaseApplication and the manifest's launcher activity; the launcher follows each started screen. */
@RunWith(RobolectricTestRunner::class)
class LauncherRun {
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun start() {
        TestServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            activity = next
            // The agreement layer of the first launch: agree.
            next.findViewById<View>(R.id.tv_agree)?.takeIf { it.isShown }?.performClick()
            idle(3000)
            intent = shadowOf(next).nextStartedActivity
        }
        // The start-up login prompt comes after the config reply.
        runCatching { awaitMain(3000) { ShadowDialog.getLatestDialog()?.isShowing == true } }
        println("Screen: " + activity!!.javaClass.name)
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("Dialog on top: " + dialog.javaClass.name)
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
    }

    /** The texts on screen: shown and inside the window (the pager keeps its other pages laid out off screen). */
    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
