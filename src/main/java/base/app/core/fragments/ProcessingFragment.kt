/*
 * The browser tab. An address field loads typed text as a URL or a search, asks a suggestion
 * service while the user edits, and shows the answers. A WebView shows pages, and the BrowserHome
 * start page covers it until something loads. The menu fetches the current page on a worker thread
 * and lists the media files it names; picking one hands a DownloadItem to the activity. Worker
 * results always return on the main thread and are dropped when they are stale. The view's state
 * is handed to the activity on destroy and read back from the "true" argument bundle.
 */
package base.app.core.fragments

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import base.app.core.listeners.AnalyticsListener
import base.app.core.listeners.BrowserHost
import base.app.core.listeners.DownloadListener
import base.app.core.listeners.ShadowListener
import base.app.core.models.DownloadItem
import base.app.core.utils.ShareLinkHandler
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.ui.BrowserHome
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The browser tab: address field, web view, start page, suggestions and the download menu. */
class ProcessingFragment : Fragment(), BrowserHost, BrowserHome.Listener {

    interface Callback {
        fun onCreatorFocusChanged(focusable: Boolean)
        fun onPageLoaded()
        fun saveBrowserState(active: Bundle)
    }

    /** A suggestion request run off the main thread; after cancel() its answer is dropped. */
    class SuggestionCall(private val address: String, private val onAnswer: (List<String>) -> Unit) : Runnable {
        /**
         * Read when the answer is delivered, so a call canceled after its request finished still
         * drops its answer.
         */
        @Volatile
        private var canceled = false

        fun cancel() {
            canceled = true
        }

        override fun run() {
            // Each non-blank response line is one suggestion. A failed request yields no
            // suggestions.
            val answers = try { read(address).lines().filter { it.isNotBlank() } } catch (e: IOException) { emptyList() }
            // The answer is handed to the main thread, and the cancel check happens there, just
            // before delivery.
            main.post { if (!canceled) onAnswer(answers) }
        }
    }

    @JvmField var isMenuOpened = false
    @JvmField var isClosedByBack = false
    @JvmField var isEditing = false
    @JvmField var isSearchFocused = false
    /**
     * The suggestion request in flight. Each new query, page load or return home cancels it.
     */
    @JvmField var pendingCall: SuggestionCall? = null
    @JvmField var currentUrl = ""

    private lateinit var suggestionAdapter: ArrayAdapter<String>
    private lateinit var menuAdapter: ArrayAdapter<String>
    /**
     * Holds the full links in the same order as the menu's labels, so a tapped row index picks its
     * link.
     */
    private val mediaLinks = ArrayList<String>()
    /**
     * Incremented on every open and close. A menu fetch applies its result only if this still
     * equals the number it started with.
     */
    private var menuRequest = 0

    /**
     * Null when the activity does not implement Callback; the calls on it are then skipped.
     */
    private val callback get() = activity as? Callback
    /**
     * These getters need a view: without one, the cast of null fails. Code that may run without a
     * view uses findView with a nullable cast instead.
     */
    private val webView get() = findView(R.id.webView) as WebView
    private val url get() = findView(R.id.url) as TextView
    private val home get() = findView(R.id.browserHome) as BrowserHome

