/*
 * Holds process-wide state in static fields: the instance, preferences, the downloader, UI flags
 * and the LiveData channels that screens share. onCreate fills all of them before any activity,
 * service or receiver of the app runs, so they are null until then. It also opens the Room
 * database and records one app open per process start.
 */
package com.galvivik.netNew;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import java.io.File;
import java.util.ArrayList;

import base.app.core.download.manager.engine.Downloader;
import base.app.core.models.DownloadItem;
import base.app.core.models.ProgressItem;
import com.galvivik.netNew.room.AppDatabase;
import core.app.base.prefs.Preferences;
import kotlin.Unit;

public class App extends Application {
    public static App instance;
    public static Preferences preferences;
    public static App databaseHolder;
    public static Downloader downloader;
    public static boolean isPlayerShown, isCollapsedPlayerShown, isStoragePermitted, guideShown;
    public static MutableLiveData<ArrayList<DownloadItem>> queueLiveData;
    public static MutableLiveData<ProgressItem> playbackLiveData;
    public static MutableLiveData<Unit> backPressedLiveData;
    public static MutableLiveData<Unit> imagesChanged;
    public static MutableLiveData<Unit> filesUpdated;

    public AppDatabase database;

    /**
     * Each call returns a new File in the root of shared external storage, and nothing here
     * creates the folder. DownloadService calls mkdirs on it before writing.
     */
    public static File appDir() {
        return new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseHolder = this;
        isPlayerShown = isCollapsedPlayerShown = isStoragePermitted = guideShown = false;
        queueLiveData = new MutableLiveData<>();
        playbackLiveData = new MutableLiveData<>();
        backPressedLiveData = new MutableLiveData<>();
        imagesChanged = new MutableLiveData<>();
        filesUpdated = new MutableLiveData<>();
        // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
        // "app_database" is the name of the database file.
        database = Room.databaseBuilder(this, AppDatabase.class, "app_database")
                .allowMainThreadQueries().build();
        preferences = new Preferences(this);
        // Counted once per process, because onCreate runs once per process.
        preferences.countOpen();
        downloader = new Downloader();
    }
}
