/*
 * Dispatches a click by an integer action code to a BrowserHome target. Most codes open a fixed
 * social-network bookmark URL or forward a show-all, clear-all or close event to the target's
 * listener. One code opens the clipboard text and records that in shared preferences. The target
 * is held as Any and cast to BrowserHome in each handled branch, so it must be a BrowserHome.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.galvivik.netNew.ui.BrowserHome
import app.browser.home.bookmarks.SocialNetwork

/**
 * Action is fixed at construction, so one handler runs the same branch on every click.
 */
class ClickActionHandler(
    @JvmField val action: Int,
    @JvmField val target: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
                // The listener is nullable; with none set, listener branches do nothing and the
                // click is dropped.
                0 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.VIMEO))
                1 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.TIKTOK))
                2 -> (target as BrowserHome).listener?.onShowAll()
                3 -> (target as BrowserHome).listener?.onClearAll()
                4 -> (target as BrowserHome).listener?.onClose()
                5 -> {
                    // Opens the last clipboard item and records the copy-paste insert mode
                    val clipboard = (target as BrowserHome).context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val primaryClip = clipboard.primaryClip
                    if (primaryClip != null) {
                        // Reads the last clip item, at index itemCount - 1; a three-item clip
                        // gives index 2.
                        val url = primaryClip.getItemAt(primaryClip.itemCount - 1)?.text
                        // Null or empty text skips both opening the URL and writing the
                        // preferences.
                        if (!url.isNullOrEmpty()) {
                            target.listener?.openUrl(url.toString())

                            val editor = target.context.getSharedPreferences(
                                "shared_prefs_events",
                                Context.MODE_PRIVATE
                            ).edit()
                            // Both values are saved by the single apply call on the next line.
                            editor.putLong("insert_mode_time_label", System.currentTimeMillis())
                            editor.putString("mode", "copy_paste").apply()
                        }
                    }
                }
                // These branches call BrowserHome.openUrl with the target instead of calling the
                // listener directly.
                6 -> BrowserHome.openUrl(target as BrowserHome, target.bookmarkUrlsHelper.urlFor(SocialNetwork.SOUNDCLOUD))
                7 -> BrowserHome.openUrl(target as BrowserHome, target.bookmarkUrlsHelper.urlFor(SocialNetwork.SOUNDCLOUD))
                8 -> BrowserHome.openUrl(target as BrowserHome, target.bookmarkUrlsHelper.urlFor(SocialNetwork.YOUTUBE))
                9 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.INSTAGRAM))
                10 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.OK))
                11 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.FB))
                12 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.TWITTER))
                13 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.VK))
                14 -> (target as BrowserHome).listener?.openUrl(target.bookmarkUrlsHelper.urlFor(SocialNetwork.VK))

                else -> throw NullPointerException()
        }
    }
}
