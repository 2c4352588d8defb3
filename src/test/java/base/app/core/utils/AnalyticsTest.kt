/*
 * Robolectric test of MainActivity's analytics. Start-up registers the Intercom user, and
 * logSplitEvent feeds both the event logger and the tracker hits. The first requested download
 * sets a stored flag, and destroying the activity clears the registration.
 */
package base.app.core.utils

import base.app.core.models.DownloadItem
import com.galvivik.netNew.activity.MainActivity
import android.content.Context
import android.os.Looper
import io.intercom.android.sdk.Intercom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    @Test
    fun splitEventsAndFirstDownloadReachTheServices() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(Intercom.client().userRegistered)
        assertEquals(88, Intercom.client().bottomPadding)

        val analytics = activity.analytics
        // Hits carry this field as &cd1.
        analytics.tracker.fields["cid_adjust_events"] = "cid-7"
        // Counts taken now, so only the events from the calls below are compared.
        val logged = analytics.eventLogger.names.size
        val hits = analytics.tracker.hits.size

        activity.logSplitEvent("mp4", "format", "720", "quality", "download", "start", "lbl", "0", "x")
        // The second call, with 3 and tab_images, yields an extra _dimension event and a &cd3
        // field; the first call, with 0 and x, yields neither.
        activity.logSplitEvent("mp3", "format", "128", "quality", "download", "done", "lbl2", "3", "tab_images")

        assertEquals(listOf("download_start", "download_done", "download_done_dimension"),
            analytics.eventLogger.names.drop(logged))
        // Params line up with names by index, so logged points at the first new event.
        val first = analytics.eventLogger.params[logged]
        assertEquals("mp4", first.getString("format"))
        assertEquals("720", first.getString("quality"))
        assertEquals("tab_images", analytics.eventLogger.params[logged + 2].getString("dimension3"))

        // The first two new hits, in call order.
        val (noDim, withDim) = analytics.tracker.hits.drop(hits)
        assertEquals(mapOf("&t" to "event", "&cd1" to "cid-7", "&ec" to "download", "&ea" to "start", "&el" to "lbl"), noDim)
        assertEquals(mapOf("&t" to "event", "&cd1" to "cid-7", "&cd3" to "tab_images", "&ec" to "download",
            "&ea" to "done", "&el" to "lbl2"), withDim)

        val events = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        assertFalse(events.getBoolean("shared_prefs_event_first_download", false))
        val item = DownloadItem("http://127.0.0.1/a", "p", "a!", "s", false, "A", "i", 1L, "0:01", false)
        activity.requestDownload(item, "download")
        shadowOf(Looper.getMainLooper()).idle()
        // The flag is set once the looper runs the queued request.
        assertTrue(events.getBoolean("shared_prefs_event_first_download", false))

        controller.destroy()
        // Destroy clears the Intercom registration.
        assertFalse(Intercom.client().userRegistered)
    }
}
