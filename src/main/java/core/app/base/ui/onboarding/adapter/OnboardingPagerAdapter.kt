/*
 * Builds onboarding pages on demand from two parallel string arrays, using the same position in
 * the titles and in the texts. The page count follows titles, so texts needs at least as many
 * entries.
 */
package core.app.base.ui.onboarding.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.galvivik.netNew.R

/** The onboarding pages: a picture, a title and a line of text each. */
class OnboardingPagerAdapter(private val activity: Activity) : PagerAdapter() {
    private val titles = activity.resources.getStringArray(R.array.onboarding_titles)
    private val texts = activity.resources.getStringArray(R.array.onboarding_texts)

    override fun getCount() = titles.size

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = activity.layoutInflater.inflate(R.layout.onboarding_page, container, false)
        page.findViewById<TextView>(R.id.onboardingTitle).text = titles[position]
        page.findViewById<TextView>(R.id.onboardingText).text = texts[position]
        container.addView(page)
        return page
    }

    /**
     * Removes the view that instantiateItem added, so the container holds only the pages in use.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
        container.removeView(obj as View)
}
