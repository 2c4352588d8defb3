/*
 * Builds the pages of the finished tab by position and keeps references to the media and images
 * pages for DownloadsFragment. Page count follows the titles array, so four titles give positions
 * 0 to 3. Only the current page is resumed, which MediaFragment relies on to decide which tab
 * answers a back press.
 */
package base.app.core.fragments.downloads.adapter

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.images.ui.ImagesFragment
import base.app.core.fragments.media.AudiosFragment
import base.app.core.fragments.media.VideosFragment
import com.galvivik.netNew.fragment.documentsAndDownloads.DocumentsFragment

/** Videos, audios, images, documents; openPath is the folder the videos tab starts in. */
class DownloadsPagerAdapter(fm: FragmentManager, private val titles: Array<String>, private val openPath: String?) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    @JvmField var videosFragment: VideosFragment? = null
    @JvmField var audiosFragment: AudiosFragment? = null
    @JvmField var imagesFragment: ImagesFragment? = null

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int) = titles[position]

    override fun getItem(position: Int): Fragment = when (position) {
        // A null openPath stores a null string, so the videos tab finds no path and stays at the
        // app folder.
        0 -> VideosFragment().apply { arguments = Bundle().apply { putString("path", openPath) } }
        1 -> AudiosFragment()
        2 -> ImagesFragment()
        else -> DocumentsFragment()
    }

    // Also sees the fragments the fragment manager restored.
    override fun instantiateItem(container: ViewGroup, position: Int): Any = super.instantiateItem(container, position).also {
        when (it) {
            is VideosFragment -> videosFragment = it
            is AudiosFragment -> audiosFragment = it
            is ImagesFragment -> imagesFragment = it
        }
    }
}
