/*
 * Host-side badge of the finished tab; DownloadsFragment clears it when its view is created.
 */
package base.app.core.listeners;

public interface BadgeListener {
    void incrementFinishedBadge();
    void clearFinishedBadge();
}
