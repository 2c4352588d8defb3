/*
 * Lists its parent FileManagerFragment's folder and starts copy or move of a file. The listing
 * comes from the parent's items or from FolderLoader on a worker thread, and it reloads whenever
 * App.filesUpdated fires. A long press stores the source file with the activity and sets the copy
 * mode flag. Later, each folder made visible claims the target while that flag is set, and
 * pasteFiles writes the file there off the main thread and then posts both change notices.
 */
package base.app.core.fragments

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.app.core.data.FileItem
import base.app.core.listeners.CopyModeListener
import base.app.core.listeners.CopyMoveController
import base.app.core.listeners.CopyMoveHandler
import base.app.core.listeners.NavigationListener
import base.app.core.utils.FolderLoader
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import core.app.base.fragment.files.BaseFileFragment
import core.app.base.fragment.files.adapter.FileAdapter
import core.app.base.model.DownloadMode
import core.app.base.model.ListItem
import java.io.File
import java.io.IOException

/** The listing of its FileManagerFragment's folder; while copy mode is on, the folder shown is the target. */
class FolderFragment : BaseFileFragment(), CopyMoveController, CopyMoveHandler {
    /**
     * The cast requires this fragment to be hosted by a FileManagerFragment.
     */
    private val folder: File get() = (parentFragment as FileManagerFragment).folder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_media, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = FileAdapter(requireContext(), false)
        adapter.listener = this
        (view as RecyclerView).adapter = adapter
        (parentFragment as FileManagerFragment).items?.let { onFilesLoaded(it) } ?: load()
        // Any copy, move or download elsewhere that posts filesUpdated triggers a fresh read of
        // this folder.
        App.filesUpdated.observe(viewLifecycleOwner) { load() }
    }

    private fun load() {
        // The folder is read on the main thread before the worker starts, since the parent may be
        // gone by the time the thread runs.
        val dir = folder
        Thread { onFilesLoaded(FolderLoader.list(dir)) }.start()
    }

    override fun onFilesLoaded(files: List<ListItem>) {
        // Results arrive from a worker thread. They are applied on the UI thread, and only while
        // the view exists, since it may have been destroyed meanwhile.
        activity?.runOnUiThread {
            if (view != null) {
                adapter.items = files
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClicked(fileManagerItem: DownloadMode) {
        (activity as NavigationListener).openPath(File(fileManagerItem.path).relativeTo(Environment.getExternalStorageDirectory()).path)
    }

    override fun onItemLongClicked(fileManagerItem: DownloadMode) {
        // Only files can be copied or moved; long presses on folders do nothing.
        if (fileManagerItem.isDirectory) return
        AlertDialog.Builder(requireContext()).setTitle(fileManagerItem.name)
            .setItems(arrayOf(getString(R.string.files_copy), getString(R.string.files_move))) { _, which ->
                prefs().edit().putBoolean("shared_prefs_current_mode_copy_move", true).apply()
                val listener = activity as CopyModeListener
                listener.setCopySource(folder.path, FileItem(fileManagerItem.path, fileManagerItem.name))
                // The second choice in the dialog, which is index 1, selects move.
                listener.enterCopyMode(which == 1, fileManagerItem, this)
            }.show()
    }

    /**
     * While copy mode is on, tells the activity that this folder is now the paste target.
     */
    fun claimTarget() {
        if (prefs().getBoolean("shared_prefs_current_mode_copy_move", false)) {
            (activity as CopyModeListener).setCopyTarget(this, folder.path)
        }
    }

    // The bars are gone: show the folder as it is now.
    override fun exitCopyMode() = load()

    /** Copies or moves the file into the folder at path, unless a file of that name is there. */
    override fun pasteFiles(moveMode: Boolean, mode: DownloadMode, path: String, fileItem: FileItem, fragment: Fragment?) {
        val source = File(fileItem.path)
        val target = File(path, fileItem.name)
        // When a file of the same name is already there, nothing is written and no change notice
        // is posted.
        if (target.exists()) return
        Thread {
            try {
                if (!moveMode) {
                    source.copyTo(target)
                } else if (!source.renameTo(target)) {
                    source.copyTo(target)
                    source.delete()
                }
            } catch (e: IOException) {
                // On an I/O failure, any partly written copy at the target is removed.
                target.delete()
            }
            // Both notices are posted after every attempt that reaches the worker, including
            // failed ones, so the open lists reload.
            App.filesUpdated.postValue(Unit)
            App.imagesChanged.postValue(Unit)
        }.start()
    }

    private fun prefs() = requireContext().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
}
