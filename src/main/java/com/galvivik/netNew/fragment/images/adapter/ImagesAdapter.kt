/*
 * Shows images in a grid with header rows. Setting items rebuilds rows, a flat list that inserts a
 * header string before each item whose header differs from the last one seen. Item count, view
 * types and binding all index rows, not items. Each cell gets columnWidth as its height and
 * decodes its bitmap during binding, subsampled toward the cell size.
 */
package com.galvivik.netNew.fragment.images.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.app.core.utils.Analytics
import com.galvivik.netNew.R
import core.app.base.model.ListItem
import java.io.File

/** The images grid: a header row where the items' header changes, a square cell per image, null = empty cell. */
class ImagesAdapter(private val context: Context, analytics: Analytics, private val columnWidth: Int,
                    private val listener: ItemActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemActionListener {
        fun openFile(extension: String, fileName: String)
    }

    /** A String is a header row. */
    private var rows: List<Any?> = emptyList()

    /**
     * Changing items does not notify the adapter; the caller must do that after setting it.
     */
    var items: List<ListItem?> = emptyList()
        set(value) {
            field = value
            // Empty headers never start a header row. Null items neither start one nor reset the
            // last header. Example: items A1, A2, B1, null, B2 give rows "A", A1, A2, "B", B1,
            // null, B2.
            var header = ""
            rows = value.flatMap { item ->
                if (item != null && item.header.isNotEmpty() && item.header != header) {
                    header = item.header
                    listOf(header, item)
                } else listOf(item)
            }
        }

    override fun getItemCount() = rows.size

    /**
     * Rows are either a String or a ListItem or null; the last two both become cells.
     */
    override fun getItemViewType(position: Int) = if (rows[position] is String) HEADER else CELL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(if (viewType == HEADER) R.layout.item_image_header else R.layout.item_image, parent, false)
        // Only cells get a fixed height; header rows keep the height from their layout.
        if (viewType == CELL) view.layoutParams.height = columnWidth
        // A plain holder is enough, since binding reads itemView directly.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is String) {
            (holder.itemView as TextView).text = row
            return
        }
        val image = holder.itemView as ImageView
        val mode = (row as ListItem?)?.item
        // A null row sets a null bitmap, which clears the image a recycled view was showing.
        image.setImageBitmap(mode?.let {
            // The first decode only fills outWidth and outHeight and returns no bitmap. The file
            // is opened again for the second decode because the first one used up its stream.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val decode = { File(it.path).inputStream().use { s -> BitmapFactory.decodeStream(s, null, options) } }
            decode()
            // Shorter side divided by the column width, at least 1. Example: a 4000x3000 photo in
            // a 300 px column gives 10, which BitmapFactory rounds down to 8. An unreadable file
            // leaves the sizes at -1, so the value becomes 1.
            options.inSampleSize = maxOf(1, minOf(options.outWidth, options.outHeight) / maxOf(1, columnWidth))
            options.inJustDecodeBounds = false
            decode()
        })
        // A null row gets no listener, so a recycled view stops opening the file it showed before.
        image.setOnClickListener(mode?.let { View.OnClickListener { _ -> listener.openFile(it.extension, it.path) } })
    }

    companion object {
        const val HEADER = 0
        const val CELL = 1
    }
}
