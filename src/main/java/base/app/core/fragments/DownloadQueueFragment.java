/*
 * The queue screen. It inflates the current download's progress block and one row per waiting
 * item, and routes the cancel, resume and remove taps to the activity as DownloadListener calls.
 * It starts from the "current_download_object" and "array_list_download_queue" arguments, then
 * follows App.queueLiveData. The activity calls setIdle and onProgress and reads isOpened. On
 * leaving the screen during a download, it broadcasts "collapse_player_action".
 */
package base.app.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvivik.netNew.App;
import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;

import java.util.ArrayList;

import base.app.core.listeners.DownloadListener;
import base.app.core.listeners.DownloadStateListener;
import base.app.core.models.DownloadItem;

/** The queue screen: the running download with its progress, and the waiting ones. */
public class DownloadQueueFragment extends Fragment implements MainActivity.PlayerViewHost,
        MainActivity.QueueController, MainActivity.ProgressController, DownloadStateListener {
    /**
     * True only between onCreateView and onDestroyView. Every method that touches views checks it
     * first, because the activity may call them while no view exists.
     */
    public boolean isOpened;
    public View progressContainer;
    private ProgressBar progressBar;
    private TextView currentName;
    private LinearLayout queueList;
    private DownloadItem current;
    /**
     * Starts idle, so the progress block stays hidden until setIdle(false) is called, even when an
     * item was passed in.
     */
    private boolean idle = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_queue, container, false);
        isOpened = true;
        // Shared flag through which other code can see that the queue screen is on screen. It is
        // cleared again in onDestroyView.
        App.isPlayerShown = true;
        progressContainer = view.findViewById(R.id.layout_download_progress);
        progressBar = view.findViewById(R.id.progress_bar_queue_download);
        currentName = view.findViewById(R.id.text_view_download_name);
        queueList = view.findViewById(R.id.linear_layout_download_queue);
        view.findViewById(R.id.text_view_download_cancel).setOnClickListener(v ->
                ((DownloadListener) requireActivity()).cancelDownload(current));

        current = requireArguments().getParcelable("current_download_object");
        showCurrent();
        // The initial rows come from the arguments. After that, App.queueLiveData replaces them on
        // each change.
        updateQueue(requireArguments().getParcelableArrayList("array_list_download_queue"));
        // The observer is tied to the view's lifecycle, so no updates arrive after the view is
        // destroyed.
        App.queueLiveData.observe(getViewLifecycleOwner(), this::updateQueue);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isOpened = false;
        App.isPlayerShown = false;
        // Leaving the screen while a download runs collapses it into the player bar.
        if (isRemoving() && requireActivity().getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_is_download_in_progress", false)) {
            requireActivity().sendBroadcast(new Intent("collapse_player_action"));
        }
    }

    public void updateQueue(ArrayList<DownloadItem> queue) {
        // An update before the view exists, or after it is gone, is ignored.
        if (!isOpened) {
            return;
        }
        // Rows are rebuilt from scratch on each update, so the list always mirrors the given queue
        // exactly.
        queueList.removeAllViews();
        for (int i = 0; i < queue.size(); i++) {
            DownloadItem item = queue.get(i);
            // The index is captured per row, so resume passes the position the item had when the
            // rows were built.
            int position = i;
            View row = getLayoutInflater().inflate(R.layout.item_download_queue, queueList, false);
            ((TextView) row.findViewById(R.id.text_view_queue_item_name)).setText(item.name);
            View resume = row.findViewById(R.id.text_view_queue_item_resume);
            // The resume action shows only for items marked canceled, such as a download stopped
            // and put back at the head of the queue.
            resume.setVisibility(item.isCanceled ? View.VISIBLE : View.GONE);
            resume.setOnClickListener(v -> ((DownloadListener) requireActivity()).resumeDownload(item, position));
            row.findViewById(R.id.text_view_queue_item_remove).setOnClickListener(v ->
                    ((DownloadListener) requireActivity()).removeFromQueue(item));
            queueList.addView(row);
        }
    }

    /** idle: no download runs. Otherwise the activity's current download is shown from 0 %. */
    public void setIdle(boolean idle) {
        this.idle = idle;
        if (isOpened) {
            // Re-reads the activity's current download, so the block names whatever runs now. The
            // bar restarts at 0 until the next onProgress.
            current = ((MainActivity) requireActivity()).currentDownload;
            progressBar.setProgress(0);
            showCurrent();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (isOpened) {
            progressBar.setProgress(progress);
        }
    }

    private void showCurrent() {
        // The block is visible only when there is a current item and the fragment is not idle. The
        // name is still set when idle, so it is ready the next time the block shows.
        progressContainer.setVisibility(current != null && !idle ? View.VISIBLE : View.GONE);
        if (current != null) {
            currentName.setText(current.name);
        }
    }
}
