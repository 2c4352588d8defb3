/*
 * A Room row that ties a notification title to its request code, notification id and position;
 * title is the primary key, so the table holds at most one row per title.
 */
package base.app.core.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "downloadNotification")
public class DownloadNotification {
    @PrimaryKey
    @NonNull
    public String title;
    public int requestCode;
    public int notificationId;
    public int position;

    public DownloadNotification(@NonNull String title, int requestCode, int notificationId, int position) {
        this.title = title;
        this.requestCode = requestCode;
        this.notificationId = notificationId;
        this.position = position;
    }
}
