/*
 * Runs a one-time onboarding pager and then hands off to MainActivity; a stored boolean flag sends
 * later launches straight there. Pages move forward when the swipe image or hint text is tapped,
 * or when the pager reports a swipe at the end on index 4, and the close button ends onboarding at
 * once. Page 0 shows the hint text and hides the indicator, while later pages show a four-dot
 * indicator. completeOnboarding is the single exit: it saves the flag, starts MainActivity and
 * finishes this activity.
 */
package com.galvivik.netNew.activity.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.galvivik.netNew.R.id.close
import com.galvivik.netNew.R.id.onboardingPager
import com.galvivik.netNew.R.id.pageIndicatorView
import com.galvivik.netNew.R.id.swipe
import com.galvivik.netNew.R.id.swipeText
import core.app.base.prefs.PrefKey
import core.app.base.ui.onboarding.adapter.OnboardingPagerAdapter
import com.rd.PageIndicatorView
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.activity.MainActivity
import com.galvivik.netNew.ui.CustomViewPager

class OnboardingActivity : AppCompatActivity() {
    companion object {
        fun advanceOnboarding(activity: OnboardingActivity) {
            val pager = activity.findViewById<CustomViewPager>(onboardingPager)
            // Index 4 is treated as the last page. From 0 to 3 the pager moves forward one page
            // with a smooth scroll, for example 3 to 4; at 4 onboarding completes instead.
            if (pager.currentItem < 4) {
                // Swaps the hint text for the indicator on the first advance from page 0, before
                // the page change is applied.
                activity.showPageIndicator()
                activity.findViewById<CustomViewPager>(onboardingPager).setCurrentItem(
                    activity.findViewById<CustomViewPager>(
                        onboardingPager
                    ).currentItem + 1, true
                )
            } else {
                activity.completeOnboarding()
            }
        }

        fun skipOnboarding(activity: OnboardingActivity) = activity.completeOnboarding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the flag is already set, no layout or listeners are set up. Returning finish(), which
        // yields Unit, ends onCreate early.
        if (App.preferences.sharedPreferences.getBoolean(PrefKey.ONBOARDING_IS_SHOWN.key, false)) {
            startActivity(Intent(this, MainActivity::class.java))
            return finish()
        }
        setContentView(R.layout.activity_onboarding)
        findViewById<CustomViewPager>(onboardingPager).apply {
            // Set for page 0 here; onPageSelected sets it again on every later page change.
            setDisableLeftSwipe(true)
            adapter = OnboardingPagerAdapter(
                this@OnboardingActivity
            )
        }
        findViewById<CustomViewPager>(onboardingPager).setListener(object :
            CustomViewPager.SwipeListener {
            // Acts only on index 4. The listener is cleared before completing, so a further
            // callback from the pager cannot run completeOnboarding a second time.
            override fun onSwipeAtEnd() {
                if (findViewById<CustomViewPager>(onboardingPager).currentItem == 4) {
                    findViewById<CustomViewPager>(onboardingPager).setListener(null)
                    completeOnboarding()
                }
            }
        })
        findViewById<CustomViewPager>(onboardingPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            // Page 0 restores the hint text and hides the indicator. Positions 1 to 4 map to dots
            // 0 to 3, so position 3 selects dot 2.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<CustomViewPager>(onboardingPager).setDisableLeftSwipe(true)
                    findViewById<TextView>(swipeText).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<PageIndicatorView>(pageIndicatorView).apply {
                        visibility = View.GONE
                    }
                } else {
                    findViewById<CustomViewPager>(onboardingPager).setDisableLeftSwipe(false)
                    showPageIndicator()
                    findViewById<PageIndicatorView>(pageIndicatorView).apply {
                        setCount(4)
                        setSelection(position - 1)
                    }
                }
            }
        })
        // The image and the hint text both advance (actions 0 and 1), and close skips (action 2).
        // Each listener holds a reference to this activity.
        findViewById<ImageView>(swipe).apply {
            setOnClickListener(OnboardingClickListener(0, this@OnboardingActivity))
        }
        findViewById<TextView>(swipeText).apply {
            setOnClickListener(OnboardingClickListener(1, this@OnboardingActivity))
        }
        findViewById<TextView>(close).apply {
            setOnClickListener(OnboardingClickListener(2, this@OnboardingActivity))
        }

    }

    /**
     * onCreate checks this same key on the next launch. apply() writes it asynchronously, and
     * MainActivity is started right after.
     */
    fun completeOnboarding() {
        App.preferences.sharedPreferences.edit().apply {
            putBoolean(PrefKey.ONBOARDING_IS_SHOWN.key, true)
            apply()
        }
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Acts only while the hint text is visible, so repeated calls do nothing until page 0 shows
     * the text again.
     */
    fun showPageIndicator() {
        findViewById<TextView>(swipeText).apply {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                this@OnboardingActivity.findViewById<PageIndicatorView>(pageIndicatorView).apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    // Actions 0 and 1 move to the next page, action 2 closes the onboarding
    class OnboardingClickListener(
        private val action: Int,
        private val activity: OnboardingActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> advanceOnboarding(activity)
                1 -> advanceOnboarding(activity)
                2 -> skipOnboarding(activity)
                else -> throw NullPointerException()
            }
        }
    }
}
