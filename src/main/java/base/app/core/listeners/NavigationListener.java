/*
 * Navigation requests to the host: opening folders or paths and switching to the processing or
 * finished tab.
 */
package base.app.core.listeners;

public interface NavigationListener {
    void openFolder(String path, String title);
    void openDirectory(String path, String name);
    void openProcessingTab();
    void openFinishedTab();
    void openPath(String path);
}
