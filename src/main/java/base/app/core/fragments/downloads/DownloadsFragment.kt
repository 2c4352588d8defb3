/*
 * Shows finished downloads as pager tabs with a selection bar for deleting files. The pager
 * adapter builds the pages and keeps the videos and audios tabs. Those tabs call back into
 * updateRoot when their folder changes and into onSelectionChanged when a row toggles, and both
 * methods recompute state from the two tabs. The host activity is reached through listener
 * interfaces, and a folder path left in shared preferences opens once in the videos tab.
 */
package base.app.core.fragments.downloads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.images.ui.ImagesFragment
import base.app.core.fragments.downloads.adapter.DownloadsPagerAdapter
import base.app.core.fragments.media.MediaFragment
import base.app.core.listeners.AnalyticsListener
import base.app.core.listeners.BadgeListener
import base.app.core.listeners.GuideListener
import com.galvivik.netNew.R
import com.galvivik.netNew.fragment.documentsAndDownloads.DocumentsFragment
import com.google.android.material.tabs.TabLayout

/** The finished tab: the files by kind, and a selection bar that deletes. */
class DownloadsFragment : Fragment(), ImagesFragment.ImagesListener, DocumentsFragment.GuideCallback {

    /**
     * Implemented by the host activity; MediaFragment.deleteSelected reports each file it removed
     * through onFileDeleted.
     */
    interface Callback {
        fun onFileRenamed(name: String, folder: String)

        fun onFileDeleted(name: String)
    }

    inner class SelectionBar(private val bar: View) {
        fun hide() {
            bar.visibility = View.GONE
        }
    }

    /**
     * True while at least one row of the videos or audios tab is selected; onSelectionChanged
     * recomputes it.
     */
    @JvmField var isSelectionMode = false
    @JvmField var isAtRoot = true
    lateinit var selectionBar: SelectionBar
    lateinit var adapter: DownloadsPagerAdapter
    lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wires each child as it attaches, so pages the pager creates later still reach this
        // fragment.
        childFragmentManager.addFragmentOnAttachListener { _, child ->
            if (child is ImagesFragment) child.listener = this
            if (child is DocumentsFragment) child.callback = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_downloads, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The finished files are seen: their badge goes.
        (activity as? BadgeListener)?.clearFinishedBadge()
        // The folder MainActivity.openDirectory stored opens once.
        val prefs = view.context.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
        // The flag is read and cleared together, so the stored path reaches only this view; a
        // later view gets null and the videos tab starts at the app folder.
        val openPath = if (prefs.getBoolean("open_directory", false)) prefs.getString("open_directory_path", null) else null
        prefs.edit().putBoolean("open_directory", false).apply()

        adapter = DownloadsPagerAdapter(childFragmentManager, resources.getStringArray(R.array.downloads_tabs), openPath)
        pager = view.findViewById(R.id.downloads_pager)
        pager.adapter = adapter
        view.findViewById<TabLayout>(R.id.downloads_tabs).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateRoot()
        })
        selectionBar = SelectionBar(view.findViewById(R.id.selection_bar))
        view.findViewById<View>(R.id.selection_delete).setOnClickListener {
            mediaTabs().forEach { it.deleteSelected() }
            onSelectionChanged()
        }
    }

    private fun mediaTabs() = listOfNotNull<MediaFragment>(adapter.videosFragment, adapter.audiosFragment)

    fun updateRoot() {
        // The list index matches pager positions 0 and 1 of the adapter; on page 2 or 3, or before
        // the tab exists, getOrNull or the null tab yields true.
        isAtRoot = listOf<MediaFragment?>(adapter.videosFragment, adapter.audiosFragment).getOrNull(pager.currentItem)?.atRoot() ?: true
    }

    fun onSelectionChanged() {
        // Sums over both media tabs: two selected videos and one audio give 3, which shows the bar
        // reading 3, while 0 hides it.
        val count = mediaTabs().sumOf { it.selected.size }
        isSelectionMode = count > 0
        requireView().findViewById<View>(R.id.selection_bar).visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.selection_count).text = getString(R.string.selection_count, count)
    }

    fun resetState() {
        // Clears only the flag; the selection and the bar are left as they are.
        isSelectionMode = false
    }

    /**
     * The host activity must implement GuideListener; the hard cast fails otherwise.
     */
    override fun onGuideShown() = (activity as GuideListener).showGuideBackground()

    override fun onGuideHidden() = (activity as GuideListener).hideGuideBackground()

    override fun onGuideDismissed() = onGuideHidden()

    override fun onImagesEmpty() {
        (activity as? AnalyticsListener)?.logEvent("tab_images", "empty", "show", "tab_images", "show", "empty", null, "0")
    }
}