    fun findView(id: Int): View? = view?.findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_processing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(v: WebView, address: String, favicon: Bitmap?) = updateUrl(address)
            override fun onPageFinished(v: WebView, address: String) {
                callback?.onPageLoaded()
            }
        }
        home.listener = this
        // Focus both enables suggestions and tells the activity. Losing focus hides the list.
        url.setOnFocusChangeListener { _, hasFocus ->
            isSearchFocused = hasFocus
            isEditing = hasFocus
            if (!hasFocus) hideSuggestions()
            callback?.onCreatorFocusChanged(hasFocus)
        }
        // Only text typed while editing asks for suggestions. updateUrl writes the field when not
        // editing, so it never triggers a request.
        url.doAfterTextChanged { if (isEditing) suggest(it.toString()) }
        // Returning true consumes the editor action after the text is loaded.
        url.setOnEditorActionListener { v, _, _ -> load(v.text.toString()); true }

        suggestionAdapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1)
        (findView(R.id.suggestions) as ListView).adapter = suggestionAdapter
        (findView(R.id.suggestions) as ListView).setOnItemClickListener { _, _, i, _ -> load(suggestionAdapter.getItem(i)!!) }
        menuAdapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1)
        (findView(R.id.menuList) as ListView).adapter = menuAdapter
        (findView(R.id.menuList) as ListView).setOnItemClickListener { _, _, i, _ -> download(mediaLinks[i]) }
        findView(R.id.menu)!!.setOnClickListener { if (isMenuOpened) closeMenu() else openMenu() }
        findView(R.id.queue)!!.setOnClickListener { (activity as DownloadListener).showDownloadQueue() }
        // A new view shows the queue button right away when the arguments say downloads exist.
        if (arguments?.getBoolean("hasDownloads") == true) onStoragePermissionGranted()

        arguments?.getBundle("true")?.let { state ->
            webView.restoreState(state)
            currentUrl = state.getString("url", "")
            // The saved "home" is false when a page was on screen. onClose then hides the start
            // page again.
            if (!state.getBoolean("home")) onClose()
        }
        arguments?.getString("bundle_share_youtube")?.let {
            // The shared text is removed before handling, so a recreated view does not open the
            // same link a second time.
            arguments?.remove("bundle_share_youtube")
            handleSharedText(it)
        }
    }

    override fun onDestroyView() {
        pendingCall?.cancel()
        if (isMenuOpened) closeMenu()
        // The saved "url" and "home" values are the ones read back from the restored bundle in
        // onViewCreated.
        callback?.saveBrowserState(Bundle().apply {
            webView.saveState(this)
            putString("url", currentUrl)
            putBoolean("home", home.visibility == View.VISIBLE)
        })
        super.onDestroyView()
    }

    /** Opens an address as typed; other text becomes a search. */
    private fun load(text: String) {
        val input = text.trim()
        if (input.isEmpty()) return
        openUrl(when {
            input.contains("://") -> input
            Patterns.WEB_URL.matcher(input).matches() -> "https://$input"
            else -> getString(R.string.browser_search) + Uri.encode(input)
        })
    }

    override fun openUrl(url: String) {
        pendingCall?.cancel()
        clearSearchFocus()
        isEditing = false
        // Any load hides the start page before the page begins.
        home.visibility = View.GONE
        webView.loadUrl(url)
        updateUrl(url)
    }

    fun updateUrl(address: String) {
        currentUrl = address
        // While the user types, the field is left alone. Every started page is also added to the
        // start page's recent list.
        if (!isEditing) (findView(R.id.url) as TextView?)?.text = address
        (findView(R.id.browserHome) as BrowserHome?)?.addRecent(address)
    }

    fun showBrowserHome() {
        isEditing = false
        url.text = ""
        home.visibility = View.VISIBLE
    }

    fun handleSharedText(text: String?) {
        // Text with no link in it, as ShareLinkHandler returns null, changes nothing.
        ShareLinkHandler.linkIn(text)?.let { openUrl(it) }
    }

    /** A download has started: the queue button shows. */
    fun onStoragePermissionGranted() {
        findView(R.id.queue)?.visibility = View.VISIBLE
    }

    override fun onBackToHome() {
        pendingCall?.cancel()
        // Back on the start page there is no current URL, so onClose keeps the start page and
        // openMenu would have no page.
        currentUrl = ""
        (findView(R.id.webView) as WebView?)?.clearHistory()
    }

    override fun onShowAll() = home.showAllRecent()

    override fun onClearAll() = home.clearRecent()

    override fun onClose() {
        // With no page loaded, closing keeps the start page visible.
        if (currentUrl.isEmpty()) return
        home.visibility = View.GONE
        url.text = currentUrl
    }

    fun clearSearchFocus() {
        isSearchFocused = false
        url.clearFocus()
        // Focus moves to the root view so the field really loses it, and the keyboard is then
        // hidden.
        view?.requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(url.windowToken, 0)
        hideSuggestions()
    }

    fun hideSuggestions() {
        findView(R.id.suggestions)?.visibility = View.GONE
    }

    private fun suggest(query: String) {
        pendingCall?.cancel()
        // Blank input hides the list, after the earlier request has been canceled.
        if (query.isBlank()) return hideSuggestions()
        // A "suggest_url" in preferences overrides the built-in service. The encoded query is
        // appended to it.
        val service = App.preferences.sharedPreferences.getString("suggest_url", getString(R.string.suggest_url))
        pendingCall = SuggestionCall(service + Uri.encode(query.trim())) { answers ->
            suggestionAdapter.clear()
            suggestionAdapter.addAll(answers)
            // Answers show only if the field still has focus when they arrive.
            findView(R.id.suggestions)?.visibility = if (answers.isNotEmpty() && isSearchFocused) View.VISIBLE else View.GONE
        }.also { Thread(it).start() }
    }

    private fun openMenu() {
        isMenuOpened = true
        (activity as? ShadowListener)?.showShadow()
        findView(R.id.menuSheet)!!.visibility = View.VISIBLE
        (findView(R.id.menuTitle) as TextView).text = ""
        menuAdapter.clear()
        // The page and request number are fixed before the thread starts, so later navigation
        // cannot change what this fetch reports.
        val page = currentUrl
        val request = ++menuRequest
        Thread {
            val links = try { mediaOf(page) } catch (e: IOException) { emptyList() }
            main.post {
                // Results from a fetch that a newer open or a close has replaced, or that arrive
                // after the view is gone, are discarded.
                if (request != menuRequest || view == null) return@post
                mediaLinks.clear()
                mediaLinks.addAll(links)
                menuAdapter.addAll(links.map { Uri.parse(it).lastPathSegment })
                (findView(R.id.menuTitle) as TextView).setText(if (links.isEmpty()) R.string.browser_menu_empty else R.string.browser_menu)
            }
        }.start()
    }

    fun closeMenu() {
        isMenuOpened = false
        // Incrementing the counter invalidates any fetch still running for the menu being closed.
        menuRequest++
        findView(R.id.menuSheet)?.visibility = View.GONE
        (activity as? ShadowListener)?.hideShadow()
        // The caller sets isClosedByBack before closing by back. It is reset here, so the next
        // close counts as a tap unless set again.
        val how = if (isClosedByBack) "back" else "tap"
        (activity as? AnalyticsListener)?.logEvent("browser", how, "menu_close", "browser", "menu_close", how, null, "5")
        isClosedByBack = false
    }

    private fun download(link: String) {
        val name = Uri.parse(link).lastPathSegment!!
        (activity as DownloadListener).requestDownload(
            DownloadItem(link, currentUrl, name, "", false, webView.title.orEmpty().ifEmpty { name }, "", 0L, "", false), "browser")
        closeMenu()
    }

    companion object {
        /**
         * Each access makes a Handler on the main looper, so every post runs on the UI thread.
         */
        private val main get() = Handler(Looper.getMainLooper())
        private const val EXTENSIONS = "mp4|webm|3gp|mkv|mov|mp3|m4a|aac|ogg|wav"
        /**
         * Matches whole paths ending in one of the extensions, in any case. For example,
         * "/a/b.MP3" matches but "/a/b.mp3x" does not.
         */
        private val MEDIA_PATH = Regex("(?i).*\\.($EXTENSIONS)")
        /**
         * Captures quoted src, href or content values that end in a media extension and may carry
         * a query. For example, src="/v/clip.mp4?x=1" yields "/v/clip.mp4?x=1".
         */
        private val MEDIA_LINK = Regex("(?i)(?:src|href|content)\\s*=\\s*[\"']([^\"'\\s]+\\.(?:$EXTENSIONS)(?:\\?[^\"'\\s]*)?)[\"']")

        private fun read(address: String): String {
            val connection = URL(address).openConnection() as HttpURLConnection
            // Connect and read are each limited to 10 000 ms, so a stalled server ends in an
            // IOException instead of blocking the worker.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                return connection.inputStream.bufferedReader().readText()
            } finally {
                connection.disconnect()
            }
        }

        /** The page itself when its address is a media file, else the media its HTML links or embeds. */
        private fun mediaOf(page: String): List<String> {
            // Only the path is tested, so a query after the file name does not stop a direct media
            // address from matching.
            if (MEDIA_PATH.matches(URL(page).path)) return listOf(page)
            // Relative links are resolved against the page address, and repeats are kept only
            // once, in first-seen order.
            return MEDIA_LINK.findAll(read(page)).map { URL(URL(page), it.groupValues[1]).toString() }.distinct().toList()
        }
    }
}
