package base.app.core.utils

import android.os.Handler
import android.os.Looper
import base.app.core.fragments.FileManagerFragment
import com.galvivik.netNew.App
import core.app.base.fragment.files.BaseFileFragment
import core.app.base.model.ListItem
import java.io.File

/** Lists the app's documents, or a folder for the file manager. */
class FolderLoader() {

    interface Callback {
        fun showFileManager(fragment: FileManagerFragment)
    }

    /** Lists path (relative to external storage) off the main thread; only openFolder passes a title to show. */
    constructor(path: String, callback: Callback, direct: Boolean, withTitle: Boolean, finishedFiles: Boolean, title: String?) : this() {
        Thread {
            val fragment = FileManagerFragment.newInstance(path, if (withTitle) title else null)
            fragment.items = list(fragment.folder)
            Handler(Looper.getMainLooper()).post { callback.showFileManager(fragment) }
        }.start()
    }

    /** The documents of the app folder, newest first. */
    fun load(fragment: BaseFileFragment) {
        fragment.onFilesLoaded(MediaScanner().list(App.appDir(), DOCUMENTS).filter { !it.isDirectory }
            .sortedByDescending { it.modifiedDate }.map { ListItem("", it) })
    }

    companion object {
        val DOCUMENTS = setOf("pdf", "txt", "rtf", "csv", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
            "odt", "ods", "odp", "zip", "rar", "7z")

        fun list(dir: File) = MediaScanner().list(dir, null).map { ListItem("", it) }
    }
}
