/*
 * Robolectric test of the finished-downloads screen. Files of three kinds and a subfolder are
 * written to the app folder, and the finished tab is selected. The videos tab is checked for
 * listing, opening, long-press selection with delete, leaving selection, entering a folder and
 * going back up. Then the audio and image pages and openDirectory are checked.
 */
package base.app.core.fragments.downloads

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.app.core.fragments.media.MediaFragment
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadsFragmentTest {

    /**
     * Maps the laid-out rows by their text. Only children currently attached to the RecyclerView
     * appear, and folders carry a trailing slash.
     */
    private fun rows(tab: MediaFragment): Map<String, View> {
        shadowOf(Looper.getMainLooper()).idle()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { (it as TextView).text.toString() }
    }

    private fun finishedTab(activity: MainActivity): DownloadsFragment {
        shadowOf(Looper.getMainLooper()).idle()
        // The current fragment in the main container, expected to be the downloads screen.
        return activity.supportFragmentManager.findFragmentById(R.id.frame_layout_fragment_container) as DownloadsFragment
    }

    @Test
    fun filesByKindOpenSelectDeleteAndFolders() {
        val dir = App.appDir()
        File(dir, "sub").mkdirs()
        listOf("v1.mp4", "v2.mp4", "s.mp3", "p.jpg", "sub/inner.mp4").forEach { File(dir, it).writeBytes(byteArrayOf(1)) }
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Request code 2, with both permissions granted.
        activity.onRequestPermissionsResult(2, perms, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        activity.hideGuideBackground()
        activity.bottomNavigation.selectedItemId = R.id.action_finished
        val downloads = finishedTab(activity)
        val videos = downloads.adapter.videosFragment!!
        // The videos tab lists the folder first and only the mp4 files; s.mp3 and p.jpg are left
        // out.
        assertEquals(listOf("sub/", "v1.mp4", "v2.mp4"), rows(videos).keys.toList())

        rows(videos)["v1.mp4"]!!.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().endsWith("/v1.mp4"))

        // Long press selects; the bar deletes; back leaves selection mode.
        rows(videos)["v1.mp4"]!!.performLongClick()
        assertTrue(downloads.isSelectionMode)
        activity.findViewById<View>(R.id.selection_delete).performClick()
        // Deleting removes the file from disk and ends selection mode.
        assertFalse(File(dir, "v1.mp4").exists() || downloads.isSelectionMode)
        rows(videos)["v2.mp4"]!!.performLongClick()
        activity.onBackPressed()
        assertFalse(downloads.isSelectionMode)
        // Back ends selection mode and clears the selected set.
        assertTrue(videos.selected.isEmpty())
        assertEquals(listOf("sub/", "v2.mp4"), rows(videos).keys.toList())

        // A folder opens in place; back goes up.
        rows(videos)["sub/"]!!.performClick()
        assertEquals(setOf("inner.mp4"), rows(videos).keys)
        // Inside a folder the screen is no longer at root until back goes up.
        assertFalse(downloads.isAtRoot)
        activity.onBackPressed()
        assertEquals(listOf("sub/", "v2.mp4"), rows(videos).keys.toList())
        assertTrue(downloads.isAtRoot)

        // Page 1 holds audio and page 2 holds images; the looper is idled before the images page's
        // listener is read.
        downloads.pager.currentItem = 1
        assertTrue("s.mp3" in rows(downloads.adapter.audiosFragment!!))
        downloads.pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(downloads, downloads.adapter.imagesFragment!!.listener)

        // A folder stored by openDirectory opens in the videos tab.
        activity.openDirectory(File(dir, "sub").path, "sub")
        assertEquals(setOf("inner.mp4"), rows(finishedTab(activity).adapter.videosFragment!!).keys)
    }
}
