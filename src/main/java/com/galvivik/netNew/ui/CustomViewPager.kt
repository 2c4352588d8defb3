/*
 * A ViewPager whose two touch methods both call isBlocked first. isBlocked records where a gesture
 * went down and, while left swipes are disabled, swallows every move to the right of that point.
 * When the finger lifts on the last page after a leftward drag longer than the touch slop, the
 * pager handles the touch and then calls the swipe listener.
 */
package com.galvivik.netNew.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.viewpager.widget.ViewPager

/** ViewPager that can block backward drags and reports a forward swipe on its last page. */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface SwipeListener {
        fun onSwipeAtEnd()
    }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var disableLeftSwipe = false
    private var listener: SwipeListener? = null
    private var downX = 0f

    fun setDisableLeftSwipe(disable: Boolean) {
        disableLeftSwipe = disable
    }

    fun setListener(listener: SwipeListener?) {
        this.listener = listener
    }

    /**
     * Blocked moves are not intercepted, so child views still receive them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        !isBlocked(ev) && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isBlocked(ev)) return true
        // Checked before super, which may change currentItem on release. Example: down at 500, up
        // at 380, slop 24: the drag of 120 exceeds the slop, so the listener fires.
        val swipeAtEnd = ev.actionMasked == MotionEvent.ACTION_UP &&
                currentItem == (adapter?.count ?: 0) - 1 && downX - ev.x > touchSlop
        val handled = super.onTouchEvent(ev)
        if (swipeAtEnd) listener?.onSwipeAtEnd()
        return handled
    }

    // A drag to the right of where the finger went down moves backward.
    private fun isBlocked(ev: MotionEvent): Boolean {
        // Each ACTION_DOWN resets the start point, so every gesture is measured from its own
        // touch.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downX = ev.x
        return disableLeftSwipe && ev.actionMasked == MotionEvent.ACTION_MOVE && ev.x > downX
    }
}
