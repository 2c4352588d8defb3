/*
 * Main screen of the downloader app. It hosts the browser, downloads, file-manager and queue
 * fragments in one container under a bottom navigation bar. It also owns the in-memory download
 * queue that feeds DownloadService one item at a time. At start it rebuilds the queue from the
 * downloadObject table, registers receivers built around this activity, and asks for storage
 * permission; the permission result then picks the first screen from the launch intent. Shared
 * state runs through downloadQueue, currentDownload and the "shared_prefs_is_download_in_progress"
 * flag, and most queue changes are posted to App.queueLiveData for observers.
 */
package com.galvivik.netNew.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.RoomSQLiteQuery;

import base.app.core.dao.DownloadDao_Impl;
import base.app.core.dao.NotificationDao_Impl;
import base.app.core.data.FileItem;
import base.app.core.download.CollapsePlayerReceiver;
import base.app.core.download.DownloadFinishedReceiver;
import base.app.core.download.DownloadProgressReceiver;
import base.app.core.download.NoFreeSpaceReceiver;
import base.app.core.download.PreDownloadReceiver;
import base.app.core.download.ResumeDownloadReceiver;
import base.app.core.download.StopDownloadReceiver;
import base.app.core.download.manager.engine.Downloader;
import base.app.core.fragments.DownloadQueueFragment;
import base.app.core.fragments.FileManagerFragment;
import base.app.core.fragments.FolderFragment;
import base.app.core.fragments.PermissionDialogFragment;
import base.app.core.fragments.ProcessingFragment;
import base.app.core.fragments.downloads.DownloadsFragment;
import base.app.core.fragments.downloads.adapter.DownloadsPagerAdapter;
import app.images.ui.ImagesFragment;
import base.app.core.fragments.media.AudiosFragment;
import base.app.core.fragments.media.VideosFragment;
import base.app.core.listeners.AnalyticsListener;
import base.app.core.listeners.BadgeListener;
import base.app.core.listeners.BrowserHost;
import base.app.core.listeners.CopyModeListener;
import base.app.core.listeners.CopyMoveController;
import base.app.core.listeners.CopyMoveHandler;
import base.app.core.listeners.DownloadListener;
import base.app.core.listeners.DownloadStateListener;
import base.app.core.listeners.GuideListener;
import base.app.core.listeners.NavigationListener;
import base.app.core.listeners.PermissionRequester;
import base.app.core.listeners.ShadowListener;
import base.app.core.models.DownloadItem;
import core.app.base.model.DownloadMode;
import base.app.core.models.DownloadNotification;
import base.app.core.models.ProgressItem;
import base.app.core.network.ConnectivityReceiver;
import core.app.base.prefs.PrefKey;
import base.app.core.utils.ActionRouter;
import base.app.core.utils.Analytics;
import base.app.core.utils.FolderLoader;
import base.app.core.utils.IntentHandler;
import base.app.core.utils.LocalNotificationScheduler;
import base.app.core.utils.MediaScanner;
import base.app.core.utils.ProgressNotifier;
import base.app.core.utils.RetentionHandler;
import base.app.core.utils.ShareLinkHandler;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galvivik.netNew.App;
import com.galvivik.netNew.R;
import com.galvivik.netNew.broadcastReceiver.LocalNotificationBroadcastReceiver;
import com.galvivik.netNew.broadcastReceiver.RediscoverDayBroadcastReceiver;
import com.galvivik.netNew.broadcastReceiver.WhatsAppBroadcastReceiver;
import com.galvivik.netNew.room.AppDatabase;
import com.galvivik.netNew.service.DownloadService;
import com.galvivik.netNew.ui.BrowserHome;
import com.galvivik.netNew.ui.LollipopFixedWebView;
import com.galvivik.netNew.ui.MonitoringEditText;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import kotlin.Unit;

/**
 * Implements many callback interfaces so fragments and helpers handed this activity can call into
 * it directly. Several of those calls, such as removeFromQueue, addToQueue and cancelDownload,
 * change the shared queue and then call startNextDownload.
 */
