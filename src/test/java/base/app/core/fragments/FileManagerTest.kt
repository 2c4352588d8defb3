/*
 * Robolectric test of the file manager in MainActivity. It puts a subfolder and two files in the
 * app folder and opens the manager through the finished-files badge. Through the long-press menu
 * and the paste bar, it copies one file and moves another into the subfolder. It then checks that
 * cancel and close leave both folders unchanged.
 */
package base.app.core.fragments

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own started activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Assumes the file manager is the last fragment added to the activity.
     */
    private fun top() = activity.supportFragmentManager.fragments.last() as FileManagerFragment
    /**
     * Names as listed by the first child FolderFragment, in adapter order.
     */
    private fun names() = (top().childFragmentManager.fragments[0] as FolderFragment).adapter.items.map { it.item!!.name }
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Waits until the row holding that name has a bound view holder. indexOf gives -1 until the
     * name is listed, and no holder exists at -1.
     */
    private fun row(name: String): View {
        val recycler = top().requireView().findViewById<RecyclerView>(R.id.recycler)
        waitFor { recycler.findViewHolderForAdapterPosition(names().indexOf(name)) != null }
        return recycler.findViewHolderForAdapterPosition(names().indexOf(name))!!.itemView
    }

    /** Long press on the file, pick copy (0) or move (1), enter sub, press the bar's button. */
    private fun toSub(file: String, choice: Int, button: Int) {
        row(file).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
        row("sub").performClick()
        waitFor { top().path == "VideoDownloaderPro/sub" && top().view != null }
        activity.findViewById<View>(button).performClick()
    }

    /**
     * Grants the storage permission, then delivers the result for request code 2 with 0, the value
     * of PERMISSION_GRANTED.
     */
    private fun grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
    }

    @Test
    fun finishedFilesOpenAppFolderFileCopiedAndMovedIntoSubfolderCancelChangesNothing() {
        val dir = App.appDir()
        val sub = File(dir, "sub").apply { mkdirs() }
        File(dir, "a.mp4").writeBytes(byteArrayOf(1, 2, 3))
        File(dir, "b.txt").writeBytes(byteArrayOf(4, 5))
        grant()
        activity.incrementFinishedBadge()
        grant()
        waitFor { activity.supportFragmentManager.fragments.last() is FileManagerFragment && names().isNotEmpty() }
        // The folder is listed before the files, and the PDF shows up although the test does not
        // create it.
        assertEquals(listOf("sub", "a.mp4", "b.txt", "Welcome to VDP.pdf"), names())
        // Opening the manager resets the finished badge, stored under this key, to 0.
        assertEquals(0, activity.eventPrefs.getInt("shared_prefs_finished_files_badges", -1))
        row("b.txt").performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        toSub("a.mp4", 0, R.id.text_view_paste)
        assertEquals("VideoDownloaderPro/sub", activity.eventPrefs.getString("shared_prefs_current_path", null))
        waitFor { names() == listOf("a.mp4") }
        assertArrayEquals(byteArrayOf(1, 2, 3), File(sub, "a.mp4").readBytes())
        // Copy leaves the source in place and hides the paste bar.
        assertEquals(listOf(true, false), listOf(File(dir, "a.mp4").exists(), shown(R.id.constraint_layout_paste)))

        activity.onBackPressed()
        // Choice 1 is move, and its bar is pressed through text_view_copy.
        toSub("b.txt", 1, R.id.text_view_copy)
        assertEquals("Move b.txt", activity.findViewById<TextView>(R.id.text_view_current_mode).text)
        waitFor { names() == listOf("a.mp4", "b.txt") }
        assertArrayEquals(byteArrayOf(4, 5), File(sub, "b.txt").readBytes())
        // Move deletes the source and hides its bar.
        assertEquals(listOf(false, false), listOf(File(dir, "b.txt").exists(), shown(R.id.constraint_layout_copy)))

        // Cancel and close leave copy mode with nothing changed.
        activity.onBackPressed()
        toSub("Welcome to VDP.pdf", 0, R.id.text_view_cancel_paste)
        activity.onBackPressed()
        toSub("a.mp4", 1, R.id.image_view_close_copy_mode)
        // Gives any pending work time to finish before the bars are checked.
        Thread.sleep(100)
        assertEquals(listOf(false, false), listOf(shown(R.id.constraint_layout_copy), shown(R.id.constraint_layout_paste)))
        // sub holds only the copied a.mp4 and the moved b.txt, and the root kept a.mp4 but lost
        // b.txt.
        assertEquals(setOf("a.mp4", "b.txt"), sub.list()!!.toSet())
        assertEquals(setOf("a.mp4", "sub", "Welcome to VDP.pdf"), dir.list()!!.toSet())
    }
}
