/*
 * Shows the device's images in a three-column grid, with the order and grouping taken from the
 * saved sort type, and manages a one-time floating guide and a guide background. loadImages reads
 * and sorts the files on the io scheduler, then adds header groups and null padding cells so each
 * group starts on a new row. The result is delivered on the main thread to the adapter and the
 * empty-state views. It runs on every resume and whenever App.imagesChanged fires. All view access
 * goes through getCachedView, whose cache onDestroyView clears, and subscriptions are held in a
 * CompositeDisposable that onDetach disposes.
 */
package app.images.ui

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import com.galvivik.netNew.App
import com.galvivik.netNew.R
import com.galvivik.netNew.fragment.BaseFragment
import com.galvivik.netNew.fragment.images.adapter.ImagesAdapter
import core.app.base.model.ListItem
import core.app.base.prefs.PrefKey
import com.galvivik.netNew.ui.GridSpacingDecoration
import base.app.core.utils.Analytics
import base.app.core.utils.MediaScanner

import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

import unnamed.ImageSortComparator

class ImagesFragment : BaseFragment(), ImagesAdapter.ItemActionListener {

    /**
     * Host callbacks: onGuideShown fires when the guide background is revealed after a non-empty
     * load, onGuideHidden fires on each openFile, and onImagesEmpty fires for an empty result only
     * while the FIRST_RUN preference is false.
     */
    interface ImagesListener {

        fun onGuideShown()

        fun onGuideHidden()

        fun onImagesEmpty()

    }

    /**
     * Assigned only inside the context block of onViewCreated, and the loadImages subscriber reads
     * it.
     */
    lateinit var adapter: ImagesAdapter

    var listener: ImagesListener? = null

    /**
     * Replaced in onViewCreated and disposed in onDetach.
     */
    var disposables = CompositeDisposable()

    /**
     * Set to true when guideBg is made visible and back to false by hideGuideBg.
     */
    var guideBgVisible = false

    /**
     * The click behaviour depends on the index, and the companion shares one instance for each of
     * the two guide items.
     */
    private class GuideItemClickListener(private val index: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (index) {
                0 -> {

                }
                1 -> {

                }
                else -> {
                    throw NullPointerException()
                }
            }
        }

