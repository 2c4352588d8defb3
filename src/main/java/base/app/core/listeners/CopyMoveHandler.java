package base.app.core.listeners;

import androidx.fragment.app.Fragment;

import base.app.core.data.FileItem;
import core.app.base.model.DownloadMode;

/** The target folder of a copy or move. */
public interface CopyMoveHandler {
    void pasteFiles(boolean moveMode, DownloadMode mode, String path, FileItem fileItem, Fragment fragment);
}
