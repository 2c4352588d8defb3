/*
 * Checks that a ZIP opened in MainActivity through an ACTION_VIEW intent is unpacked into a folder
 * named after the archive. It also checks that the fragment container then shows a
 * FileManagerFragment on that folder. The archive is written to the cache dir and handed over as a
 * FileProvider URI. The storage grant is then delivered by hand, and the test polls for the
 * result.
 */
package com.galvivik.netNew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import base.app.core.fragments.FileManagerFragment;
import com.galvivik.netNew.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipIntentTest {
    @Test
    public void zipOpenedWithTheAppIsExtractedAndItsFolderShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RemindersTest.PERMS);
        byte[] first = "first file".getBytes();
        // Bytes 0 and 255 are not text, so the extracted copy must match byte for byte.
        byte[] second = {0, 1, 2, (byte) 255};
        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(first);
            // The entry name holds a slash, so the test expects a sub folder inside the extracted
            // folder.
            out.putNextEntry(new ZipEntry("sub/b.bin"));
            out.write(second);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                FileProvider.getUriForFile(app, "com.galvivik.netNew.files", zip), "application/zip");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        activity.onRequestPermissionsResult(2, RemindersTest.PERMS, RemindersTest.GRANTED);

        Fragment shown = null;
        // Up to 100 tries 50 ms apart, about 5 s in all, idling the main looper each time.
        for (int i = 0; i < 100 && !(shown instanceof FileManagerFragment); i++) {
            Thread.sleep(50);
            RemindersTest.idle();
            shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        }
        // If no FileManagerFragment appeared in time, the cast or getPath() throws instead of the
        // assertion failing.
        assertEquals("VideoDownloaderPro/pack", ((FileManagerFragment) shown).getPath());
        File folder = new File(App.appDir(), "pack");
        assertArrayEquals(first, Files.readAllBytes(new File(folder, "a.txt").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(folder, "sub/b.bin").toPath()));
    }
}
