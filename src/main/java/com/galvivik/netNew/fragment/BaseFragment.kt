package com.galvivik.netNew.fragment

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.app.core.listeners.AnalyticsListener
import com.galvivik.netNew.R
import core.app.base.model.DownloadMode
import java.io.File
import java.util.Locale

/** Base of the tabs of the finished tab: analytics, opening files, selection. */
abstract class BaseFragment : Fragment() {

    /** Paths of the selected files. */
    val selected = LinkedHashSet<String>()

    fun logEvent(category: String, value: String, event: String) {
        (activity as? AnalyticsListener)?.logEvent(category, value, event, category, event, value, null, "0")
    }

    /** Opens the file at the path fileName with an app for its type. */
    fun launchFile(fileName: String, activity: Activity) {
        val file = File(fileName)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: "*/*"
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun getFileType(mode: DownloadMode) = mode.extension.uppercase(Locale.ROOT)

    open fun hideGuide() = false

    open fun clearViewCache() {}

    fun exitSelectionMode() {
        selected.clear()
        view?.findViewById<RecyclerView>(R.id.recycler)?.adapter?.notifyDataSetChanged()
    }
}
