/*
 * Lists the subfolders and files with the given extensions under a current folder inside the app
 * folder. The folder changes through open, which reloads the rows and tells DownloadsFragment
 * whether the tab is at its root. Back presses climb one level, and a shared files-updated signal
 * makes every visible tab reload. Long press starts a selection of files, which deleteSelected
 * removes.
 */
package base.app.core.fragments.media

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.app.core.fragments.downloads.DownloadsFragment
import base.app.core.utils.MediaScanner
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.fragment.BaseFragment
import core.app.base.model.DownloadMode
import java.io.File

/** Lists the folders and one kind of file of the app folder; folders open in place, long press selects. */
abstract class MediaFragment(private val extensions: Set<String>) : BaseFragment() {

    private val root = App.appDir()
    /**
     * The folder being shown; a "path" argument can move the start away from root.
     */
    var dir = root
    var files: List<DownloadMode> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("path")?.let { dir = File(it) }
        view.findViewById<RecyclerView>(R.id.recycler).adapter = Rows()
        // Only the current page is resumed; a stale value arrives before resume.
        App.backPressedLiveData.observe(viewLifecycleOwner) { if (isResumed && !atRoot()) open(dir.parentFile!!) }
        App.filesUpdated.observe(viewLifecycleOwner) { load() }
    }

    override fun onResume() {
        super.onResume()
        // Re-opening the same folder reloads its contents and refreshes the parent's root flag
        // when this page comes back to the front.
        open(dir)
    }

    fun atRoot() = dir == root

    fun open(folder: File) {
        dir = folder
        load()
        (parentFragment as? DownloadsFragment)?.updateRoot()
    }

    fun load() {
        // Does nothing before the view exists or after it is gone.
        val list = view?.findViewById<RecyclerView>(R.id.recycler) ?: return
        files = MediaScanner().list(dir, extensions)
        list.adapter?.notifyDataSetChanged()
    }

    fun deleteSelected() {
        if (selected.isEmpty()) return
        // Only files whose delete succeeds are reported to the activity, by name.
        selected.map { File(it) }.forEach { if (it.delete()) (activity as? DownloadsFragment.Callback)?.onFileDeleted(it.name) }
        exitSelectionMode()
        // Other tabs reload through this signal; the direct load refreshes this tab now, since
        // posted values arrive later.
        App.filesUpdated.postValue(Unit)
        load()
    }

    private fun toggle(mode: DownloadMode) {
        // Folders can't be selected.
        if (mode.isDirectory) return
        // remove returns false when the path wasn't selected, so the same call both adds and
        // removes.
        if (!selected.remove(mode.path)) selected.add(mode.path)
        view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
        (parentFragment as? DownloadsFragment)?.onSelectionChanged()
    }

    private inner class Rows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_media, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val mode = files[position]
            val row = holder.itemView as TextView
            row.text = if (mode.isDirectory) mode.name + "/" else mode.name
            row.setBackgroundColor(if (mode.path in selected) Color.LTGRAY else Color.TRANSPARENT)
            row.setOnClickListener {
                when {
                    // While anything is selected, a tap toggles instead of opening.
                    selected.isNotEmpty() -> toggle(mode)
                    mode.isDirectory -> open(File(mode.path))
                    else -> launchFile(mode.path, requireActivity())
                }
            }
            // Returning true consumes the long press so the tap handler doesn't also run.
            row.setOnLongClickListener { toggle(mode); true }
        }
    }
}
