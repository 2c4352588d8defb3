/*
 * Declares a single Room lookup that returns one download record by its title.
 */
package base.app.core.dao;

import androidx.room.Dao;

import base.app.core.models.DownloadItem;

@Dao
public interface DownloadDao {
    DownloadItem getByTitle(String title);
}
