/*
 * Asks the host activity to request storage permission from the user.
 */
package base.app.core.listeners;

public interface PermissionRequester {
    void requestStoragePermission();
}
