/*
 * Tests the first-run onboarding screen reached through the package's launch intent. It pages
 * through the five pages by button, by touch drags or by the close button, and checks the
 * ONBOARDING_IS_SHOWN flag that sends a later launch straight to MainActivity. launch() asserts
 * that the launcher intent targets OnboardingActivity before building it. shown() reads the flag,
 * and assertMainStarted() checks that MainActivity was started and that the onboarding is
 * finishing.
 */
package com.galvivik.netNew.activity.onboarding

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_MOVE
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import com.galvivik.netNew.ui.CustomViewPager
import com.rd.PageIndicatorView
import core.app.base.prefs.PrefKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private fun launch(): OnboardingActivity {
        val app = RuntimeEnvironment.getApplication()
        // The same launcher intent is passed to the activity, so it starts as it would from the
        // home screen.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
    }

    private fun shown() = App.preferences.sharedPreferences.getBoolean(PrefKey.ONBOARDING_IS_SHOWN.key, false)

    private fun assertMainStarted(activity: OnboardingActivity) {
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    private fun drag(pager: View, fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        val y = pager.height / 2f
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0))
        // Five evenly spaced moves 20 ms apart give the pager a drag with speed; from 80 to 20 px
        // they land at 68, 56, 44, 32 and 20. Idling afterwards lets the settle scroll and page
        // callbacks run.
        for (i in 1..5) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapsThroughThePagesWithTheIndicatorFollowingThenOpensMain() {
        val activity = launch()
        val pager = activity.findViewById<CustomViewPager>(R.id.onboardingPager)
        val indicator = activity.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        val swipeText = activity.findViewById<View>(R.id.swipeText)
        // The adapter has five pages, but the indicator counts only the four after page 0: on page
        // p it selects p - 1. On page 0 it stays hidden while the swipe text shows.
        assertEquals(5, pager.adapter!!.count)
        assertEquals(View.VISIBLE, swipeText.visibility)
        assertEquals(View.GONE, indicator.visibility)

        swipeText.performClick()
        for (page in 1..4) {
            assertEquals(page, pager.currentItem)
            assertEquals(View.GONE, swipeText.visibility)
            assertEquals(View.VISIBLE, indicator.visibility)
            assertEquals(4, indicator.count)
            assertEquals(page - 1, indicator.selection)
            assertFalse(shown())
            // Each click moves one page on; the click on the last page sets the flag and opens
            // main, and the flag must stay false until then.
            activity.findViewById<View>(R.id.swipe).performClick()
        }
        assertTrue(shown())
        assertMainStarted(activity)
    }

    @Test
    fun backwardSwipeIsBlockedOnPage0AndForwardSwipeOnLastPageOpensMain() {
        val activity = launch()
        val pager = activity.findViewById<CustomViewPager>(R.id.onboardingPager)
        val states = mutableListOf<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                states += state
            }
        })
        // Drags span 20% to 80% of the width; left to right on page 0 must not even enter a drag
        // state, while right to left reaches page 1.
        val (left, right) = pager.width * 0.2f to pager.width * 0.8f
        drag(pager, left, right)
        assertTrue(states.isEmpty())
        drag(pager, right, left)
        assertEquals(1, pager.currentItem)
        assertTrue(ViewPager.SCROLL_STATE_DRAGGING in states)

        // Jumps to the last page without animation; a forward drag there has no page to go to and
        // instead finishes onboarding.
        pager.setCurrentItem(4, false)
        assertFalse(shown())
        drag(pager, right, left)
        assertTrue(shown())
        assertMainStarted(activity)
    }

    @Test
    fun closeOpensMainAndALaterLaunchGoesStraightThere() {
        val first = launch()
        first.findViewById<View>(R.id.close).performClick()
        assertTrue(shown())
        assertMainStarted(first)

        // The flag set by the close button persists in preferences, so this launch hands over to
        // MainActivity at once.
        val later = launch()
        assertMainStarted(later)
    }
}
