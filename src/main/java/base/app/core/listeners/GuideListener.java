/*
 * Lets child fragments dim the host behind a guide; DownloadsFragment forwards its guide callbacks
 * here.
 */
package base.app.core.listeners;

public interface GuideListener {
    void showGuideBackground();
    void hideGuideBackground();
}
