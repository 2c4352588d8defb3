package com.galvivik.netNew.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galvivik.netNew.App;

import java.io.File;
import java.io.IOException;

import base.app.core.download.manager.engine.Downloader;
import base.app.core.models.DownloadItem;

/**
 * Downloads the item of "service_start_action" through App.downloader on a worker thread into
 * App.appDir() and reports it with the broadcasts MainActivity registers. Stopping the service
 * ends the transfer.
 */
public class DownloadService extends Service {
    private volatile boolean stopped;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("service_stop_action".equals(intent.getAction())) {
            stopSelf();
        } else if ("service_start_action".equals(intent.getAction())) {
            DownloadItem item = intent.getParcelableExtra("current_download_object");
            File dir = App.appDir();
            dir.mkdirs();
            SharedPreferences eventPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
            eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", true).apply();
            App.downloader.listener = progress -> sendBroadcast(
                    new Intent("intent_filter_broadcast_download_progress").putExtra("progress", progress));
            sendBroadcast(new Intent("intent_filter_broadcast_pre_download").putExtra("current_download_object", item));
            new Thread(() -> download(item, new File(dir, item.name), eventPrefs, startId)).start();
        }
        return START_NOT_STICKY;
    }

    private void download(DownloadItem item, File target, SharedPreferences eventPrefs, int startId) {
        // A broken transfer is reported as stopped, so the item can be resumed.
        String action = "intent_filter_broadcast_stop_download";
        try {
            if (App.downloader.download(item.url, target)) {
                action = "intent_filter_broadcast_download_finished";
            }
        } catch (Downloader.NoFreeSpaceException e) {
            action = "intent_filter_broadcast_no_free_space";
        } catch (IOException e) {
            // reported as stopped
        }
        // A stopped service was stopped by MainActivity, which has already moved on.
        if (!stopped) {
            eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
            sendBroadcast(new Intent(action).putExtra("current_download_object", item));
            stopSelf(startId);
        }
    }

    @Override
    public void onDestroy() {
        stopped = true;
        App.downloader.stop();
        super.onDestroy();
    }
}
