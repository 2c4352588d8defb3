/*
 * One folder screen. It reads a path relative to external storage from its arguments and hosts a
 * FolderFragment that lists that folder. Each time it becomes the visible screen, on resume or
 * when a screen stacked above it is popped, it stores its path in "shared_prefs_current_path" and
 * lets its FolderFragment claim the copy target.
 */
package base.app.core.fragments

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galvivik.netNew.R
import core.app.base.model.ListItem
import java.io.File

/** A folder (path relative to external storage) and its FolderFragment; on top, it stores its path. */
class FileManagerFragment : Fragment(), FragmentManager.OnBackStackChangedListener {
    /**
     * Optional prefilled listing. When set, FolderFragment shows it instead of loading the folder.
     */
    var items: List<ListItem>? = null

    /**
     * Without a "path" argument the path is empty, so folder is external storage itself.
     */
    val path: String get() = arguments?.getString("path") ?: ""

    val folder: File get() = File(Environment.getExternalStorageDirectory(), path)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_file_manager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing title falls back to the folder's own name; for the empty path, that is the
        // storage root's name.
        view.findViewById<TextView>(R.id.file_manager_title)?.text = arguments?.getString("title") ?: folder.name
        // After a restore, the child manager already brings the old FolderFragment back, so a new
        // one is added only on a first creation.
        if (savedInstanceState == null) {
            // commitNow adds the child at once, so shown() can find it in onResume.
            childFragmentManager.beginTransaction().add(R.id.file_manager_container, FolderFragment()).commitNow()
        }
        // This registration is undone in onDestroyView, so a destroyed view gets no back-stack
        // callbacks.
        parentFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onDestroyView() {
        parentFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        shown()
    }

    // A folder opened above this one was closed.
    override fun onBackStackChanged() {
        // Runs only when this fragment is resumed and is the last fragment in the parent manager,
        // meaning the screen above it was just popped.
        if (isResumed && parentFragmentManager.fragments.lastOrNull() == this) shown()
    }

    /**
     * Storing the path and claiming the target together keep both pointing at the folder the user
     * sees.
     */
    private fun shown() {
        requireContext().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE).edit()
            .putString("shared_prefs_current_path", path).apply()
        (childFragmentManager.findFragmentById(R.id.file_manager_container) as? FolderFragment)?.claimTarget()
    }

    companion object {
        fun newInstance(path: String, title: String?) = FileManagerFragment().apply {
            arguments = Bundle().apply {
                putString("path", path)
                putString("title", title)
            }
        }
    }
}
