/*
 * Runs one download on its own thread. start registers it in the shared registry under
 * Registry.lock and launches run, which downloads, unregisters it and reports the result on the
 * main thread. Cancelling works by setting canceled, which stops the copy loop at the next buffer,
 * deletes the partial file and suppresses both final callbacks. soFar, total and speed are written
 * by the worker and read from other threads, hence volatile.
 */
package download;

import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.dialog.DownloadProgressListener;

// One download over HTTP into path (a directory when asDirectory: the name then comes from the server or the
// address). The listener hears on the main thread: progress every progressInterval ms, then done or failed.
public final class ProgressInfo implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String url;
    public String path;
    public boolean asDirectory;
    public String fileName;
    public int progressInterval;
    public final Core core = new Core();
    public DownloadProgressListener listener;
    public volatile boolean started;
    public volatile boolean canceled;
    public File file;
    public volatile long soFar;
    /**
     * Stays -1 until the response arrives, and also when the server gives no content length.
     */
    public volatile long total = -1;

    // The running side: timing measures the speed, over windows of timing.interval ms.
    public static final class Core {
        public final Timing timing = new Timing();
    }

    public static final class Timing {
        public int interval;
        public volatile long speed;
    }

    public ProgressInfo(String url) {
        this.url = url;
    }

    public void start() {
        started = true;
        synchronized (Registry.lock) {
            // Registering before the thread starts lets the footer's cancel-all reach this
            // download even before it connects.
            AppHolder.instance.running.add(this);
        }
        new Thread(this).start();
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            download();
        } catch (Exception e) {
            error = e;
        }
        // Removed whether the download succeeded, failed or was canceled.
        synchronized (Registry.lock) {
            AppHolder.instance.running.remove(this);
        }
        final Exception failure = error;
        // A canceled download has its file deleted and reports to no listener, even if it had
        // already finished or failed.
        if (canceled) {
            if (file != null) {
                file.delete();
            }
        } else if (failure == null) {
            MAIN.post(() -> listener.completed(this));
        } else {
            MAIN.post(() -> listener.failed(this, failure));
        }
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status of 400 or above fails before a file is created, so nothing is left to
            // delete.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            total = connection.getContentLengthLong();
            String name = fileName != null ? fileName
                    : URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"), null);
            // With asDirectory the name is joined to path; otherwise path is the file itself. For
            // example, path /sdcard/Download with name a.zip gives /sdcard/Download/a.zip.
            file = asDirectory ? new File(path, name) : new File(path);
            File folder = file.getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            long lastReport = System.currentTimeMillis();
            long windowStart = lastReport;
            long windowBytes = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while (!canceled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    soFar += read;
                    long now = System.currentTimeMillis();
                    // Speed is bytes per second over the last window: 300000 bytes in 600 ms gives
                    // 500000. Math.max avoids dividing by zero, and an interval of 0 updates the
                    // speed on every buffer.
                    if (now - windowStart >= core.timing.interval) {
                        core.timing.speed = (soFar - windowBytes) * 1000 / Math.max(now - windowStart, 1);
                        windowStart = now;
                        windowBytes = soFar;
                    }
                    // Progress posts come at most once per progressInterval ms and pass this live
                    // object, so the listener reads current values, not a snapshot.
                    if (now - lastReport >= progressInterval) {
                        lastReport = now;
                        MAIN.post(() -> listener.progress(this));
                    }
                }
            }
        } finally {
            // Runs even on error, after the inner try has closed both streams.
            connection.disconnect();
        }
    }
}
