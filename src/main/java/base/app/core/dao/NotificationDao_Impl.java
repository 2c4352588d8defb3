/*
 * Room's implementation of NotificationDao over the downloadNotification table. It keeps the
 * database and an insert adapter for all four columns. Lookups read the first row with a given
 * title; deletion goes straight to the writable database.
 */
package base.app.core.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import base.app.core.models.DownloadNotification;

public final class NotificationDao_Impl implements NotificationDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<DownloadNotification> __insertionAdapterOfDownloadNotification;

    public NotificationDao_Impl(RoomDatabase db) {
        __db = db;
        __insertionAdapterOfDownloadNotification = new EntityInsertionAdapter<DownloadNotification>(db) {
            @Override
            protected String createQuery() {
                // The columns are bound in the order title, requestCode, notificationId, position,
                // matching the select below and the DownloadNotification constructor.
                return "INSERT OR ABORT INTO downloadNotification (title,requestCode,notificationId,position) "
                        + "VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement s, DownloadNotification n) {
                s.bindString(1, n.title);
                s.bindLong(2, n.requestCode);
                s.bindLong(3, n.notificationId);
                s.bindLong(4, n.position);
            }
        };
    }

    @Override
    public DownloadNotification getByTitle(String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT title,requestCode,notificationId,position "
                + "FROM downloadNotification WHERE title = ? LIMIT 1", 1);
        query.bindString(1, title);
        Cursor c = __db.query(query);
        try {
            // Returns null when no row has that title. When several rows share a title, LIMIT 1
            // returns only the first that SQLite yields.
            return c.moveToFirst() ? new DownloadNotification(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3)) : null;
        } finally {
            c.close();
            query.release();
        }
    }

    @Override
    public void delete(DownloadNotification n) {
        // The match is on title rather than a key, so every row with this notification's title is
        // removed.
        __db.getOpenHelper().getWritableDatabase().delete("downloadNotification", "title = ?", new Object[]{n.title});
    }
}
