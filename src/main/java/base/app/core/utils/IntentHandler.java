package base.app.core.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import base.app.core.listeners.DownloadListener;
import base.app.core.models.DownloadItem;
import com.galvivik.netNew.App;
import com.galvivik.netNew.R;
import com.galvivik.netNew.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;

/** Routes a tapped local notification and a zip opened with the app. */
public class IntentHandler {

    /**
     * A download reminder opens the queue, the other reminders the browser tab. At launch no tab
     * is in place yet, so the browser tab goes under the queue too.
     */
    public void handleNotification(Intent intent, MainActivity activity, DownloadListener listener,
                                   Fragment processingFragment, ArrayList<DownloadItem> queue,
                                   BottomNavigationView bottomNavigation, boolean fromLaunch, Analytics analytics) {
        boolean isDownload = intent.getBooleanExtra("local_notif_download", false);
        if (fromLaunch || !isDownload) {
            bottomNavigation.setSelectedItemId(R.id.action_processing_link);
        }
        if (isDownload) {
            listener.showDownloadQueue();
        }
        String label = isDownload ? "download" : "local_" + intent.getIntExtra("local_notif_state", 0);
        analytics.logEvent("notification", label, "click", "notification", "click", label, null, 0);
    }

    /** Extracts the archive into a folder of the app folder named after it and shows that folder. */
    public void handleZip(Intent intent, SharedPreferences prefs, MainActivity activity) {
        Uri uri = intent.getData();
        String name = uri.getLastPathSegment();
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (name.toLowerCase().endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        File folder = new File(App.appDir(), name);
        new Thread(() -> {
            try {
                unzip(activity.getContentResolver().openInputStream(uri), folder);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            App.filesUpdated.postValue(Unit.INSTANCE);
            prefs.edit().putString("current_fragment", "fragment_file_manager").apply();
            // openPath takes the path relative to external storage, as openFolder makes it.
            activity.runOnUiThread(() -> activity.openPath(App.appDir().getName() + "/" + folder.getName()));
        }).start();
    }

    private static void unzip(InputStream input, File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(input)) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // An entry naming a place outside the folder (e.g. "../x") is skipped.
                if (!file.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
