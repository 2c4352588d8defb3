package base.app.core.download.manager.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import base.app.core.listeners.DownloadStateListener;

/** Copies one url into a file at a time; tells {@link #listener} each new percent. */
public class Downloader {
    /** The server's length of the file is more than the free space of its folder. */
    public static class NoFreeSpaceException extends IOException {
    }

    public volatile DownloadStateListener listener;
    private volatile HttpURLConnection connection;

    /**
     * Blocks until the body is written to target. Returns false when {@link #stop()} ended it first.
     * The body goes to a file of its own and becomes target only when whole, so a transfer that
     * does not finish leaves no file behind, and a late one removes nothing of the next.
     */
    public boolean download(String url, File target) throws IOException {
        HttpURLConnection current = (HttpURLConnection) new URL(url).openConnection();
        connection = current;
        File part = File.createTempFile("." + target.getName() + ".", ".part", target.getParentFile());
        boolean finished = false;
        try (InputStream in = current.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            long total = current.getContentLengthLong();
            if (total > part.getParentFile().getUsableSpace()) {
                throw new NoFreeSpaceException();
            }
            long done = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1 && connection == current) {
                out.write(buffer, 0, read);
                done += read;
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                DownloadStateListener l = listener;
                if (progress != lastProgress && l != null) {
                    l.onProgress(progress);
                }
                lastProgress = progress;
            }
            finished = connection == current;
        } finally {
            current.disconnect();
            finished = finished && part.renameTo(target);
            if (!finished) {
                part.delete();
            }
        }
        return finished;
    }

    /** Ends the running transfer, if any: it writes nothing after the chunk it is reading. */
    public void stop() {
        connection = null;
    }

    /** Called when the activity goes away: nothing keeps transferring for it. */
    public void release() {
        stop();
    }
}
