/*
 * Builds the browser start page in code as one vertical column inside a ScrollView. Action rows
 * come from the browser_home_actions array, followed by recently visited URLs. Recent URLs are
 * stored in the browser_home preferences as one newline-joined string, newest first, at most 50.
 * Only three are shown until showAllRecent is called. Clicks on recent rows and the static openUrl
 * are forwarded to the listener and do nothing while it is null.
 */
package com.galvivik.netNew.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.browser.home.bookmarks.SocialNetwork
import com.galvivik.netNew.R
import unnamed.ClickActionHandler

/** The browser's start page: one view per ClickActionHandler code, then the recently opened pages. */
class BrowserHome(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    interface Listener {
        fun openUrl(url: String)
        fun onShowAll()
        fun onClearAll()
        fun onClose()
    }

    class BookmarkUrlsHelper(private val context: Context) {
        /**
         * The enum's ordinal indexes bookmark_urls, so the array must list its URLs in
         * SocialNetwork order. An ordinal past the end of the array throws.
         */
        fun urlFor(network: SocialNetwork): String = context.resources.getStringArray(R.array.bookmark_urls)[network.ordinal]
    }

    @JvmField
    var listener: Listener? = null

    @JvmField
    val bookmarkUrlsHelper = BookmarkUrlsHelper(context)

    private val prefs = context.getSharedPreferences("browser_home", Context.MODE_PRIVATE)
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val recentList = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var showAll = false

    init {
        addView(column)
        // A label's index is both the row's tag and its ClickActionHandler code, so the order of
        // the array decides which action each row runs.
        resources.getStringArray(R.array.browser_home_actions).forEachIndexed { code, label ->
            column.addView(item(label).apply { tag = code; setOnClickListener(ClickActionHandler(code, this@BrowserHome)) })
        }
        // Added after the action rows, so recent pages always appear below them.
        column.addView(recentList)
        showRecent()
    }

    private fun item(label: String) = TextView(context).apply { text = label; setSingleLine(); setPadding(32, 24, 32, 24) }

    /**
     * Filtering drops the single empty entry that splitting a missing or empty value produces.
     */
    private fun recent() = prefs.getString("recent", "")!!.split('\n').filter { it.isNotEmpty() }

    /** Puts the page first in the recent list, once. */
    fun addRecent(url: String) {
        // The url moves to the front, its earlier copy is removed, and the list is cut to 50.
        // Example: stored b, a, c plus a gives a, b, c.
        prefs.edit().putString("recent", (listOf(url) + (recent() - url)).take(50).joinToString("\n")).apply()
        showRecent()
    }

    fun showAllRecent() {
        showAll = true
        showRecent()
    }

    fun clearRecent() {
        prefs.edit().remove("recent").apply()
        // Clearing also returns to the three-row view.
        showAll = false
        showRecent()
    }

    /**
     * Rebuilds every row on each change. The listener is read at click time, so one set later
     * still receives the clicks.
     */
    private fun showRecent() {
        recentList.removeAllViews()
        // addRecent never stores more than 50, so 50 here means every stored URL.
        for (url in recent().take(if (showAll) 50 else 3)) {
            recentList.addView(item(url).apply { setOnClickListener { listener?.openUrl(url) } })
        }
    }

    companion object {
        @JvmStatic
        fun openUrl(home: BrowserHome, url: String) {
            home.listener?.openUrl(url)
        }
    }
}
