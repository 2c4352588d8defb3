/*
 * Lists document files that FolderLoader loads on a background thread, then shows a loading view,
 * an empty state or the list through a FileAdapter. A load starts on each onResume and on each
 * filesUpdated emission, and the results arrive in onFilesLoaded, which posts its view updates to
 * the UI thread. The same method can show a floating guide and a guide background overlay, based
 * on open and dismiss counts kept in App.preferences. While the overlay is active, vertical
 * scrolling is blocked, and the host is told through GuideCallback when it appears or is
 * dismissed.
 */
package com.galvivik.netNew.fragment.documentsAndDownloads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivik.netNew.R.id.closeGuide
import com.galvivik.netNew.R.id.emptyState
import com.galvivik.netNew.R.id.guide
import com.galvivik.netNew.R.id.guideBg
import com.galvivik.netNew.R.id.loading
import com.galvivik.netNew.R.id.recycler
import core.app.base.fragment.files.BaseFileFragment
import core.app.base.fragment.files.adapter.FileAdapter
import base.app.core.utils.FolderLoader
import core.app.base.model.DownloadMode
import core.app.base.model.ListItem
import com.galvivik.netNew.App
import com.galvivik.netNew.R

class DocumentsFragment : BaseFileFragment() {
    /**
     * Set by the host to hear when the background overlay is shown or dismissed.
     */
    var callback: GuideCallback? = null
    /**
     * True while the guideBg overlay is showing; the layout manager reads it to block vertical
     * scrolling. onFilesLoaded sets it, and onGuideReset clears it.
     */
    var guideActive = false

    interface GuideCallback {
        fun onGuideShown()
        fun onGuideDismissed()
    }

    override fun onExtensionSelected(extension: String, filePath: String) {
    }

    override fun isMultiSelect(): Boolean {
        return false
    }

    override fun onFileNameChanged(fileName: String) {
    }

    /**
     * The open count raised here gates the guide in onFilesLoaded, which shows it only while the
     * count is below 3.
     */
    override fun onPathSelected(path: String, name: String) {
        super.onPathSelected(path, name)
        App.preferences.countFileOpen()
    }

    /**
     * Reports and records a dismissal only while the overlay is active. It does not clear
     * guideActive; onGuideReset does that.
     */
    override fun onGuideAction() {
        if (guideActive) {
            callback?.onGuideDismissed()
            App.preferences.dismissGuideBg()
        }
    }

    override fun onGuideReset() {
        guideActive = false
        view?.findViewById<View>(guideBg)?.visibility = View.GONE
    }

    /**
     * Returns true only when it actually hid a visible guide, also dropping its floating
     * animation. It returns false when the guide is already hidden or there is no view.
     */
    override fun hideGuide(): Boolean {
        view?.findViewById<RelativeLayout>(guide)?.apply { if (visibility == View.VISIBLE) {
            animation = null
            visibility = View.GONE
            return true
        }
        }
        return false
    }

    override fun onItemClicked(fileManagerItem: DownloadMode) {
    }

    override fun onItemLongClicked(fileManagerItem: DownloadMode) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_documents, container, false)
    }

    /**
     * Runs on whatever thread FolderLoader calls it from, so all view work is posted through
     * runOnUiThread.
     */
    override fun onFilesLoaded(files: List<ListItem>) {
        activity?.runOnUiThread {
            // Skips all UI work once the view is gone, for example when a load finishes after
            // onDestroyView.
            if (view?.findViewById<LinearLayout>(loading) != null) {
                if (files.isNotEmpty()) {
                    // Example: open count 2, dismiss count 1 and guideShown false show the guide
                    // and set guideShown, so later loads skip it. An open count of 3 never shows
                    // it.
                    if (App.preferences.getOpenCount() < 3 && App.preferences.getGuideDismissCount() < 2 && !App.guideShown) {
                        App.guideShown = true
                        view?.findViewById<RelativeLayout>(guide)?.apply { visibility = View.VISIBLE
                            animation = AnimationUtils.loadAnimation(this@DocumentsFragment.context, R.anim.floating_animation_vertical)
                        }
                    }
                    // Checked apart from the guide conditions above, but still only for a
                    // non-empty list.
                    if (App.preferences.isGuideBgEnabled()) {
                        guideActive = true
                        view?.findViewById<View>(guideBg)?.visibility = View.VISIBLE
                        callback?.onGuideShown()
                    }
                }
                adapter.items = files
                adapter.notifyDataSetChanged()
                view?.findViewById<LinearLayout>(loading)?.visibility = View.GONE
                // For an empty list the recycler is hidden and the empty state shown. Neither the
                // guide nor the overlay appears then, since both need files.
                if (adapter.items.isEmpty()) {
                    view?.findViewById<RecyclerView>(recycler)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(emptyState)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<RecyclerView>(recycler)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(emptyState)?.visibility = View.GONE
                }
            }
        }
        // Sits outside the runOnUiThread block, so the file count is saved even when the view is
        // gone.
        context?.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)?.edit()
            ?.putInt("tab_doc_files", files.size)?.apply()
    }

    override fun onResume() {
        super.onResume()
        // Every resume starts a fresh load on a new thread.
        Thread { FolderLoader().load(this) }.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Files are also reloaded whenever filesUpdated emits. The observer follows this
        // fragment's view lifecycle.
        App.filesUpdated.observe(viewLifecycleOwner, { Thread { FolderLoader().load(this) }.start() })

        context?.let {
            adapter = FileAdapter(it, false)
            adapter.listener = this
            view.findViewById<RecyclerView>(recycler)?.adapter = adapter
        }

        view.findViewById<RecyclerView>(recycler).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any nonzero scroll hides the guide. Unlike the close button, this does not count
                // as a dismissal.
                if (dy != 0 || dx != 0) {
                    hideGuide()
                }
            }
        })

        view.findViewById<RecyclerView>(recycler)?.apply {
            // canScrollVertically reads guideActive on each scroll attempt, so changing the flag
            // takes effect without replacing the layout manager.
            layoutManager = object : LinearLayoutManager(this@DocumentsFragment.context) {
                override fun canScrollVertically(): Boolean {
                    return !guideActive
                }
            }
        }

        // Hides the guide and raises the dismiss count. Once the count reaches 2, onFilesLoaded no
        // longer shows the guide.
        view.findViewById<ImageView>(closeGuide)?.apply {
            setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    hideGuide()
                    App.preferences.countGuideDismiss()
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
