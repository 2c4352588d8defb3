/*
 * Download and queue operations routed to the host: requesting, queuing, cancelling, resuming at a
 * position, and showing the queue screen.
 */
package base.app.core.listeners;

import base.app.core.models.DownloadItem;

public interface DownloadListener {
    void requestDownload(DownloadItem download, String action);
    void addToQueue(DownloadItem download);
    void queueDownload(DownloadItem download);
    void removeFromQueue(DownloadItem download);
    void cancelDownload(DownloadItem download);
    void resumeDownload(DownloadItem download, int position);
    void showDownloadQueue();
}
