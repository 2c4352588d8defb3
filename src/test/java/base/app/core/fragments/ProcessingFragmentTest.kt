/*
 * Robolectric test of the browser tab against a local suggest server. A shared link opens at
 * launch, and home bookmarks and a clipboard paste load pages. Typing shows suggestions, and the
 * menu lists the media found in a served page and starts a download. Back walks the web history,
 * then returns home, then closes the activity.
 */
package base.app.core.fragments

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper.getMainLooper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import app.browser.home.bookmarks.SocialNetwork
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import com.galvivik.netNew.ui.BrowserHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import suggest.SuggestServer

@RunWith(RobolectricTestRunner::class)
class ProcessingFragmentTest {

    /**
     * Idles the main looper for up to five seconds. Unlike the other tests, it returns quietly on
     * timeout and leaves the failure to the next assertion.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun browserTabOpensSuggestsListsMediaAndWalksBack() {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        val server = SuggestServer.start(0)
        server.createContext("/page") { ex ->
            val html = "<video src=\"/clip.mp4\"></video><a href='song.mp3'>s</a><img src=\"a.png\">".toByteArray()
            ex.sendResponseHeaders(200, html.size.toLong())
            ex.responseBody.use { it.write(html) }
        }
        val base = "http://127.0.0.1:${server.address.port}"
        // Suggestions are fetched from this URL, with the typed text appended after q=.
        App.preferences.sharedPreferences.edit().putString("suggest_url", "$base/complete?q=").commit()
        try {
            // A link shared at launch opens in the browser tab
            val write = Manifest.permission.WRITE_EXTERNAL_STORAGE
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write)
            // The URL sits inside other text, and the loaded URL ends at the space, without the
            // surrounding words.
            val share = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "see $base/shared !")
            val activity = Robolectric.buildActivity(MainActivity::class.java, share).setup().get()
            activity.onRequestPermissionsResult(2, arrayOf(write), intArrayOf(PackageManager.PERMISSION_GRANTED))
            shadowOf(getMainLooper()).idle()
            val tab = activity.supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container) as ProcessingFragment
            val web = shadowOf(tab.findView(R.id.webView) as WebView)
            val field = tab.findView(R.id.url) as EditText
            val home = tab.findView(R.id.browserHome) as BrowserHome
            assertEquals("$base/shared", web.lastLoadedUrl)
            // Back from the shared page, which has no earlier history entry, shows the home
            // screen.
            activity.onBackPressed()
            assertEquals(View.VISIBLE, home.visibility)

            // The view tagged 8 loads the YOUTUBE bookmark URL given by bookmarkUrlsHelper.
            home.findViewWithTag<View>(8).performClick()
            assertEquals(home.bookmarkUrlsHelper.urlFor(SocialNetwork.YOUTUBE), web.lastLoadedUrl)
            assertEquals(View.GONE, home.visibility)
            activity.onBackPressed()
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("", "$base/clip"))
            // The view tagged 5 loads the URL held in the clipboard.
            home.findViewWithTag<View>(5).performClick()
            assertEquals("$base/clip", web.lastLoadedUrl)

            val suggestions = tab.requireView().findViewById<ListView>(R.id.suggestions)
            field.requestFocus()
            field.setText("cats")
            waitFor { suggestions.adapter.count > 0 }
            assertEquals(View.VISIBLE, suggestions.visibility)
            // Item 1 is the second suggestion returned by the server.
            assertEquals("cats video", suggestions.adapter.getItem(1))
            suggestions.performItemClick(null, 1, 1)
            // The chosen suggestion is sent as a search, with its space encoded as %20.
            assertTrue(web.lastLoadedUrl.endsWith("?q=cats%20video"))
            assertEquals(View.GONE, suggestions.visibility)

            field.setText("$base/page")
            // The Go action loads the typed text as a URL.
            field.onEditorAction(EditorInfo.IME_ACTION_GO)
            assertEquals("$base/page", tab.currentUrl)

            val menu = tab.requireView().findViewById<ListView>(R.id.menuList)
            // The first pass closes the menu with back. The second picks the first entry, which
            // closes the menu and sets the current download.
            repeat(2) {
                tab.requireView().findViewById<View>(R.id.menu).performClick()
                waitFor { menu.adapter.count > 0 }
                assertEquals(listOf("clip.mp4", "song.mp3"), (0 until menu.adapter.count).map { menu.adapter.getItem(it) })
                assertTrue(tab.isMenuOpened && activity.shadowShown)
                if (it == 0) activity.onBackPressed() else menu.performItemClick(null, 0, 0)
                assertFalse(tab.isMenuOpened || activity.shadowShown)
            }
            // The relative /clip.mp4 resolves against the page's origin.
            assertEquals("$base/clip.mp4", activity.currentDownload.url)

            web.pushEntryToHistory("$base/clip")
            web.pushEntryToHistory("$base/page")
            // Back steps to the previous history entry, and the address field follows it.
            activity.onBackPressed()
            assertEquals("$base/clip", field.text.toString())
            activity.onBackPressed()
            assertEquals(View.VISIBLE, home.visibility)
            activity.onBackPressed()
            assertTrue(activity.isFinishing)
        } finally {
            server.stop(0)
        }
    }
}
