/*
 * Gives each grid cell left, right and bottom offsets, splitting the horizontal spacing across
 * spans so gaps and edges come out equal; cells get no top offset.
 */
package com.galvivik.netNew.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Equal gaps of spacingPx between the columns of a grid and at its edges. */
class GridSpacingDecoration(private val spanCount: Int, private val spacingPx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The cast needs a GridLayoutManager; any other layout manager makes it throw.
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        val first = params.spanIndex
        val last = first + params.spanSize - 1
        // Example: spanCount 3, spacing 12. Column 0 gets 12 left and 4 right, column 1 gets 8 and
        // 8, column 2 gets 4 and 12, so each gap and edge is 12.
        outRect.left = spacingPx - first * spacingPx / spanCount
        outRect.right = (last + 1) * spacingPx / spanCount
        outRect.bottom = spacingPx
    }
}
