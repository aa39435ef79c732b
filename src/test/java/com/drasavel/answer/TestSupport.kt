package com.drasavel.answer

import android.os.Looper
import android.widget.TextView
import com.drasavel.lib_member.user.LoginUtils
import com.drasavel.lib_utils.MMkvSPUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.AppServer
import util.ResponseUtils
import java.net.HttpURLConnection
import java.net.URL

/** The server stand-in for tests: started once per JVM on the port the build points the app at. */
object TestServer {
    val port: Int = Integer.getInteger("app.server_port", 18080)

    fun start() {
        AppServer.start(port)
    }

    /** Calls the server directly (e.g. its test-only endpoints); returns the reply body. */
    fun call(method: String, path: String, body: String? = null, token: String? = null): String {
        start()
        val conn = URL("http://127.0.0.1:$port$path").openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("satoken", it) }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        return conn.inputStream.use { String(it.readBytes()) }
    }
}

/** Runs the main looper until [condition] holds (network replies arrive on other threads and are posted to it). */
fun awaitMain(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/**
 * A real quick-login through the app's LoginUtils, run until the app has stored it; returns the user id. A login again
 * with a token still stored waits for the new reply when the test has cleared ResponseUtils.loginInfo first.
 */
fun quickLogin(nickname: String, bind: String = "bind-" + System.nanoTime()): String {
    LoginUtils.quickLogin(1, nickname, "", bind)
    awaitMain { ResponseUtils.loginInfo != null && ResponseUtils.isLoggedIn() }
    return MMkvSPUtils.decodeString("user_account_id", "")
}

/** The latest toast's text: utilcode's ToastUtils shows its own view, the text in its android.R.id.message. */
fun latestToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/**
 * FileProvider keeps each authority's roots in a static cache; Robolectric gives every test a new cache folder, so a
 * root cached by an earlier test in the same sandbox would no longer match. Each test that shares a file clears it.
 */
fun clearFileProviderCache() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    synchronized(cache.get(null)) { (cache.get(null) as MutableMap<*, *>).clear() }
}
