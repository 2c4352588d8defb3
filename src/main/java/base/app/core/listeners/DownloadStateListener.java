package base.app.core.listeners;

/** Told how far the running download has got. */
public interface DownloadStateListener {
    /** @param progress percent of the file written, 0-100 */
    void onProgress(int progress);
}
