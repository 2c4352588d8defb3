/*
 * Declares Room access to download notification records: lookup by title and deletion.
 */
package base.app.core.dao;

import androidx.room.Dao;

import base.app.core.models.DownloadNotification;

@Dao
public interface NotificationDao {
    DownloadNotification getByTitle(String title);

    void delete(DownloadNotification notification);
}
