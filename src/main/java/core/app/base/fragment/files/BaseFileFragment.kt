/*
 * Callback base that FileAdapter drives: folder taps reach onItemClicked, file taps reach
 * onPathSelected, and long presses reach onItemLongClicked. The default onPathSelected passes the
 * path to launchFile with the host activity, and does nothing once the fragment is detached and
 * activity is null. The guide overlay's click runs onGuideAction before onGuideReset. Subclasses
 * override the open hooks and must implement the three abstract ones.
 */
package core.app.base.fragment.files

import android.os.Bundle
import android.view.View
import com.galvivik.netNew.fragment.BaseFragment
import com.galvivik.netNew.R
import core.app.base.fragment.files.adapter.FileAdapter
import core.app.base.model.DownloadMode
import core.app.base.model.ListItem

/** Base of the file lists; a tap on the guide overlay dismisses it. */
abstract class BaseFileFragment : BaseFragment() {
    lateinit var adapter: FileAdapter

    open fun onExtensionSelected(extension: String, filePath: String) {}

    open fun isMultiSelect() = false

    open fun onFileNameChanged(fileName: String) {}

    open fun onGuideAction() {}

    open fun onGuideReset() {}

    abstract fun onItemClicked(fileManagerItem: DownloadMode)

    abstract fun onItemLongClicked(fileManagerItem: DownloadMode)

    abstract fun onFilesLoaded(files: List<ListItem>)

    open fun onPathSelected(path: String, name: String) {
        activity?.let { launchFile(path, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.guideBg)?.setOnClickListener {
            onGuideAction()
            onGuideReset()
        }
    }
}
