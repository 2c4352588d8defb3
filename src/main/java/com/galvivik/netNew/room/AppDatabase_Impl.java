/*
 * Concrete Room database behind AppDatabase: it creates the two tables, links the invalidation
 * tracker to them, clears them on request and hands out the DAOs. Room calls createOpenHelper
 * while building the database. The delegate's callbacks run when the file is created or opened.
 * The DAO getters are lazy and synchronized, so all callers share one DAO of each kind.
 */
package com.galvivik.netNew.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import base.app.core.dao.DownloadDao;
import base.app.core.dao.DownloadDao_Impl;
import base.app.core.dao.NotificationDao;
import base.app.core.dao.NotificationDao_Impl;

public final class AppDatabase_Impl extends AppDatabase {
    private DownloadDao _downloadDao;
    private NotificationDao _notificationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate version must equal the @Database version. Room stores the identity hash in
        // the file and refuses to open a file whose stored hash differs.
        RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names must match the entity fields the DAOs map. AUTOINCREMENT keeps
                // SQLite from reusing the ids of deleted rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadObject (url TEXT, parentUrl TEXT, name TEXT, "
                        + "subname TEXT, noAudio INTEGER NOT NULL, title TEXT, image TEXT, filesize INTEGER NOT NULL, "
                        + "duration TEXT, isCanceled INTEGER NOT NULL, isDeleted INTEGER NOT NULL, "
                        + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // title is the primary key, so there is at most one row per title; a second insert
                // of the same title conflicts according to the DAO's strategy.
                db.execSQL("CREATE TABLE IF NOT EXISTS downloadNotification (title TEXT NOT NULL PRIMARY KEY, "
                        + "requestCode INTEGER NOT NULL, notificationId INTEGER NOT NULL, position INTEGER NOT NULL)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets this run even when a table was never created.
                db.execSQL("DROP TABLE IF EXISTS downloadObject");
                db.execSQL("DROP TABLE IF EXISTS downloadNotification");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the open database in RoomDatabase's field and starts change tracking on
                // it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports every schema as valid; no table or column is compared here.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "app_database_1", "app_database_1");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The empty maps mean there are no shadow tables or views. Only the two listed tables can
        // be observed for changes.
        return new InvalidationTracker(this, new HashMap<String, String>(), new HashMap<String, Set<String>>(),
                "downloadObject", "downloadNotification");
    }

    @Override
    public void clearAllTables() {
        // Removes rows but keeps the tables. The AUTOINCREMENT counter is not reset, so new ids
        // continue from the old maximum.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM downloadObject");
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM downloadNotification");
    }

    @Override
    public synchronized DownloadDao downloadDao() {
        // Created on first use; synchronized keeps two threads from creating two instances.
        if (_downloadDao == null) {
            _downloadDao = new DownloadDao_Impl(this);
        }
        return _downloadDao;
    }

    @Override
    public synchronized NotificationDao notificationDao() {
        if (_notificationDao == null) {
            _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
    }
}