        companion object {

            val FIRST_ITEM = GuideItemClickListener(0)

            val SECOND_ITEM = GuideItemClickListener(1)

        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_images, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing stops pending loads from delivering to a subscriber that touches views.
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up a sort type changed elsewhere.
        loadImages()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner, so the observation ends when the view is destroyed.
        App.imagesChanged.observe(viewLifecycleOwner, Observer { loadImages() })

        getCachedView(R.id.guideBgItem)!!.setOnClickListener(GuideItemClickListener.FIRST_ITEM)
        getCachedView(R.id.guideBgItemSecond)!!.setOnClickListener(GuideItemClickListener.SECOND_ITEM)

        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
        // needed before loads subscribe.
        disposables = CompositeDisposable()

        (getCachedView(R.id.recycler) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any scroll with a non-zero distance dismisses the floating guide.
                if (dy != 0 || dx != 0) {
                    hideGuide()
                }
            }
        })

        context?.let { ctx->

            adapter = ImagesAdapter(ctx, Analytics(activity), getColumnWidth(), this)
            (getCachedView(R.id.recycler) as RecyclerView).addItemDecoration(GridSpacingDecoration(3, resources.getDimensionPixelSize(R.dimen.images_horizontal_margin)))
            (getCachedView(R.id.recycler) as RecyclerView).layoutManager = ImagesLayoutManager(ctx, ctx, 3, this)
            (getCachedView(R.id.recycler) as RecyclerView).adapter = adapter

        }

        // Shifts the guide right by one column width plus the horizontal margin, for example 340 +
        // 16 = 356 px.
        val guideLayoutParams = (getCachedView(R.id.guide) as RelativeLayout).layoutParams as FrameLayout.LayoutParams
        guideLayoutParams.marginStart = getColumnWidth() + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin)

        val bgItemLayoutParams = getCachedView(R.id.guideBgItem)!!.layoutParams as LinearLayout.LayoutParams
        // For example, column 340, item margin 8 and horizontal margin 16 give 340 + 8 + 16/2 =
        // 356 px.
        bgItemLayoutParams.height = (getColumnWidth() + resources.getDimensionPixelOffset(R.dimen.image_item_margin)) + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin) / 2
        // With the same numbers, 340 + 16 + 8 = 364 px.
        bgItemLayoutParams.marginStart = (getColumnWidth() + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin)) + resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin) / 2

    }

    fun loadImages() {

        // Both map steps run on an io thread, and only the subscriber runs on the main thread.
        Observable.just(Unit).subscribeOn(Schedulers.io()).map {

            val files = MediaScanner().getImages(context)

            // Each sort type ordinal picks its own comparator mode
            when (App.preferences.getSortType().ordinal) {
                // Lists of zero or one file are left unsorted.
                0 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(5))
                1 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(3))
                2 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(4))
                3 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(2))
                4 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(0))
                5 -> if (files.size > 1) Collections.sort(files, ImageSortComparator(1))
            }

            files

        }.map { files ->

            val listItems = ArrayList<ListItem?>()

            // Ordinals 0, 1 and 4 group by date, 3 gives a flat list, and 2, 5 and any other
            // ordinal group by file type.
            when (App.preferences.getSortType().ordinal) {
                0, 1, 4 -> {

                    // Headers are the day, short month and year in the device locale, so files
                    // from the same day share a header. Only adjacent items are compared, so equal
                    // headers apart from each other form separate groups.
                    val dateFormat = SimpleDateFormat("dd, MMM yyyy", Locale.getDefault())

                    files.forEach { downloadMode ->
                        val time = dateFormat.format(Date(downloadMode.modifiedDate))
                        val listItem = ListItem(time, downloadMode)
                        // The grid has 3 columns, matching GridSpacingDecoration,
                        // ImagesLayoutManager and getColumnWidth. A filledInRow of 0 means the row is
                        // already full, so no padding is added.
                        val filledInRow = listItems.size % 3
                        // A new group starts on a fresh row: fill the rest of the current one with empty cells
                        if (listItems.isNotEmpty() && listItems.lastOrNull() != null && listItems.lastOrNull()?.header != listItem.header && filledInRow != 0) {
                            // For example, 4 items give filledInRow 1, so 2 nulls are added and the
                            // next header starts at index 6.
                            for (i in 1..(3 - filledInRow))
                                listItems.add(null)
                        }
                        listItems.add(listItem)
                    }

                }
                3 -> {

                    // Every header is empty, so no padding cells are ever inserted.
                    listItems.addAll(files.map { ListItem("", it) })

                }
                else -> {

                    files.forEach { downloadMode ->
                        val type = getFileType(downloadMode)
                        val listItem = ListItem(type, downloadMode)
                        // Same row-padding rule as the date branch, applied to file-type headers.
                        val filledInRow = listItems.size % 3
                        if (listItems.isNotEmpty() && listItems.lastOrNull() != null && listItems.lastOrNull()?.header != listItem.header && filledInRow != 0) {
                            for (i in 1..(3 - filledInRow))
                                listItems.add(null)
                        }
                        listItems.add(listItem)
                    }

                }
            }

            // The list can hold nulls, which are the blank cells that finish a row.
            listItems

        }.observeOn(AndroidSchedulers.mainThread()).subscribe { files ->

            if (getCachedView(R.id.loading) != null) {

                adapter.items = files
                adapter.notifyDataSetChanged()

                if (files.isEmpty()) {
                    // The flag defaults to false, so the empty callback fires unless FIRST_RUN was
                    // saved as true.
                    if (!App.preferences.sharedPreferences.getBoolean(PrefKey.FIRST_RUN.key, false)) {
                        listener?.onImagesEmpty()
                    }
                } else {
                    // App.guideShown is set straight away, so the floating guide appears at most
                    // once while that flag stays true.
                    if (App.preferences.getOpenCount() < 3 && App.preferences.getImagesTabCount() < 2 && !App.guideShown) {
                        App.guideShown = true
                        (getCachedView(R.id.guide) as RelativeLayout).visibility = View.VISIBLE
                        (getCachedView(R.id.guide) as RelativeLayout).animation = AnimationUtils.loadAnimation(context, R.anim.floating_animation_horizontal)
                    }
                    // The background is independent of the floating guide and shows after every
                    // non-empty load while the preference is enabled.
                    if (App.preferences.isGuideBgEnabled()) {
                        guideBgVisible = true
                        (getCachedView(R.id.guideBg) as LinearLayout).visibility = View.VISIBLE
                        listener?.onGuideShown()
                    }
                }

                // Counted on each delivered load, including those from resume and imagesChanged.
                App.preferences.countImagesTab()

                (getCachedView(R.id.loading) as LinearLayout).visibility = View.GONE

                // adapter.items is the list assigned above, so this matches the files.isEmpty
                // check.
                if (adapter.items.isEmpty()) {
                    (getCachedView(R.id.recycler) as RecyclerView).visibility = View.GONE
                    (getCachedView(R.id.emptyState) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (getCachedView(R.id.recycler) as RecyclerView).visibility = View.VISIBLE
                    (getCachedView(R.id.emptyState) as LinearLayout).visibility = View.GONE
                }

            }

        }.let { disposables.add(it) }

    }

    /**
     * Opening a file hides the guide background, updates both open counters, logs the event and
     * launches the file only while an activity is attached.
     */
    override fun openFile(extension: String, fileName: String) {
        hideGuideBg()
        listener?.onGuideHidden()
        App.preferences.countImageOpen()
        App.preferences.countFileOpen()
        logEvent("play", "tab_images", extension)
        activity?.let { ctx ->
            launchFile(fileName, ctx)
        }
    }

    /**
     * Returns true only when the guide was visible and has now been hidden. Clearing the animation
     * stops the floating motion.
     */
    override fun hideGuide(): Boolean {
        if ((getCachedView(R.id.guide) as RelativeLayout).visibility == View.VISIBLE) {
            (getCachedView(R.id.guide) as RelativeLayout).animation = null
            (getCachedView(R.id.guide) as RelativeLayout).visibility = View.GONE
            return true
        }
        return false
    }

    fun hideGuideBg() {
        guideBgVisible = false
        (getCachedView(R.id.guideBg) as LinearLayout?)?.visibility = View.GONE
    }

    /**
     * For example, a display width of 1080 and a total margin of 48 give (1080 - 48) / 3 = 344 px.
     * With no activity the width falls back to 0.
     */
    fun getColumnWidth(): Int {
        val width = activity?.windowManager?.defaultDisplay?.let { display ->
            val size = Point()
            display.getSize(size)
            size.x
        } ?: 0
        val margin = resources.getDimensionPixelOffset(R.dimen.images_horizontal_margin_all)
        return (width - margin) / 3
    }

    /**
     * Created on first use by getCachedView.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Views that were found stay cached until clearViewCache. A null lookup is stored but retried
     * on the next call, and with no root view the method returns null without caching.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from the destroyed hierarchy from being returned to later
        // callers.
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

}
