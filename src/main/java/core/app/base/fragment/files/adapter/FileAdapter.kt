/*
 * Binds each ListItem's DownloadMode to a row inflated from item_media, whose root view must be a
 * TextView. Folders get a trailing slash, so a folder named sub shows as "sub/". Taps and long
 * presses go to listener, and while no listener is set they do nothing.
 */
package core.app.base.fragment.files.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.netNew.R
import core.app.base.fragment.files.BaseFileFragment
import core.app.base.model.ListItem

/** File rows: a tap opens a file or enters a folder; a long press goes to the listener. */
class FileAdapter(private val context: Context, multiSelect: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: BaseFileFragment? = null
    var items: List<ListItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_media, parent, false)) {}

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every item must carry a non-null DownloadMode; a ListItem with only a header throws
        // here.
        val mode = items[position].item!!
        (holder.itemView as TextView).text = if (mode.isDirectory) mode.name + "/" else mode.name
        holder.itemView.setOnClickListener {
            if (mode.isDirectory) listener?.onItemClicked(mode) else listener?.onPathSelected(mode.path, mode.name)
        }
        // Returning true consumes the long press, so no click follows it.
        holder.itemView.setOnLongClickListener { listener?.onItemLongClicked(mode); true }
    }
}
