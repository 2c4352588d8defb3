/*
 * End-to-end tests that run downloads from MainActivity through DownloadService against a local
 * HTTP server. The server answers /a and /b with short text bodies. /slow announces 20 bytes but
 * sends 10 and holds the rest until the latch opens or 10 s pass, and /big announces
 * Long.MAX_VALUE bytes and closes. A test asks the activity for a download and grants permission
 * under request code 1, and the activity then calls startService. runService turns that recorded
 * intent into a real service instance, since Robolectric only records startService calls. Results
 * are read from shared preferences, the queue and views, polled by idleUntil.
 */
package com.galvivik.netNew.service

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.app.core.dao.DownloadDao_Impl
import base.app.core.models.DownloadItem
import base.app.core.network.ConnectivityReceiver
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    /**
     * Holds back the second half of /slow; stop() counts it down so a handler still waiting is
     * released when each test ends.
     */
    private val latch = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, read back in item(). The cached pool keeps a /slow
     * handler blocked on the latch from stalling other requests.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        for (n in listOf("a", "b")) createContext("/$n") { ex ->
            val body = "bytes of $n".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        createContext("/slow") { ex ->
            ex.sendResponseHeaders(200, 20); ex.responseBody.write(ByteArray(10)); ex.responseBody.flush()
            latch.await(10, TimeUnit.SECONDS); ex.responseBody.use { it.write(ByteArray(10)) }
        }
        // A length of Long.MAX_VALUE cannot fit in any free space, and no body is ever sent.
        createContext("/big") { ex -> ex.sendResponseHeaders(200, Long.MAX_VALUE); ex.close() }
        start()
    }
    private val prefs = getApplication().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)

    @After
    fun stop() { latch.countDown(); server.stop(0) }

    /**
     * The URL is built from the server's actual port, and the name doubles as the title; canceled
     * fills the last argument.
     */
    private fun item(name: String, path: String, canceled: Boolean = false) = DownloadItem(
        "http://127.0.0.1:${server.address.port}$path", "", name, "", false, name, "", 0, "00:10", canceled)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun request(a: MainActivity, item: DownloadItem) {
        a.requestDownload(item, "download")
        // Code 1 is the download's permission request, unlike the 2 used by the launch request.
        a.onRequestPermissionsResult(1, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
    }

    /**
     * nextStartedService removes the intent it returns, so each call, like runService, consumes
     * one recorded start.
     */
    private fun startedItem() = shadowOf(getApplication()).nextStartedService
        .getParcelableExtra("current_download_object", DownloadItem::class.java)!!

    /** Runs the started service as the system would. */
    private fun runService() = Robolectric.buildService(DownloadService::class.java,
        shadowOf(getApplication()).nextStartedService).create().startCommand(0, 1)

    /**
     * Waits up to 10 s of wall time, idling the main looper every 10 ms so posted results land;
     * assertTrue fails the test once the deadline passes.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10); shadowOf(getMainLooper()).idle() }
    }

    @Test
    fun twoRequestsAreDownloadedOneAfterTheOtherAndTheCollapsedPlayerEndsWithThem() {
        val a = main()
        request(a, item("a.mp4", "/slow"))
        runService()
        a.showDownloadQueue()
        shadowOf(getMainLooper()).idle()
        a.onBackPressed()
        request(a, item("b.mp4", "/b"))
        // b was requested while a is still held open; releasing the latch lets a finish and raises
        // the badge count to 1.
        latch.countDown()
        idleUntil { prefs.getInt("shared_prefs_finished_files_badges", 0) == 1 }
        // The second runService consumes the start recorded for b.
        runService()
        idleUntil { prefs.getInt("shared_prefs_finished_files_badges", 0) == 2 }
        assertEquals(20, File(App.appDir(), "a.mp4").length())
        assertEquals("bytes of b", File(App.appDir(), "b.mp4").readText())
        assertEquals("2", a.findViewById<TextView>(R.id.notifications_badge)!!.text.toString())
        assertFalse(prefs.getBoolean("shared_prefs_is_download_in_progress", true))
        assertNull(a.currentDownload)
        // After the last download the collapsed player is hidden, its flag and live data are
        // cleared, and its timer flag is off.
        assertEquals(listOf(View.GONE, false, null, false), listOf(a.collapsedPlayerLayout.visibility,
            App.isCollapsedPlayerShown, App.playbackLiveData.value, prefs.getBoolean("collapsed_players_timer_is_running", true)))
    }

    @Test
    fun waitingRequestShowsInOpenQueueAndNetworkLossStopsTheRunningOneLeavingNoFile() {
        val a = main()
        request(a, item("first.mp4", "/slow"))
        val service = runService()
        a.showDownloadQueue()
        request(a, item("second.mp4", "/b"))
        shadowOf(getMainLooper()).idle()
        val rows = a.downloadQueueFragment.requireView().findViewById<ViewGroup>(R.id.linear_layout_download_queue)!!
        assertEquals("second.mp4", rows.getChildAt(0).findViewById<TextView>(R.id.text_view_queue_item_name)!!.text.toString())

        // Delivers a no-connectivity broadcast straight to a receiver instance.
        ConnectivityReceiver().onReceive(a, Intent().putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        shadowOf(getMainLooper()).idle()
        service.destroy() // what stopService does on a device
        // The waiting item is started next, while the running one is kept in the queue marked
        // canceled.
        assertEquals("second.mp4", startedItem().name)
        assertEquals(listOf("first.mp4" to true), a.downloadQueue.map { it.name to it.isCanceled })
        latch.countDown()
        // Once /slow is released, no file named after the stopped download may remain.
        idleUntil { App.appDir().list()!!.none { "first" in it } }
    }

    @Test
    fun itemsAddedWhileOneRunsWaitBehindItUnderCleanNames() {
        val a = main()
        request(a, item("a.mp4", "/slow"))
        runService()
        a.addToQueue(item("b.mp4", "/b"))
        // queueDownload drops * and ! from the name, so "c*!.mp4" is queued as "c.mp4".
        a.queueDownload(item("c*!.mp4", "/b"))
        assertEquals("a.mp4", a.currentDownload.name)
        assertEquals(listOf("b.mp4", "c.mp4"), a.downloadQueue.map { it.name })
        latch.countDown()
        idleUntil { a.currentDownload.name == "b.mp4" }
    }

    @Test
    fun keptQueueSkipsCanceledHeadIsRestoredAndRemoved() {
        val a = main()
        // The canceled item stays queued while d is started at once, so only c remains in
        // downloadQueue.
        a.addToQueue(item("c.mp4", "/a", canceled = true))
        a.addToQueue(item("d.mp4", "/b"))
        assertEquals("d.mp4", startedItem().name)
        assertEquals(listOf("c.mp4"), a.downloadQueue.map { it.name })

        val b = main()
        // A second activity restores both items, the started d included, in the order they were
        // added.
        assertEquals(listOf("c.mp4", "d.mp4"), b.downloadQueue.map { it.name })
        val alarms = shadowOf(b.getSystemService(AlarmManager::class.java)).scheduledAlarms.size
        b.showDownloadQueue()
        shadowOf(getMainLooper()).idle()
        val rows = b.downloadQueueFragment.requireView().findViewById<ViewGroup>(R.id.linear_layout_download_queue)!!
        rows.getChildAt(0).findViewById<View>(R.id.text_view_queue_item_remove)!!.performClick()
        assertEquals(listOf("d.mp4"), b.downloadQueue.map { it.name })
        assertEquals(1, rows.childCount)
        assertNull((App.databaseHolder.database.downloadDao() as DownloadDao_Impl).getByTitle("c.mp4"))
        // Removing c from the queue also cancels exactly one of the scheduled alarms.
        assertEquals(alarms - 1, shadowOf(b.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun tooLittleSpaceStopsWithAMessage() {
        val a = main()
        request(a, item("big.mp4", "/big"))
        val service = runService()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.download_no_free_space), ShadowToast.getTextOfLatestToast())
        // The service stops itself after the no-space message, and no partial file is left.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertFalse(File(App.appDir(), "big.mp4").exists())
        assertNull(a.currentDownload)
    }

    @Test
    fun collapsedPlayerPausesResumesAndCloses() {
        val a = main()
        request(a, item("slow.mp4", "/slow"))
        val service = runService()
        shadowOf(getMainLooper()).idle()
        a.showDownloadQueue()
        shadowOf(getMainLooper()).idle()
        // The open queue shows progress; pressing back then brings up the collapsed player bar.
        assertEquals(View.VISIBLE, a.downloadQueueFragment.progressContainer.visibility)
        a.onBackPressed()
        shadowOf(getMainLooper()).idle()
        val bar = a.collapsedPlayerLayout
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("slow.mp4", a.playerItemName.text.toString())

        a.pauseButton.performClick()
        // Pause sends the stop_download broadcast; once the service is destroyed, the item sits at
        // the queue head marked canceled.
        assertTrue(shadowOf(getApplication()).broadcastIntents.any { it.action == "intent_filter_broadcast_stop_download" })
        shadowOf(getMainLooper()).idle()
        service.destroy() // what stopService does on a device
        assertTrue(a.downloadQueue[0].isCanceled)

        a.resumeButton.performClick()
        shadowOf(getMainLooper()).idle()
        // Resume starts the same item again and empties the queue.
        assertEquals("slow.mp4", startedItem().name)
        assertTrue(a.downloadQueue.isEmpty())

        a.closeButton.performClick()
        assertEquals(View.GONE, bar.visibility)
        assertFalse(App.isCollapsedPlayerShown)
    }
}
