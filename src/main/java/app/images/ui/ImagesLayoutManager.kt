package app.images.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.galvivik.netNew.fragment.images.adapter.ImagesAdapter

/** The images grid: header rows take the whole width, images one column each. */
class ImagesLayoutManager(context: Context, themeContext: Context, spanCount: Int, fragment: ImagesFragment) :
    GridLayoutManager(context, spanCount) {

    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (fragment.adapter.getItemViewType(position) == ImagesAdapter.HEADER) spanCount else 1
        }
    }
}
