/*
 * Hands the host a copy or move: its source path and item, the target folder with a title, and the
 * start of copy mode.
 */
package base.app.core.listeners;

import base.app.core.data.FileItem;
import base.app.core.fragments.FolderFragment;
import core.app.base.model.DownloadMode;

public interface CopyModeListener {
    void setCopySource(String path, FileItem fileItem);
    void setCopyTarget(FolderFragment handler, String title);
    void enterCopyMode(boolean moveMode, DownloadMode mode, FolderFragment downloadsFragment);
}
