package base.app.core.models;

/**
 * Pairs a download with how far it has got; ActionRouter reads one from App.playbackLiveData.
 */
public class ProgressItem {
    public DownloadItem item;
    public int progress;

    public ProgressItem(DownloadItem item, int progress) {
        this.item = item;
        this.progress = progress;
    }
}
