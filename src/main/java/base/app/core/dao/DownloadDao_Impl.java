/*
 * Room's implementation of DownloadDao over the downloadObject table. The constructor builds two
 * adapters on the given database: one inserts a DownloadItem and one deletes it by id. getByTitle
 * runs its own query and maps the first matching row back into a DownloadItem. The insert columns,
 * the select columns and the cursor indices all use the same order, with url first and id last.
 */
package base.app.core.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import base.app.core.models.DownloadItem;

public final class DownloadDao_Impl implements DownloadDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<DownloadItem> __insertionAdapterOfDownloadItem;
    public final EntityDeletionOrUpdateAdapter<DownloadItem> __deletionAdapterOfDownloadItem;

    public DownloadDao_Impl(RoomDatabase db) {
        __db = db;
        __insertionAdapterOfDownloadItem = new EntityInsertionAdapter<DownloadItem>(db) {
            @Override
            protected String createQuery() {
                // The twelfth placeholder is wrapped in nullif, so an item whose id is 0 is
                // written with a NULL id instead of 0.
                return "INSERT OR ABORT INTO downloadObject (url,parentUrl,name,subname,noAudio,title,image,filesize,"
                        + "duration,isCanceled,isDeleted,id) VALUES (?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            protected void bind(SupportSQLiteStatement s, DownloadItem item) {
                // Array index i binds placeholder i + 1. The null entries hold slots 5 (noAudio)
                // and 8 (filesize) so that the string columns keep their positions. For example,
                // texts[4] first binds NULL to placeholder 5, and the bindLong calls below then
                // overwrite those slots with numbers.
                String[] texts = {item.url, item.parentUrl, item.name, item.subname, null, item.title, item.image,
                        null, item.duration};
                for (int i = 0; i < texts.length; i++) {
                    if (texts[i] == null) {
                        s.bindNull(i + 1);
                    } else {
                        s.bindString(i + 1, texts[i]);
                    }
                }
                // Booleans are stored as 1 or 0.
                s.bindLong(5, item.noAudio ? 1 : 0);
                s.bindLong(8, item.filesize);
                s.bindLong(10, item.isCanceled ? 1 : 0);
                s.bindLong(11, item.isDeleted ? 1 : 0);
                s.bindLong(12, item.id);
            }
        };
        __deletionAdapterOfDownloadItem = new EntityDeletionOrUpdateAdapter<DownloadItem>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM downloadObject WHERE id = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement s, DownloadItem item) {
                s.bindLong(1, item.id);
            }
        };
    }

    @Override
    public DownloadItem getByTitle(String title) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT url,parentUrl,name,subname,noAudio,title,image,"
                + "filesize,duration,isCanceled,isDeleted,id FROM downloadObject WHERE title = ? LIMIT 1", 1);
        if (title == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, title);
        }
        Cursor c = __db.query(query);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The constructor takes only the first ten columns. isDeleted and id are set
            // afterwards from columns 10 and 11, and any nonzero integer reads as true.
            DownloadItem item = new DownloadItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getInt(4) != 0, c.getString(5), c.getString(6), c.getLong(7), c.getString(8), c.getInt(9) != 0);
            item.isDeleted = c.getInt(10) != 0;
            item.id = c.getInt(11);
            return item;
        } finally {
            // The finally block also runs on the early null return, so the cursor is always closed
            // and the query handed back to Room's pool.
            c.close();
            query.release();
        }
    }
}
