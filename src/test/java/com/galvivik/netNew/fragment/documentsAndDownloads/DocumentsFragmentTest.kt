/*
 * Runs DocumentsFragment inside a bare FragmentActivity. It follows the fragment from an empty app
 * folder to a listed one and then through the first-run guide, whose overlay turns off scrolling.
 * It ends by opening a file and detaching. Files are written into App.appDir() and the fragment is
 * told through App.filesUpdated. waitFor retries its condition up to 100 times, with a main-looper
 * idle and a 20 ms sleep between tries, then fails with "timed out".
 */
package com.galvivik.netNew.fragment.documentsAndDownloads

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DocumentsFragmentTest {
    @Test
    fun documentsListedOpenedEmptyStateAndOverlayFreezesList() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = DocumentsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // Gives one visibility flag per id, in the order the ids are passed.
        fun shown(vararg ids: Int) = ids.map { activity.findViewById<View>(it).visibility == View.VISIBLE }
        fun waitFor(check: () -> Boolean) {
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idle()
                if (check()) return
                Thread.sleep(20)
            }
            throw AssertionError("timed out")
        }

        waitFor { !shown(R.id.loading)[0] }
        assertEquals(listOf(true, false), shown(R.id.emptyState, R.id.recycler))

        val dir = App.appDir().apply { mkdirs() }
        // The PDF gets the bytes of the bundled asset of the same name and an old modification
        // time. clip.mp4 is written too but must not appear, so only the two documents are listed.
        File(dir, "Welcome to VDP.pdf").apply { writeBytes(activity.assets.open(name).readBytes()) }.setLastModified(1_000_000L)
        File(dir, "notes.docx").writeBytes(byteArrayOf(1))
        File(dir, "clip.mp4").writeBytes(byteArrayOf(2))
        App.filesUpdated.postValue(Unit)
        waitFor { fragment.adapter.items.size == 2 && recycler.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("notes.docx", "Welcome to VDP.pdf"), fragment.adapter.items.map { it.item!!.name })
        // tab_doc_files holds how many documents the list shows, 2 here.
        assertEquals(2, activity.getSharedPreferences("shared_prefs_events", 0).getInt("tab_doc_files", 0))

        // First launch: the floating guide, and the overlay that freezes the list until tapped.
        assertEquals(listOf(false, true, true, false), shown(R.id.emptyState, R.id.guide, R.id.guideBg) + recycler.layoutManager!!.canScrollVertically())
        activity.findViewById<View>(R.id.guideBg).performClick()
        activity.findViewById<View>(R.id.closeGuide).performClick()
        // After the overlay tap and the close, the guide and overlay are hidden, the list scrolls
        // again and isGuideBgEnabled() is false.
        assertEquals(listOf(false, false, true, false), shown(R.id.guide, R.id.guideBg) + recycler.layoutManager!!.canScrollVertically() + App.preferences.isGuideBgEnabled())

        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("Welcome to VDP.pdf", shadowOf(activity).nextStartedActivity.data!!.lastPathSegment)
        // One guide dismissal and one file open are counted.
        assertEquals(listOf(1, 1), listOf(App.preferences.getGuideDismissCount(), App.preferences.sharedPreferences.getInt("file_open_count", 0)))

        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // Detaching must remove the fragment's observer from App.filesUpdated.
        assertEquals(false, App.filesUpdated.hasObservers())
    }
}