public class MainActivity extends AppCompatActivity implements NavigationListener, ShadowListener, BadgeListener,
        FolderLoader.Callback, PermissionRequester, GuideListener, AnalyticsListener, DownloadListener,
        ProcessingFragment.Callback, CopyModeListener, PermissionDialogFragment.Callback, DownloadsFragment.Callback,
        ShareLinkHandler.Callback {
    /**
     * Once setCopyTarget or enterCopyMode runs, this field and copyMoveController point at the
     * same FolderFragment. The confirm buttons call pasteFiles on this one and exitCopyMode on the
     * other.
     */
    public CopyMoveHandler modeHandler;
    public CopyMoveController copyMoveController;
    public BrowserHost homeFragmentHost;
    public SharedPreferences eventPrefs;
    /**
     * The file chosen by setCopySource, passed unchanged to pasteFiles when the user confirms.
     */
    public FileItem copySource;
    public BroadcastReceiver finishedReceiver;
    public BroadcastReceiver preDownloadReceiver;
    public BroadcastReceiver progressReceiver;
    public BroadcastReceiver noSpaceReceiver;
    public BroadcastReceiver stopReceiver;
    public BroadcastReceiver resumeReceiver;
    public BroadcastReceiver collapseReceiver;
    public BroadcastReceiver connectivityReceiver;
    /**
     * Holds the path given to setCopySource, but setCopyTarget overwrites it with a title.
     * Whichever ran last is what pasteFiles receives.
     */
    public String currentPath;
    /**
     * Browser state from saveBrowserState, put under the bundle key "true" each time
     * processingFragment gets new arguments, so the browser fragment receives it back.
     */
    public Bundle savedState;
    public boolean copyModeActive;
    /**
     * Created once in onCreate and reused. showDownloadQueue adds it with the tag "downloads", and
     * the four host and listener fields below all refer to it.
     */
    public DownloadQueueFragment downloadQueueFragment;
    public Fragment processingFragment;
    /**
     * The last fragment this activity placed in the container. replaceFragment and showFileManager
     * skip a fragment equal to it, and openFolder sets it to null so the next replace goes ahead.
     */
    public Fragment currentFragment;
    public Fragment fileManagerFragment;
    public BottomNavigationView bottomNavigation;
    public ConstraintLayout copyLayout;
    public ConstraintLayout pasteLayout;
    public ConstraintLayout creatorLayout;
    public ConstraintLayout titleCopyLayout;
    public ConstraintLayout collapsedPlayerLayout;
    public TextView playerItemName;
    public TextView playerItemTime;
    public TextView playerItemDuration;
    public ImageView closeButton;
    public ImageView pauseButton;
    public ImageView resumeButton;
    /**
     * After startNextDownload starts an item, this holds the running download. Between
     * requestDownload and the permission result it holds the item waiting to be queued instead. It
     * is set to null when startNextDownload finds the queue empty or every queued item canceled.
     */
    public DownloadItem currentDownload;
    public Analytics analytics;
    public PermissionDialogFragment permissionDialog;
    /**
     * These four fields all hold downloadQueueFragment under marker interfaces. The code casts
     * them back to DownloadQueueFragment before each call, so any other type would fail with
     * ClassCastException.
     */
    public ProgressController progressHost;
    public QueueController queueHost;
    public PlayerViewHost playerHost;
    public DownloadStateListener downloadStateListener;
    /**
     * Items waiting to download, in start order. startNextDownload takes the running item out of
     * this list and holds it in currentDownload.
     */
    public ArrayList<DownloadItem> downloadQueue = new ArrayList<>();
    /**
     * Passed to ActionRouter each time the player controls are bound.
     */
    public int selectedTab = 0;
    /**
     * Set when finished-file badges are pending at permission time. openDownloadsFolder acts only
     * while it is set and clears it, so the downloads folder opens once per pending batch.
     */
    public boolean fileManagerPending = false;
    /**
     * While true, the navigation listener rejects every tab selection. showGuideBackground and
     * hideGuideBackground toggle it.
     */
    public boolean guideShown = false;
    /**
     * While true, the processing tab cannot be selected. showShadow sets it and hideShadow clears
     * it.
     */
    public boolean shadowShown = false;
    /**
     * Lets the startup routing in onRequestPermissionsResult run once. It is reset to true when no
     * routing branch applies, so the next grant tries again.
     */
    public boolean firstLaunch = true;
    /**
     * Set when a share intent has put its own arguments on processingFragment. The next
     * processing-tab selection consumes it and accepts the tab without replacing those arguments.
     */
    public boolean shareIntentPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The Intercom client is set up before any view work, registers an unidentified user on
        // every onCreate, and is logged out in onDestroy.
        Intercom.client().setBottomPadding(88);
        Intercom.client().registerUnidentifiedUser();

        analytics = new Analytics(this);

        // Sizes are whole megabytes from integer division. Example: 68719476736 bytes total gives
        // 65536; with 17179869184 bytes free (16384 MB), the used value logged next is 65536 -
        // 16384 = 49152.
        long freeMb = Environment.getExternalStorageDirectory().getFreeSpace() / (1024*1024);
        long totalMb = Environment.getExternalStorageDirectory().getTotalSpace() / (1024*1024);
        analytics.logEvent("system", String.valueOf(totalMb), "local_total", "system", "local_total", String.valueOf(totalMb), null,0);
        analytics.logEvent("system", String.valueOf(totalMb - freeMb), "local_used", "system", "local_used", String.valueOf(totalMb - freeMb), null,0);

        new ProgressNotifier(this);

        // Bind views
        bottomNavigation = findViewById(R.id.bottom_navigation_bar);
        copyLayout = findViewById(R.id.constraint_layout_copy);
        pasteLayout = findViewById(R.id.constraint_layout_paste);
        creatorLayout = findViewById(R.id.constraint_layout_creator);
        titleCopyLayout = findViewById(R.id.constraint_layout_title_copy);
        collapsedPlayerLayout = findViewById(R.id.constraint_layout_collapsed_player);
        playerItemName = findViewById(R.id.text_view_player_item_name);
        playerItemDuration = findViewById(R.id.text_view_player_item_duration);
        playerItemTime = findViewById(R.id.text_view_player_item_time);
        closeButton = findViewById(R.id.image_view_close);
        pauseButton = findViewById(R.id.image_view_pause);
        resumeButton = findViewById(R.id.image_view_resume);

        // Sending the on-screen back arrow through onBackPressed gives it the same per-fragment
        // handling as the system back key.
        View backButton = findViewById(R.id.image_view_arrow_previous);
        backButton.setOnClickListener(v -> onBackPressed());

        // The same preferences file that other methods reopen by name. It stores the current
        // screen, the badge count, the download-in-progress flag and the copy-mode flag.
        eventPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        // Create fragments
        processingFragment = new ProcessingFragment();
        // These instances live as long as the activity. The isAdded checks and currentFragment
        // comparisons elsewhere depend on the same objects being reused.
        downloadQueueFragment = new DownloadQueueFragment();
        fileManagerFragment = new FileManagerFragment();
        permissionDialog = new PermissionDialogFragment();

        // Restore downloadQueue from DB
        DownloadDao_Impl downloadDao = (DownloadDao_Impl) App.databaseHolder.database.downloadDao();
        // The stored queue is read straight through the generated DAO's database handle on the
        // calling thread, here the main thread, before any fragment is shown.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM downloadObject", 0);
        Cursor cursor = downloadDao.__db.query(query);
        ArrayList<DownloadItem> restoredQueue;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. The
            // finally block still closes the cursor and releases the query, and the exception
            // leaves onCreate.
            int urlIndex = cursor.getColumnIndexOrThrow("url");
            int parentUrlIndex = cursor.getColumnIndexOrThrow("parentUrl");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int subnameIndex = cursor.getColumnIndexOrThrow("subname");
            int noAudioIndex = cursor.getColumnIndexOrThrow("noAudio");
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int imageIndex = cursor.getColumnIndexOrThrow("image");
            int filesizeIndex = cursor.getColumnIndexOrThrow("filesize");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int isCanceledIndex = cursor.getColumnIndexOrThrow("isCanceled");
            int isDeletedIndex = cursor.getColumnIndexOrThrow("isDeleted");
            int idIndex = cursor.getColumnIndexOrThrow("id");
            restoredQueue = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String url = cursor.getString(urlIndex);
                String parentUrl = cursor.getString(parentUrlIndex);
                String name = cursor.getString(nameIndex);
                String subname = cursor.getString(subnameIndex);
                // SQLite keeps booleans as integers, so any nonzero value reads as true.
                boolean noAudio = cursor.getInt(noAudioIndex) != 0;
                String title = cursor.getString(titleIndex);
                String image = cursor.getString(imageIndex);
                long filesize = cursor.getLong(filesizeIndex);
                String duration = cursor.getString(durationIndex);
                boolean isCanceled = cursor.getInt(isCanceledIndex) != 0;
                DownloadItem item = new DownloadItem(url, parentUrl, name, subname, noAudio, title, image, filesize,
                        duration, isCanceled);
                // isDeleted and id are not constructor arguments, so they are set afterwards. The
                // copies made in queueDownload and requestDownload carry id over.
                item.isDeleted = cursor.getInt(isDeletedIndex) != 0;
                item.id = cursor.getInt(idIndex);
                restoredQueue.add(item);
            }
        } finally {
            cursor.close();
            query.release();
        }
        // Rows keep cursor order, which becomes the start order for startNextDownload. An empty
        // table leaves an empty queue.
        downloadQueue = restoredQueue;
        // The queue screen observes this activity's queue, not one an earlier instance posted.
        App.queueLiveData.postValue(downloadQueue);

        // All queue listeners are backed by the download queue fragment
        progressHost = downloadQueueFragment;
        // The queue fragment fills all four roles, and startNextDownload, addToQueue and others
        // cast these fields straight back to it.
        queueHost = downloadQueueFragment;
        playerHost = downloadQueueFragment;
        downloadStateListener = downloadQueueFragment;
        // The cast happens here, so a processing fragment that is not a BrowserHost fails at
        // creation rather than at the first back press. onBackPressed calls onBackToHome on this
        // host.
        homeFragmentHost = (BrowserHost) processingFragment;

        // The "current_fragment" key takes fragment_processing, fragment_file_manager or
        // fragment_progress. The navigation listener and the permission result read it to decide
        // how to switch screens.
        eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();

        // Create broadcast receivers
        finishedReceiver = new DownloadFinishedReceiver(this);
        // Each receiver gets this activity. They are registered below and unregistered in
        // onDestroy, so they deliver only while this instance lives.
        preDownloadReceiver = new PreDownloadReceiver(this);
        progressReceiver = new DownloadProgressReceiver(this);
        noSpaceReceiver = new NoFreeSpaceReceiver(this);
        stopReceiver = new StopDownloadReceiver(this);
        resumeReceiver = new ResumeDownloadReceiver(this);
        collapseReceiver = new CollapsePlayerReceiver(this);

        // Check connectivity change on Nougat and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter connectionFilter = new IntentFilter();
            connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new ConnectivityReceiver();
            registerReceiver(connectivityReceiver, connectionFilter);
        }

        // Create intent filters for receivers
        IntentFilter finishedIntentFilter = new IntentFilter("intent_filter_broadcast_download_finished");
        // These action strings must match exactly what the download side broadcasts. A mismatch
        // leaves a receiver silent, with no error.
        IntentFilter progressIntentFilter = new IntentFilter("intent_filter_broadcast_download_progress");
        IntentFilter preDownloadIntentFilter = new IntentFilter("intent_filter_broadcast_pre_download");
        IntentFilter noSpaceIntentFilter = new IntentFilter("intent_filter_broadcast_no_free_space");
        IntentFilter stopIntentFilter = new IntentFilter("intent_filter_broadcast_stop_download");
        IntentFilter resumeIntentFilter = new IntentFilter("intent_filter_broadcast_resume_download");
        IntentFilter collapseIntentFilter = new IntentFilter("collapse_player_action");

        // Subscribe to broadcast receivers
        registerReceiver(finishedReceiver, finishedIntentFilter);
        // Each receiver gets matching broadcasts from now until onDestroy unregisters it.
        registerReceiver(progressReceiver, progressIntentFilter);
        registerReceiver(preDownloadReceiver, preDownloadIntentFilter);
        registerReceiver(noSpaceReceiver, noSpaceIntentFilter);
        registerReceiver(stopReceiver, stopIntentFilter);
        registerReceiver(resumeReceiver, resumeIntentFilter);
        registerReceiver(collapseReceiver, collapseIntentFilter);

        // Setup navigation bar

        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            // Returning true shows the tab as selected; returning false keeps the old tab.
            // setSelectedItemId calls elsewhere go through this same listener.
            if (guideShown) {
                return false;
            } else {
                switch (item.getItemId()) {
                    case R.id.action_processing_link:
                        // While the shadow overlay is up, or the browser is already in the
                        // container, selecting the processing tab changes nothing.
                        if (shadowShown) {
                            return false;
                        } else if (processingFragment.isAdded()) {
                            return false;
                        } else if (shareIntentPending) {
                            shareIntentPending = false;
                            return true;
                        } else {
                            // hasDownloads is true when an item runs or waits. Example:
                            // currentDownload null with one queued item gives true; null with an
                            // empty queue gives false.
                            Bundle bundle = new Bundle();
                            bundle.putBundle("true", savedState);
                            bundle.putBoolean("hasDownloads", currentDownload != null || !downloadQueue.isEmpty());
                            processingFragment.setArguments(bundle);

                            // The queue fragment sits on the back stack, so popping it with
                            // onBackPressed reveals the browser underneath instead of replacing
                            // it. currentFragment is then cleared.
                            if (currentFragment == downloadQueueFragment) {
                                onBackPressed();
                                currentFragment = null;
                            } else {
                                // Coming from the file manager, the browser replaces the container
                                // directly, with the same isAdded and currentFragment checks that
                                // replaceFragment applies.
                                if (eventPrefs.getString("current_fragment", "").equals("fragment_file_manager")) {
                                    if (!processingFragment.isAdded() && currentFragment != processingFragment) {
                                        FragmentManager fm = getSupportFragmentManager();
                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.replace(R.id.frame_layout_fragment_container, processingFragment)
                                                .commitAllowingStateLoss();
                                        currentFragment = processingFragment;
                                    }
                                } else {
                                    replaceFragment(processingFragment);
                                }
                            }
                            eventPrefs.edit().putString("current_fragment", "fragment_processing").apply();

                            analytics.logEvent("browser", "", "show","browser", "show", "", "true",5);

                            return true;
                        }

                    // Without write permission, the tab is refused and a request with code 2 goes
                    // out, whose result may switch screens. With the permission, a new
                    // DownloadsFragment replaces the container each time.
                    case R.id.action_finished:
                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission();

                            return false;
                        } else {
                            replaceFragment(new DownloadsFragment());

                            return true;
                        }

                    default:
                        return false;
                }
            }
        });

        // The bar's first child is its menu view, and that view's first child is the first tab.
        // The badge layout is inflated into that tab.
        BottomNavigationItemView badgeTab = (BottomNavigationItemView)
                ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        // Example: a stored count of 12 shows "9+", 3 shows "3", and 0 adds no badge view at all.
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            View view = LayoutInflater.from(this).inflate(R.layout.notification_badge, badgeTab, true);
            TextView textView = view.findViewById(R.id.notifications_badge);
            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) > 9) {
                textView.setText("9+");
            } else {
                textView.setText(String.valueOf(eventPrefs.getInt("shared_prefs_finished_files_badges", 0)));
            }
        }

        // Request storage write permission
        requestStoragePermission();

        // Schedule local notifications after a day, a week and four weeks
        LocalNotificationScheduler notificationSender = new LocalNotificationScheduler(this);
        HashMap<Integer, Long> localNotificationsMap = notificationSender.intervals;
        // Keys 1 to 3 get delays of one day, 604800000 ms (7 × 86400000) and 2419200000 ms (28 ×
        // 86400000). The map is the scheduler's own field, filled before schedule runs.
        localNotificationsMap.put(1, AlarmManager.INTERVAL_DAY);
        localNotificationsMap.put(2, 604800000L);
        localNotificationsMap.put(3, 2419200000L);
        notificationSender.schedule(this, false, 0, null, -1);

        // FLAG_NO_CREATE returns null when no PendingIntent with this component, action and
        // request code exists. The daily alarm is therefore set only when none is registered.
        // Extras play no part in the match.
        Intent discoverIntent = new Intent(this, RediscoverDayBroadcastReceiver.class);
        discoverIntent.setAction("rediscover");
        boolean isRediscoverWorking = (PendingIntent.getBroadcast(this, 67362, discoverIntent, PendingIntent.FLAG_NO_CREATE) != null);

        if (!isRediscoverWorking) {
            // Setup and start an alarm clock to rediscover retention daily
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intentRediscover = new Intent(this, RediscoverDayBroadcastReceiver.class);
            intentRediscover.setAction("rediscover");
            PendingIntent pendingIntentRediscover = PendingIntent.getBroadcast(this, 67362, intentRediscover, PendingIntent.FLAG_UPDATE_CURRENT);
            long repeatTimeRediscover = AlarmManager.INTERVAL_DAY;
            // The first run is 93600000 ms from now, that is 26 hours, then once per INTERVAL_DAY.
            // RTC alarms do not wake the device; a due alarm fires at the next wake-up.
            long firstTrigger = System.currentTimeMillis() + 93600000L;
            alarmManager.setRepeating(AlarmManager.RTC, firstTrigger, repeatTimeRediscover, pendingIntentRediscover);
        }

        // The same existence check for the hourly alarm, matched by its own action and request
        // code.
        Intent whatsappIntent = new Intent(this, WhatsAppBroadcastReceiver.class);
        whatsappIntent.setAction("whats_app");
        boolean isWhatsAppWorking = (PendingIntent.getBroadcast(this, 23672, whatsappIntent, PendingIntent.FLAG_NO_CREATE) != null);

        if (!isWhatsAppWorking) {
            // Setup and start an alarm clock to show whatsapp card repeatedly
            AlarmManager alarmManagerWhatsApp = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intentWhatsApp = new Intent(this, WhatsAppBroadcastReceiver.class);
            intentWhatsApp.setAction("whats_app");
            PendingIntent pendingIntentWhatsApp = PendingIntent.getBroadcast(this, 23672, intentWhatsApp, PendingIntent.FLAG_UPDATE_CURRENT);
            long repeatTimeWhatsApp = AlarmManager.INTERVAL_HOUR;
            // Fires first one hour after setup and then hourly, also as a non-waking RTC alarm.
            long firstTriggerWhatsApp = System.currentTimeMillis() + repeatTimeWhatsApp;
            alarmManagerWhatsApp.setRepeating(AlarmManager.RTC, firstTriggerWhatsApp, repeatTimeWhatsApp, pendingIntentWhatsApp);
        }

        // The close, pause and resume buttons and the collapsed player layout are handed to
        // ActionRouter.bindControls, together with the selected tab.
        ActionRouter actionRouter = new ActionRouter();
        actionRouter.bindControls(this, closeButton, pauseButton, resumeButton, collapsedPlayerLayout, selectedTab);
    }

    @Override
    public void onDestroy() {
        // Every receiver registered in onCreate is unregistered below, the Nougat-only one after a
        // null check. Unregistering one that was never registered would throw
        // IllegalArgumentException.
        super.onDestroy();

        // Logout from Intercom
        Intercom.client().logout();

        // Unregister broadcast receivers
        unregisterReceiver(finishedReceiver);
        unregisterReceiver(preDownloadReceiver);
        unregisterReceiver(progressReceiver);
        unregisterReceiver(noSpaceReceiver);
        unregisterReceiver(stopReceiver);
        unregisterReceiver(resumeReceiver);
        unregisterReceiver(collapseReceiver);
        // Registered in onCreate only from Nougat on.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        // While a download runs, the engine's listener is dropped so it stops calling into this
        // finished activity. The engine is released after that in every case.
        if (eventPrefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            Downloader downloader = App.downloader;
            downloader.listener = null;
        }

        // These app-wide flags describe this activity's player views, which go away with it.
        // onResume reads the collapsed flag.
        App.isPlayerShown = false;
        App.isCollapsedPlayerShown = false;

        Downloader downloader = App.downloader;
        downloader.release();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Routes a reused activity's new intent in priority order: share text, notification tap,
        // retention tap, then zip file. Only the first match runs.
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            // Open the shared link in share mode
            SharedPreferences.Editor editor = eventPrefs.edit();
            // Share mode and the time it began are saved before the text is passed on.
            editor.putString("mode", "share");
            editor.putLong("insert_mode_time_label", System.currentTimeMillis()).apply();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
            // If the browser is already in the container, the text goes straight to it; otherwise
            // it travels in the fragment's arguments.
            if (fragment instanceof ProcessingFragment) {
                ((ProcessingFragment) fragment).handleSharedText(intent.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                // The replace commit is scheduled on the main thread rather than run at once, so
                // arguments set right after still precede the fragment's creation.
                replaceFragment(processingFragment);
                processingFragment.setArguments(bundle);
                // Consumed by the selection below, which then keeps the share bundle.
                shareIntentPending = true;
            }

            // The tab selection that follows goes through the navigation listener. With
            // shareIntentPending set, the tab is accepted and the flag cleared. When the browser
            // was already added, the listener refuses and nothing changes.
            analytics.logEvent("system", "", "session_start_share", "system","session_start_share", "",null,0);

            // Show processingFragment
            bottomNavigation.setSelectedItemId(R.id.action_processing_link);

        } else if (intent.getIntExtra("local_notif_state", 0) != 0) {
            // false marks a notification reaching a running activity; the first-launch path passes
            // true.
            new IntentHandler().handleNotification(intent, this, this, processingFragment, downloadQueue, bottomNavigation, false, analytics);

        } else if (intent.getAction() != null && intent.getAction().equals("retention")) {
            // Retention handling runs before the downloads screen is swapped in. Unlike the
            // first-launch path, no permission check is made here.
            RetentionHandler retentionHandler = new RetentionHandler(this);
            retentionHandler.handle();

            replaceFragment(new DownloadsFragment());

            analytics.logEvent("notification", "retention", "click", "notification","click", "retention",null,0);

        } else if (intent.getType() != null && intent.getType().equals("application/zip")) {
            // Only a zip intent carrying a data URI is passed on; one without data is ignored.
            if (intent.getData() != null) {
                new IntentHandler().handleZip(intent, eventPrefs, this);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reopens the events file by name and clears the timer flag on every pause.
        SharedPreferences sharedPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        sharedPrefs.edit().putBoolean("collapsed_players_timer_is_running", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The collapsed player is bound again on each resume while the app-wide flag says it is
        // showing; otherwise its layout is hidden.
        if (App.isCollapsedPlayerShown) {
            // Setup and start player handler for a current download
            ActionRouter actionRouter = new ActionRouter();
            actionRouter.bindPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName, playerItemDuration,
                    collapsedPlayerLayout, selectedTab);
        } else {
            collapsedPlayerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity returning RESULT_OK binds the collapsed player again, whatever its request
        // code.
        if (resultCode == RESULT_OK) {
            new ActionRouter().bindPlayer(this, playerItemTime, pauseButton, resumeButton, playerItemName,
                    playerItemDuration, collapsedPlayerLayout, selectedTab);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 comes from requestDownload; code 2 comes from requestStoragePermission and the
        // finished tab. Other codes from requestWritePermission do nothing here. An empty
        // grantResults, as when the request is interrupted, counts as a denial.
        switch (requestCode) {
            case 1: {
                // If request is granted, copy PDF to sdcard and start downloading
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Once granted, the welcome PDF is copied and the item saved by
                    // requestDownload joins the tail of the queue. startNextDownload then starts
                    // the first startable item if nothing runs. Unlike addToQueue, no database row
                    // is written here.
                    copyWelcomePdf();
                    downloadQueue.add(currentDownload);
                    App.queueLiveData.postValue(downloadQueue);
                    startNextDownload();
                    Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
                    if (containerFragment instanceof ProcessingFragment) {
                        ((ProcessingFragment) containerFragment).onStoragePermissionGranted();
                    }

                    analytics.logEvent("system", "", "push_allowed", "system","push_allowed", "",null,0);
                    analytics.logEvent("system", "", "storage_permitted", "system","storage_permitted", "",null,0);

                } else {
                    // If request is denied, show permission dialog
                    showPermissionDialog(1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Every grant with code 2 calls copyWelcomePdf, which copies only on its first
                    // run.
                    copyWelcomePdf();

                    App.isStoragePermitted = true;

                    // When the file manager is the current screen, the routing below is skipped
                    // and only the analytics events run.
                    if (!(eventPrefs.getString("current_fragment", "").equals("fragment_file_manager"))) {
                        // The first grant routes on the launch intent and takes the first match:
                        // share text, activated user, notification tap, retention tap, zip file,
                        // then plain permission.
                        if (firstLaunch) {
                            firstLaunch = false;

                            // The same share handling as onNewIntent, read from the launch intent
                            // instead.
                            if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
                                // Open the shared link in share mode
                                Intent intent = getIntent();
                                SharedPreferences.Editor editor = eventPrefs.edit();
                                editor.putString("mode", "share");
                                editor.putLong("insert_mode_time_label", System.currentTimeMillis()).apply();
                                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
                                if (fragment instanceof ProcessingFragment) {
                                    ((ProcessingFragment) fragment).handleSharedText(intent.getStringExtra(Intent.EXTRA_TEXT));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("bundle_share_youtube", intent.getStringExtra(Intent.EXTRA_TEXT));
                                    replaceFragment(processingFragment);
                                    processingFragment.setArguments(bundle);
                                    shareIntentPending = true;
                                }

                                analytics.logEvent("system", "", "session_start_share", "system","session_start_share", "",null,0);

                                // Open the processing tab
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);

                            } else if (App.preferences.sharedPreferences.getBoolean(PrefKey.ACTIVATED_USER.key, false)) {
                                // An activated user opens straight into the browser, carrying the
                                // saved browser state.
                                Bundle bundle = new Bundle();
                                bundle.putBundle("true", savedState);
                                processingFragment.setArguments(bundle);
                                replaceFragment(processingFragment);
                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);

                            } else if (getIntent().getIntExtra("local_notif_state", 0) != 0) {
                                // true marks this as handled at launch, as opposed to onNewIntent.
                                new IntentHandler().handleNotification(getIntent(), this, this, processingFragment, downloadQueue, bottomNavigation, true, analytics);

                            } else if (getIntent().getAction() != null && getIntent().getAction().equals("retention")) {
                                RetentionHandler retentionHandler = new RetentionHandler(this);
                                retentionHandler.handle();

                                // Here the downloads screen opens only if write permission holds.
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {

                                    replaceFragment(new DownloadsFragment());

                                    analytics.logEvent("notification", "retention", "click", "notification", "click", "retention", null, 0);
                                }

                            } else if (getIntent().getType() != null && getIntent().getType().equals("application/zip")) {
                                if (getIntent().getData() != null) {
                                    new IntentHandler().handleZip(getIntent(), eventPrefs, this);
                                }
                            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // The default first screen is the browser, opened through the tab
                                // so the bar's selection matches.
                                Bundle bundle = new Bundle();
                                bundle.putBundle("true", savedState);
                                processingFragment.setArguments(bundle);
                                replaceFragment(processingFragment);

                                bottomNavigation.setSelectedItemId(R.id.action_processing_link);

                                analytics.logEvent("browser_show", "true", "true", "browser", "show", "true", "true",5);

                            } else {
                                // No branch applied, so the next code 2 grant tries this routing
                                // again.
                                firstLaunch = true;
                            }
                        } else {
                            // Later grants switch to the file manager and make sure the app folder
                            // exists; mkdir creates only that one level.
                            eventPrefs.edit().putString("current_fragment", "fragment_file_manager").apply();

                            File defaultPath = new File(Environment.getExternalStorageDirectory() + "/VideoDownloaderPro");
                            if (!defaultPath.exists()) {
                                defaultPath.mkdir();
                            }

                            // With finished-file badges pending, the badge is cleared and the
                            // downloads folder opens instead of the last path.
                            if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
                                clearBadgeAt(bottomNavigation, 0);
                                fileManagerPending = true;
                            }

                            // Folder loading runs off the main thread. clearBadgeAt posts its view
                            // change to the UI thread, and its runnable rechecks the count because
                            // this thread can post a second clear through openDownloadsFolder.
                            Thread thread = new Thread(() -> {
                                if (!fileManagerPending) {

                                    // The last browsed path, or "" when none is stored.
                                    String rootPath = eventPrefs.getString("shared_prefs_current_path", "");
                                    new FolderLoader(rootPath, this, false,
                                            false, false, null);
                                } else {
                                    openDownloadsFolder();
                                }
                            });
                            thread.start();

                        }
                    }

                    analytics.logEvent("system", "", "push_allowed", "system","push_allowed", "",null,0);
                    analytics.logEvent("system", "", "storage_permitted", "system","storage_permitted", "",null,0);

                } else {
                    // On denial, the explanation dialog is shown with code 2.
                    showPermissionDialog(2);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {

        // The fragment now in the container decides how back is handled. Anything other than the
        // browser or the downloads screen gets the default.
        Fragment containerFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);

        boolean shouldBackPress = false;

        if (containerFragment instanceof ProcessingFragment) {
            // Handle BACK presses of main fragment
            ProcessingFragment mainFragment = (ProcessingFragment) containerFragment;

            // Order of handling: close an open menu, else drop search focus, else go back in the
            // web view, else show the browser home. Only when the home is already visible does
            // back leave the screen.
            if (mainFragment.isMenuOpened) {
                mainFragment.isClosedByBack = true;
                mainFragment.isEditing = false;
                mainFragment.closeMenu();
            } else if (mainFragment.isSearchFocused) {
                mainFragment.isEditing = false;
                mainFragment.clearSearchFocus();
            } else {
                // A pending suggestion call is canceled and suggestions hidden before any
                // navigation.
                if (mainFragment.pendingCall != null) {
                    mainFragment.pendingCall.cancel();
                }
                mainFragment.hideSuggestions();
                if (((LollipopFixedWebView) mainFragment.findView(R.id.webView)) != null &&
                        ((LollipopFixedWebView) mainFragment.findView(R.id.webView)).canGoBack()) {

                    ((LollipopFixedWebView) mainFragment.findView(R.id.webView)).goBack();
                    // The URL of the history's current entry becomes the fragment's current URL,
                    // or "" when there is no entry or its URL is null.
                    String url = "";
                    WebBackForwardList backForwardList = ((LollipopFixedWebView) mainFragment.findView(R.id.webView)).copyBackForwardList();
                    WebHistoryItem item = backForwardList != null ? backForwardList.getCurrentItem() : null;
                    if (item != null) {
                        url = item.getUrl();
                        if (url == null) {
                            url = "";
                        }
                    }

                    mainFragment.currentUrl = url;

                    backForwardList = ((LollipopFixedWebView) mainFragment.findView(R.id.webView)).copyBackForwardList();
                    // With a single history entry, or on the search home page, the address field
                    // is cleared instead of showing a URL.
                    if ((backForwardList != null && backForwardList.getSize() == 1) || mainFragment.currentUrl.equals("https://www.google.com/")) {
                        ((MonitoringEditText) mainFragment.findView(R.id.url)).setText("");
                    } else {
                        mainFragment.updateUrl(mainFragment.currentUrl);
                        ((MonitoringEditText) mainFragment.findView(R.id.url)).setText(mainFragment.currentUrl);
                    }

                } else if (((BrowserHome) mainFragment.findView(R.id.browserHome)).getVisibility() == View.GONE) {

                    // The browser home was hidden, so back brings it up instead of leaving.
                    mainFragment.showBrowserHome();

                } else {
                    shouldBackPress = true;
                }
            }

            // The default back pops the back stack or finishes the activity; the host is then told
            // the browser went back home.
            if (shouldBackPress) {
                super.onBackPressed();
                homeFragmentHost.onBackToHome();
            }
        } else if (containerFragment instanceof DownloadsFragment) {

            // Handle BACK presses of the downloads fragment
            DownloadsFragment downloadsFragment = (DownloadsFragment) containerFragment;

            // In selection mode, back clears the selection in the bar, in the fragment and in each
            // media page that exists; pages still null are skipped. shouldBackPress stays false
            // here, so the live-data event below is posted as well.
            if (downloadsFragment.isSelectionMode) {
                downloadsFragment.selectionBar.hide();
                downloadsFragment.resetState();
                DownloadsPagerAdapter adapter = downloadsFragment.adapter;
                VideosFragment videosFragment = adapter.videosFragment;
                if (videosFragment != null) {
                    videosFragment.exitSelectionMode();
                }
                AudiosFragment audiosFragment = adapter.audiosFragment;
                if (audiosFragment != null) {
                    audiosFragment.exitSelectionMode();
                }
                ImagesFragment imagesFragment = adapter.imagesFragment;
                if (imagesFragment != null) {
                    imagesFragment.exitSelectionMode();
                }
            } else {
                // Outside selection mode, the activity takes back only at the downloads root.
                // Deeper in, the fragment is told through App.backPressedLiveData.
                shouldBackPress = downloadsFragment.isAtRoot;
            }

            if (shouldBackPress) {
                super.onBackPressed();
            } else {
                App.backPressedLiveData.postValue(Unit.INSTANCE);
            }

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreatorFocusChanged(boolean focusable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void removeFromQueue(DownloadItem download) {

        // Remove from downloadQueue
        removeDownloadRecord(download);
        // The database row and its notification alarm are removed first. List removal uses equals
        // and drops only the first equal entry. The running item is not in the list, so removing
        // it leaves the list unchanged.
        downloadQueue.remove(download);
        ((DownloadQueueFragment) queueHost).updateQueue(downloadQueue);
        App.queueLiveData.postValue(downloadQueue);

        // The playing item, when it is the one removed, is flagged deleted and posted again so
        // observers redraw it.
        if (App.playbackLiveData.getValue() != null && App.playbackLiveData.getValue().item == download) {
            App.playbackLiveData.getValue().item.isDeleted = true;
            App.playbackLiveData.postValue(App.playbackLiveData.getValue());
        }
    }

    @Override
    public void resumeDownload(DownloadItem download, int position) {

        // A null item is ignored. position indexes downloadQueue and must be in range, or set
        // throws IndexOutOfBoundsException. The stored row and notification are deleted, the item
        // is uncanceled in place, and startNextDownload then starts the first non-canceled item if
        // nothing is running.
        if (download != null) {
            removeDownloadRecord(download);

            download.isCanceled = false;
            downloadQueue.set(position, download);
            ((DownloadQueueFragment) queueHost).updateQueue(downloadQueue);
            App.queueLiveData.postValue(downloadQueue);

            startNextDownload();
        }

    }

    @Override
    public void addToQueue(DownloadItem download) {

        // Save to DB and schedule a notification for it
        DownloadDao_Impl downloadDao = (DownloadDao_Impl) App.databaseHolder.database.downloadDao();
        // Rows are keyed by title. A title already stored skips both the insert and the
        // notification, yet the item still joins the queue below. Example: adding the same title
        // twice stores one row and queues two entries.
        DownloadItem prevItem = downloadDao.getByTitle(download.title);
        if (prevItem == null) {
            // The insert counts only once setTransactionSuccessful runs. If insert throws,
            // endTransaction rolls it back and the exception leaves this method.
            downloadDao.__db.beginTransaction();
            try {
                downloadDao.__insertionAdapterOfDownloadItem.insert(download);
                downloadDao.__db.setTransactionSuccessful();
            } finally {
                downloadDao.__db.endTransaction();
            }

            AppDatabase database = App.databaseHolder.database;
            String itemTitle = download.title;
            if (itemTitle != null) {
                NotificationDao_Impl dao = (NotificationDao_Impl) database.notificationDao();
                DownloadNotification downloadNotification = dao.getByTitle(itemTitle);
                if (downloadNotification == null) {

                    // The random id may be negative or repeat an earlier one. removeDownloadRecord
                    // later finds this row by title and cancels the alarm by this id.
                    int notificationId = new Random().nextInt();
                    int notifPosition = 1;

                    // 67322 goes both into the notification row and to schedule below, together
                    // with position 1.
                    downloadNotification = new DownloadNotification(itemTitle, 67322, notificationId, notifPosition);

                    dao.__db.beginTransaction();
                    try {
                        dao.__insertionAdapterOfDownloadNotification.insert(downloadNotification);
                        dao.__db.setTransactionSuccessful();
                    } finally {
                        dao.__db.endTransaction();
                    }

                    LocalNotificationScheduler notificationSender = new LocalNotificationScheduler(this, notificationId);
                    notificationSender.schedule(notificationSender.context, true, 67322,
                            itemTitle, notifPosition);
                }
            }
        }

        // Add to downloadQueue
        downloadQueue.add(download);
        ((DownloadQueueFragment) queueHost).updateQueue(downloadQueue);
        // The queue fragment's list is updated directly, and observers receive the same list
        // through the live data.
        App.queueLiveData.postValue(downloadQueue);

        // With no download running, stopping the service and clearing the in-progress flag let
        // startNextDownload start the queue head at once instead of returning early. A running
        // download goes on, and the new item waits behind it.
        if (currentDownload == null) {
            Intent intent = new Intent(this, DownloadService.class);
            intent.setAction("service_stop_action");
            intent.putExtra("current_download_object", "");
            stopService(intent);
            eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();
        }

        // The new item starts only when it is the first startable entry and nothing runs;
        // otherwise it waits.
        startNextDownload();
    }

    @Override
    public void queueDownload(DownloadItem download) {

        // The copy strips "!", "'", "*" and "~" from the name, so "Top!Clip*~" becomes "TopClip";
        // the other fields and id carry over. Only the list changes: no database row, no live-data
        // post and no start.
        DownloadItem copy = new DownloadItem(download.url, download.parentUrl, download.name.replace("!","")
                .replace("\'", "").replace("*","").replace("~",""),
                download.subname, download.noAudio, download.title,
                download.image, download.filesize, download.duration, download.isCanceled);
        copy.id = download.id;

        // Add to downloadQueue
        downloadQueue.add(copy);
    }

    @Override
    public void cancelDownload(DownloadItem download) {
        ((DownloadQueueFragment) downloadStateListener).setIdle(true);

        // The in-progress flag is cleared before anything else so the final startNextDownload can
        // start the next item right away. The given item leaves the list if present, and the
        // service is stopped before that start.
        eventPrefs.edit().putBoolean("shared_prefs_is_download_in_progress", false).apply();

        downloadQueue.remove(download);
        App.queueLiveData.postValue(downloadQueue);

        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("service_stop_action");
        intent.putExtra("current_download_object", "");
        stopService(intent);

        startNextDownload();
    }

    @Override
    public void showGuideBackground() {
        // The flag is set on every version, but the faded-in background appears only from Lollipop
        // on.
        guideShown = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Fades from transparent to opaque over 1000 ms. Visibility is set right after the
            // start so the view shows during the fade.
            AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(1000);
            findViewById(R.id.guide_bg).startAnimation(inAnimation);
            findViewById(R.id.guide_bg).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideGuideBackground() {
        guideShown = false;

        // The flag clears first; a background that is already gone needs no fade-out.
        if (findViewById(R.id.guide_bg).getVisibility() == View.GONE) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(1000);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view animation does not change visibility, so without this the background
                    // would show again once the fade ended.
                    MainActivity.this.findViewById(R.id.guide_bg).setVisibility(View.GONE);
                }

            });
            findViewById(R.id.guide_bg).startAnimation(outAnimation);
        }
    }

    @Override
    public void saveBrowserState(Bundle active) {
        // Kept in memory only; each processing-tab selection hands it back in the fragment's
        // arguments.
        savedState = active;
    }

    @Override
    public void requestDownload(DownloadItem download, String action) {

        // The same name cleanup as queueDownload. The copy waits in currentDownload until the code
        // 1 permission result appends it to the queue.
        DownloadItem copy = new DownloadItem(download.url, download.parentUrl, download.name.replace("!","")
                .replace("\'", "").replace("*","").replace("~",""),
                download.subname, download.noAudio, download.title,
                download.image, download.filesize, download.duration, download.isCanceled);
        copy.id = download.id;

        currentDownload = copy;

        // Request permission to store the file
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // The flag is written whether or not the tracker is enabled, so the first-download event
        // is attempted at most once per preferences file.
        SharedPreferences sharedPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        if (!sharedPrefs.getBoolean("shared_prefs_event_first_download", false)) {
            AdjustEvent firstDownloadEvent = new AdjustEvent("YOUR_EVENT_TOKEN");
            AdjustInstance trackerInstance = Adjust.getDefaultInstance();
            if (trackerInstance.isEnabled()) {
                trackerInstance.trackEvent(firstDownloadEvent);
            }
            sharedPrefs.edit().putBoolean("shared_prefs_event_first_download", true).apply();
        }
    }

    @Override
    public void openFolder(String path, String title) {

        // Remove fileManagerFragment
        getSupportFragmentManager().beginTransaction().remove(fileManagerFragment).commitAllowingStateLoss();

        // The file manager is marked current before the loader runs. currentFragment is cleared so
        // a later replaceFragment is not skipped.
        eventPrefs.edit()
                .putString("current_fragment", "fragment_file_manager")
                .apply();

        currentFragment = null;

        // Builds the path relative to the external storage root. Example: root
        // "/storage/emulated/0" and path "/storage/emulated/0/Movies/Clips" give "Movies/Clips"; a
        // path no longer than root gives "". Only lengths are compared, so path must begin with
        // root followed by a separator.
        String root = "" + Environment.getExternalStorageDirectory();
        String folderName;
        if (path.length() > root.length()) {
            folderName = path.substring(root.length() + 1);
        } else {
            folderName = "";
        }

        new FolderLoader(folderName, this,
                false, true,
                false, title);
    }

    @Override
    public void requestWritePermission(int requestCode) {
        // The caller's code comes back through onRequestPermissionsResult, which acts only on
        // codes 1 and 2.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    @Override
    public void openDirectory(String path, String name) {
        // The path and name are stored before a new downloads screen replaces the container. With
        // no preferences yet, only the replacement happens.
        if (eventPrefs != null) {
            eventPrefs.edit()
                    .putBoolean("open_directory", true)
                    .putString("open_directory_path", path)
                    .putString("open_directory_name", name)
                    .apply();
        }

        replaceFragment(new DownloadsFragment());
    }

    @Override
    public void openProcessingTab() {
        // Goes through the navigation listener, so the guide, shadow and already-added checks
        // still apply.
        bottomNavigation.setSelectedItemId(R.id.action_processing_link);
    }

    @Override
    public void showDownloadQueue() {
        // Nothing happens while the queue screen reports itself open.
        if (downloadQueueFragment.isOpened) {
            return;
        }
        eventPrefs.edit().putString("current_fragment", "fragment_progress").apply();
        Bundle bundle = new Bundle();
        // The arguments carry the current list and the running item, which may be null.
        bundle.putParcelableArrayList("array_list_download_queue", downloadQueue);
        bundle.putParcelable("current_download_object", currentDownload);
        downloadQueueFragment.setArguments(bundle);

        // Drop a previously added queue fragment before adding it again
        Fragment previous = getSupportFragmentManager().findFragmentByTag("downloads");
        // Removal of an earlier tagged instance is committed first. The add below goes on the back
        // stack so back pops it, and the navigation listener relies on that.
        if (previous != null) {
            getSupportFragmentManager().beginTransaction().remove(previous).commit();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        try {
            transaction.add(R.id.frame_layout_fragment_container, downloadQueueFragment, "downloads")
                    .addToBackStack("downloads").commitAllowingStateLoss();
            currentFragment = downloadQueueFragment;
        } catch (Exception e) {
            // On failure the stack trace is printed and currentFragment keeps its old value.
            e.printStackTrace();
        }
    }

    @Override
    public int getFirstTabLeft() {
        // Screen x of the first tab's left edge. Example: a bar that starts at the screen edge
        // gives 0.
        View firstTab = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(0);
        int[] location = new int[2];
        firstTab.getLocationOnScreen(location);
        return location[0];
    }

    @Override
    public void showShadow() {

        // The flag is set first, so the processing tab is locked even below Lollipop, where the
        // overlay stays hidden.
        shadowShown = true;

        final int shadowWidthPx =
                getResources().getDimensionPixelSize(R.dimen.bottom_sheet_shadow_width);

        // The right shadow piece ends one shadow width past the first tab's left edge.
        ViewGroup.LayoutParams params = findViewById(R.id.right).getLayoutParams();
        params.width = getFirstTabLeft() + shadowWidthPx;
        findViewById(R.id.right).setLayoutParams(params);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) findViewById(R.id.left).getLayoutParams();

        View processingTab = ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(1);

        int[] location = new int[2];
        processingTab.getLocationOnScreen(location);
        // Example: the first tab at x 0, the second at x 270 and a 12 px shadow give a right width
        // of 12 and a left margin of 270 - 0 - 24 = 246.
        layoutParams.leftMargin = location[0] - getFirstTabLeft() - (2 * shadowWidthPx);

        LinearLayout layout = findViewById(R.id.shadow_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(1000);
            layout.startAnimation(inAnimation);
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openFinishedTab() {
        // The selection passes the listener's permission check; openDownloadsFolder then acts only
        // if finished files were pending.
        bottomNavigation.setSelectedItemId(R.id.action_finished);
        openDownloadsFolder();
    }

    @Override
    public void hideShadow() {

        // Clearing the flag first unlocks the processing tab while the fade-out still runs.
        shadowShown = false;

        final LinearLayout layout = findViewById(R.id.shadow_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setDuration(1000);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // layout is final so the listener can hide it at the end of the fade; without
                    // that, the overlay would show again.
                    layout.setVisibility(View.GONE);
                }

            });
            layout.startAnimation(outAnimation);
        }
    }

    @Override
    public void incrementFinishedBadge() {
        // Count a finished file and show it on the badge
        SharedPreferences sharedPrefs = getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);
        // The count is read and written in the same events file, rising 0, 1, 2 on successive
        // calls.
        sharedPrefs.edit().putInt("shared_prefs_finished_files_badges", sharedPrefs.getInt("shared_prefs_finished_files_badges", 0) + 1).apply();

        // The badge view is redrawn only while the finished or processing tab is selected; the
        // stored count rises either way.
        switch (bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()).getItemId()) {
            case R.id.action_finished: {
                updateBadge();
                break;
            }

            case R.id.action_processing_link: {
                updateBadge();
                break;
            }
        }
    }

    @Override
    public void clearFinishedBadge() {
        clearBadgeAt(bottomNavigation, 0);
    }

    /**
     * Starts the first queue entry that is not canceled, unless the queue is empty or the
     * "shared_prefs_is_download_in_progress" flag is set. Callers that want a fresh start clear
     * that flag first, as cancelDownload does, and addToQueue while none runs. A started item
     * leaves downloadQueue and is held in currentDownload, so the queue never holds the running
     * download.
     */
    public final void startNextDownload() {
        // Start the first download of the queue that is not canceled

        if (downloadQueue.size() == 0 || eventPrefs.getBoolean("shared_prefs_is_download_in_progress", false)) {
            // While a download runs, the queue is left alone. Only an empty queue clears
            // currentDownload, hides the progress view and posts a fresh empty list.
            if (downloadQueue.size() == 0) {
                currentDownload = null;
                // progressContainer is null until the queue fragment has built its views.
                if (((DownloadQueueFragment) playerHost).progressContainer != null) {
                    ((DownloadQueueFragment) playerHost).progressContainer.setVisibility(View.GONE);
                }

                App.queueLiveData.postValue(new ArrayList<>());
            }
        } else {
            // The head is startable only when it is non-null and not canceled.
            boolean headNotStartable = true;
            if (downloadQueue.get(0) != null) {
                if (!downloadQueue.get(0).isCanceled) {
                    headNotStartable = false;
                }
            }

            if (!headNotStartable) {
                DownloadItem downloadItem = downloadQueue.get(0);

                // The service is started with the head item as an extra before the list changes.
                // updateQueue and the live data then show the shortened list, and the queue screen
                // leaves idle.
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction("service_start_action");
                intent.putExtra("current_download_object", downloadItem);
                startService(intent);

                currentDownload = downloadQueue.get(0);

                downloadQueue.remove(0);
                ((DownloadQueueFragment) queueHost).updateQueue(downloadQueue);
                ((DownloadQueueFragment) downloadStateListener).setIdle(false);
                App.queueLiveData.postValue(downloadQueue);
            } else {
                if (downloadQueue.size() > 0) {
                    // A full scan decides whether rotating can ever reach a startable item.
                    boolean anyStartable = false;

                    // Check for any not canceled downloadItem in downloadQueue
                    for (int i = 0; i < downloadQueue.size(); i++) {
                        if (downloadQueue.get(i) != null) {
                            if (!downloadQueue.get(i).isCanceled) {
                                anyStartable = true;
                            }
                        }
                    }

                    if (anyStartable) {
                        // Move first item to the last item of downloadQueue, and start next download
                        downloadQueue.add(downloadQueue.get(0));
                        // Moves the blocked head to the tail and retries. Example: [A canceled, B,
                        // C] becomes [B, C, A], and B starts. The scan above guarantees a
                        // startable entry, so the recursion ends within one pass.
                        downloadQueue.remove(0);
                        startNextDownload();
                    } else {
                        // Every entry is canceled, so the queue stays as it is and the screen
                        // shows idle.
                        currentDownload = null;
                        ((DownloadQueueFragment) downloadStateListener).setIdle(true);
                    }
                } else {
                    ((DownloadQueueFragment) downloadStateListener).setIdle(true);
                }
            }
        }

    }

    public final void copyWelcomePdf() {
        // Copy the welcome PDF to external storage once
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + "/VideoDownloaderPro/Welcome to VDP.pdf");

        // PDF_CREATED gates the whole copy. The first call deletes any existing file, sets the
        // flag and copies; every later call does nothing. The flag is saved before copying, so a
        // failed copy is not retried.
        boolean pdfCreated = App.preferences.sharedPreferences.getBoolean(PrefKey.PDF_CREATED.key, false);
        if (!pdfCreated && file.exists()) {
            file.delete();
        }

        if (!pdfCreated) {
            SharedPreferences.Editor editor = App.preferences.sharedPreferences.edit();
            editor.putBoolean(PrefKey.PDF_CREATED.key, true);
            editor.apply();
        }

        if (!pdfCreated) {

            File appFolder = new File(Environment.getExternalStorageDirectory().toString() + "/VideoDownloaderPro");

            if (!appFolder.exists()) {
                // mkdirs also creates any missing parent folders.
                appFolder.mkdirs();
            }

            AssetManager am = getAssets();

            // Both streams close when the block ends, on error too. The asset is copied in
            // 1024-byte chunks until read returns -1.
            try (InputStream inputStream = am.open("Welcome to VDP.pdf");
                 OutputStream os = new FileOutputStream(file.getAbsolutePath())) {
                byte[] buff = new byte[1024];
                int read = inputStream.read(buff);
                while (read != -1) {
                    os.write(buff, 0, read);
                    read = inputStream.read(buff);
                }
            } catch (Exception e) {
                // A failed copy is left as it is.
            }
        }
    }

    /**
     * Asks for write and read storage with code 2. The result handling checks only the first
     * entry, which is the write permission.
     */
    @Override
    public void requestStoragePermission() {
        // Request storage write permission
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
    }

    public final void removeDownloadRecord(DownloadItem download) {
        // Remove download record from DB
        DownloadDao_Impl downloadDao = (DownloadDao_Impl) App.databaseHolder.database.downloadDao();
        // The lookup is by title, so the stored row with that title is removed even if it came
        // from a different item object. Without a row, the notification cleanup below is skipped
        // too.
        DownloadItem dbItem = downloadDao.getByTitle(download.title);
        if (dbItem != null) {
            downloadDao.__db.beginTransaction();
            try {
                downloadDao.__deletionAdapterOfDownloadItem.handle(dbItem);
                downloadDao.__db.setTransactionSuccessful();
            } finally {
                downloadDao.__db.endTransaction();
            }

            AppDatabase database = App.databaseHolder.database;
            String itemTitle = download.title;
            NotificationDao_Impl dao = (NotificationDao_Impl) database.notificationDao();
            DownloadNotification downloadNotification = dao.getByTitle(itemTitle);
            if (downloadNotification != null) {
                int notificationId = downloadNotification.notificationId;
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The intent has no action or extras, so the PendingIntent matches by component
                // and by request code, here the stored notificationId. FLAG_UPDATE_CURRENT returns
                // the existing one or makes a new one, and cancel drops any alarm using it.
                Intent notificationIntent = new Intent(this, LocalNotificationBroadcastReceiver.class);
                PendingIntent broadcast = PendingIntent.getBroadcast(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(broadcast);

                // The notification row goes after its alarm, so a later addToQueue with this title
                // schedules afresh.
                dao.delete(downloadNotification);
            }

        }

    }

    @Override
    public void showFileManager(FileManagerFragment fileManager) {
        // Adds on top of the current fragment instead of replacing it, with a back-stack entry
        // named after the class, so back returns to the screen below.
        if (!fileManager.isAdded() && currentFragment != fileManager) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction mainFragmentTransaction = fragmentManager.beginTransaction();
            mainFragmentTransaction.add(R.id.frame_layout_fragment_container, fileManager)
                    .addToBackStack(FileManagerFragment.class.getName()).commitAllowingStateLoss();
            currentFragment = fileManager;
        }
    }

    public void replaceFragment(Fragment mainFragment) {
        // Skipped when the fragment is already added or was the last one placed.
        // commitAllowingStateLoss avoids an exception after state is saved, but such a change may
        // not survive a restore.
        if (!mainFragment.isAdded() && currentFragment != mainFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction mainFragmentTransaction = fragmentManager.beginTransaction();
            mainFragmentTransaction.replace(R.id.frame_layout_fragment_container, mainFragment)
                    .commitAllowingStateLoss();
            currentFragment = mainFragment;
        }
    }

    public final void updateBadge() {
        // Example: 10 or more shows "9+", 1 to 9 shows the number, and 0 changes nothing.
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) > 9) {
            setTabBadge(0, "9+");
        } else if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            setTabBadge(0, String.valueOf(eventPrefs.getInt("shared_prefs_finished_files_badges", 0)));
        }
    }

    public final void setTabBadge(int tabIndex, String value) {

        // Remove the old badge of the first tab before adding a new one
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 1) {
            // At a count of 1 the first badge is being added and there is none to remove. At any
            // other count the first tab's last child, the old badge, is removed first. tabIndex
            // picks only where the new badge goes; removal always uses the first tab.
            final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
            final BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(0);
            itemView.removeViewAt(itemView.getChildCount() - 1);
        }

        BottomNavigationItemView badgeTab = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(tabIndex);
        View view = LayoutInflater.from(this).inflate(R.layout.notification_badge, badgeTab, true);
        ((TextView)view.findViewById(R.id.notifications_badge)).setText(value);
    }

    public void clearBadgeAt(final BottomNavigationView bottomNavigation, final int tabIndex) {
        // The count is checked on the calling thread and the view change is posted to the UI
        // thread, so this can be called from the background loader thread.
        if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) != 0) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An earlier runnable may have removed the badge since the check above.
                    if (eventPrefs.getInt("shared_prefs_finished_files_badges", 0) == 0) {
                        return;
                    }
                    BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigation.getChildAt(0)).getChildAt(tabIndex);
                    // The badge is the tab's last child, added by inflating with attachToRoot. The
                    // count returns to 0 after removal.
                    itemView.removeViewAt(itemView.getChildCount() - 1);
                    eventPrefs.edit().putInt("shared_prefs_finished_files_badges", 0).apply();
                }
            });
        }
    }

    public final void showPermissionDialog(int requestCode) {
        // The same dialog instance is shown at most once at a time. Showing fails after state is
        // saved, and any exception is dropped, so the dialog simply does not appear.
        if (!permissionDialog.isAdded()) {
            try {
                // Show permission request dialog
                Bundle bundle = new Bundle();
                bundle.putInt("permissions_request_code", requestCode);
                permissionDialog.setArguments(bundle);
                permissionDialog.show(getSupportFragmentManager(), "dialog_fragment_request_permissions");
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    public final void openDownloadsFolder() {
        // The flag clears before loading, so a second call in the same batch does nothing.
        if (fileManagerPending) {
            fileManagerPending = false;

            String title = "VideoDownloaderPro";

            new FolderLoader(title, this,
                    true, false,
                    true,null);

            clearBadgeAt(bottomNavigation, 0);
        }
    }

    @Override
    public void openPath(String path)  {
        // A null path is ignored.
        if (path != null) {
            new FolderLoader(path, this, true, false,
                    false, null);
        }
    }

    @Override
    public void setCopySource(String path, FileItem fileItem) {
        // Both values are read at click time by the confirm buttons in enterCopyMode.
        currentPath = path;
        copySource = fileItem;
    }

    @Override
    public void setCopyTarget(FolderFragment handler, String title) {
        // Points both handler fields at the folder fragment; the title replaces any path stored by
        // setCopySource.
        copyMoveController = handler;
        modeHandler = handler;
        currentPath = title;
    }

    @Override
    public void enterCopyMode(boolean moveMode, DownloadMode mode, FolderFragment folderFragment) {
        // The click handlers read these fields when clicked, so a later setCopyTarget changes
        // which fragment receives them.
        copyMoveController = folderFragment;
        modeHandler = folderFragment;

        TextView modeTitle = findViewById(R.id.text_view_current_mode);
        // Move mode shows the copy bar and hides the paste bar; otherwise the paste bar shows. In
        // both cases the bottom navigation hides and the title bar shows the mode name from
        // MediaScanner.
        if (moveMode) {
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.GONE);
            copyLayout.setVisibility(View.VISIBLE);
            titleCopyLayout.setVisibility(View.VISIBLE);
            modeTitle.setText(new MediaScanner().getModeTitle(moveMode, mode));

            // The download progress bar is pinned above whichever bar is visible. Every exit path
            // pins it back above the bottom navigation.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(creatorLayout);
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                    R.id.constraint_layout_copy, ConstraintSet.TOP, 0);
            constraintSet.applyTo(creatorLayout);

            TextView cancelCopy = findViewById(R.id.text_view_cancel_copy);
            // setOnClickListener replaces the listener from any earlier call, so only the latest
            // mode and handler are used. Each exit button does the same reset: navigation shown,
            // the three bars hidden, the progress bar re-anchored, the copy-move flag cleared,
            // exitCopyMode called and copyModeActive cleared.
            cancelCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });

            TextView copyTxt = findViewById(R.id.text_view_copy);
            copyTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply the operation and leave copy mode
                    Fragment targetFragment;
                    // The first fragment in the manager's list, or null when there is none, is
                    // passed as the paste target.
                    if (getSupportFragmentManager().getFragments().size() != 0) {
                        targetFragment = getSupportFragmentManager().getFragments().get(0);
                    } else {
                        targetFragment = null;
                    }
                    // Passes true here, matching moveMode; the paste button in the other branch
                    // passes false.
                    modeHandler.pasteFiles(true, mode, currentPath, copySource, targetFragment);

                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });

            ImageView closeCopyMode = findViewById(R.id.image_view_close_copy_mode);
            closeCopyMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });

        } else {
            bottomNavigation.setVisibility(View.GONE);
            pasteLayout.setVisibility(View.VISIBLE);
            copyLayout.setVisibility(View.GONE);
            titleCopyLayout.setVisibility(View.VISIBLE);
            modeTitle.setText(new MediaScanner().getModeTitle(moveMode, mode));

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(creatorLayout);
            // In this branch the progress bar is pinned above the paste bar.
            constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                    R.id.constraint_layout_paste, ConstraintSet.TOP, 0);
            constraintSet.applyTo(creatorLayout);

            TextView cancelPaste = findViewById(R.id.text_view_cancel_paste);
            cancelPaste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });

            TextView pasteTxt = findViewById(R.id.text_view_paste);
            pasteTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply the operation and leave copy mode
                    Fragment targetFragment;
                    if (getSupportFragmentManager().getFragments().size() != 0) {
                        targetFragment = getSupportFragmentManager().getFragments().get(0);
                    } else {
                        targetFragment = null;
                    }
                    // Passes false, matching moveMode in this branch.
                    modeHandler.pasteFiles(false, mode, currentPath, copySource, targetFragment);

                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });

            ImageView closeCopyMode = findViewById(R.id.image_view_close_copy_mode);
            closeCopyMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomNavigation.setVisibility(View.VISIBLE);
                    pasteLayout.setVisibility(View.GONE);
                    copyLayout.setVisibility(View.GONE);
                    titleCopyLayout.setVisibility(View.GONE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(creatorLayout);
                    constraintSet.connect(R.id.progress_bar_download, ConstraintSet.BOTTOM,
                            R.id.bottom_navigation_bar, ConstraintSet.TOP, 0);
                    constraintSet.applyTo(creatorLayout);

                    eventPrefs.edit()
                            .putBoolean("shared_prefs_current_mode_copy_move", false)
                            .apply();

                    copyMoveController.exitCopyMode();

                    copyModeActive = false;
                }
            });
        }

    }

    @Override
    public void onFileRenamed(String name, String folder) {

    }

    @Override
    public void onVideosParsed(ArrayList<DownloadMode> videoItems, boolean isMp3Converted, String link, String title,
                               String thumbnail, boolean hasAudio, boolean isPlaylist, String duration,
                               String placement, ArrayList<ProgressItem> progressItems) {

    }

    @Override
    public void onFileDeleted(String name) {

    }

    @Override
    public void logEvent(String category, String value, String event, String eventCategory, String eventAction,
                         String eventLabel, String timeLabel, String placement) {
        // Forwards the event fields to Analytics.logEvent, with no time label and placement 0.
        analytics.logEvent(category, value, event, eventCategory, eventAction, eventLabel, null, 0);
    }

    @Override
    public void logSplitEvent(String firstValue, String firstKey, String secondValue, String secondKey,
                              String category, String action, String label, String dimensionIndex,
                              String dimensionValue) {
        // Two key-value pairs go to the event logger under "category_action". Example: category
        // "player" and action "open" give "player_open".
        Bundle params = new Bundle();
        params.putString(firstKey, firstValue);
        params.putString(secondKey, secondValue);
        String key = category + "_" + action;
        analytics.eventLogger.log(key, params);

        // Dimension index "0" sends only custom dimension 1. Any other value also sets that
        // dimension and must parse as an integer, or NumberFormatException is thrown. "&ec", "&ea"
        // and "&el" are the event category, action and label parameters.
        if (dimensionIndex.equals("0")) {
            Tracker tracker = analytics.tracker;
            HitBuilders.HitBuilder<HitBuilders.EventBuilder> hitBuilders = new HitBuilders.EventBuilder();
            // Custom dimension 1 always carries the tracker's "cid_adjust_events" value.
            hitBuilders.setCustomDimension(1, analytics.tracker.get("cid_adjust_events"));
            hitBuilders.set("&ec", category);
            hitBuilders.set("&ea", action);
            hitBuilders.set("&el", label);

            tracker.send(hitBuilders.build());
        } else {
            Tracker tracker = analytics.tracker;
            HitBuilders.HitBuilder<HitBuilders.EventBuilder> hitBuilders = new HitBuilders.EventBuilder();
            hitBuilders.setCustomDimension(1, analytics.tracker.get("cid_adjust_events"));
            hitBuilders.setCustomDimension(Integer.parseInt(dimensionIndex), dimensionValue);
            hitBuilders.set("&ec", category);
            hitBuilders.set("&ea", action);
            hitBuilders.set("&el", label);

            tracker.send(hitBuilders.build());
        }

        // The parsed index, including 0, also goes to logDimensionEvent, so a non-numeric index
        // fails here too.
        analytics.logDimensionEvent(Integer.parseInt(dimensionIndex), dimensionValue, key, firstKey, firstValue,
                category, action, label);
    }

    /**
     * Marker interfaces with no methods. The fields typed with them hold downloadQueueFragment and
     * are cast back before use.
     */
    public interface PlayerViewHost {
    }

    public interface QueueController {
    }

    public interface ProgressController {
    }
}
