/*
 * Robolectric test of ImagesFragment. It writes five one-byte images with set modification times
 * into the app folder and adds the fragment to a bare activity. It then checks grouping and row
 * padding under two sort settings, opening a file, and the empty state. Last, it checks that
 * detaching the fragment removes the imagesChanged observer.
 */
package app.images.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import core.app.base.prefs.PrefKey
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ImagesFragmentTest {

    /**
     * Idles the main looper up to 100 times, 20 ms apart, until check passes; after about two
     * seconds without success the test fails.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    @Test
    fun imagesGroupedByDayOrTypeOpenAndEmptyState() {
        val dir = App.appDir().apply { mkdirs() }
        // Calendar months start at 0, so 2 is March, and the header below reads 02, Mar 2024.
        val day = GregorianCalendar(2024, 2, 2, 12, 0).timeInMillis
        // Offsets are milliseconds from that noon: a.jpg is the newest, and e.png lies one day
        // earlier.
        mapOf("a.jpg" to 3000, "b.png" to 2000, "c.jpg" to 1000, "d.jpg" to 0, "e.png" to -86400000)
            .forEach { (name, age) -> File(dir, name).apply { writeBytes(byteArrayOf(1)) }.setLastModified(day + age) }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = ImagesFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        fun names() = fragment.adapter.items.map { it?.item?.name }
        // Header positions are the ones spanning all 3 grid columns.
        fun headers() = (0 until fragment.adapter.itemCount).filter { (recycler.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(it) == 3 }

        // Default sort: newest first, grouped by day; the older day starts a fresh row.
        waitFor { recycler.findViewHolderForAdapterPosition(1) != null }
        // In the day group the header is at 0 and a, b and c fill the first row. d.jpg starts the
        // second row and two null cells pad it, so the older day's header lands at adapter
        // position 7.
        assertEquals(listOf("a.jpg", "b.png", "c.jpg", "d.jpg", null, null, "e.png"), names())
        assertEquals(listOf(0, 7), headers())
        assertEquals("02, Mar 2024", (recycler.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertTrue(open.data.toString().endsWith("/a.jpg"))

        // A sort type that groups by type: JPG then PNG, newest first within a type.
        App.preferences.sharedPreferences.edit().putInt(PrefKey.SORT_TYPE.key, 2).commit()
        App.imagesChanged.postValue(Unit)
        waitFor { names().size == 5 }
        // Three JPGs fill one row exactly, so no padding appears and the PNG header sits at
        // position 4.
        assertEquals(listOf("a.jpg", "c.jpg", "d.jpg", "b.png", "e.png"), names())
        assertEquals(listOf(0, 4), headers())

        dir.listFiles()!!.forEach { it.delete() }
        App.imagesChanged.postValue(Unit)
        waitFor { names().isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyState).visibility)
        assertEquals(View.GONE, recycler.visibility)

        // A view destroyed while the fragment lives leaves no observer behind.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        assertFalse(App.imagesChanged.hasObservers())
    }
}
