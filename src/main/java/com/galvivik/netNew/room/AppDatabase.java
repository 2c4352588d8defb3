/*
 * Declares the Room database at schema version 1, with its two entity tables for downloads and
 * download notifications and one DAO for each.
 */
package com.galvivik.netNew.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import base.app.core.dao.DownloadDao;
import base.app.core.dao.NotificationDao;
import base.app.core.models.DownloadItem;
import base.app.core.models.DownloadNotification;

@Database(entities = {DownloadItem.class, DownloadNotification.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract DownloadDao downloadDao();

    public abstract NotificationDao notificationDao();
}
