/*
 * Runs HTTP downloads on a pool of two threads and reports each download's progress and outcome to
 * its listener through a main-looper Handler. A shared map from URL to running Task lets cancel
 * find a download. cancel only sets the task's flag; the task notices it between chunks, deletes
 * the partial file and reports "Cancelled" as an error. Each task removes itself from the map when
 * it ends, unless a newer task for the same URL has taken its place.
 */
package ads.mediation;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches files over HTTP into a download folder, a few at a time, and tells each download's
 * listener its progress, its file or its error on the main thread. A download is known by its URL,
 * which cancel takes.
 */
public class DownloadController {
    private static DownloadController instance;

    /**
     * With two threads, at most two downloads transfer at once; further ones wait in the
     * executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Listener calls are posted through this handler, so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronized (tasks), because download, cancel and finish touch it from different
     * threads. A second download of the same URL replaces the entry, so cancel then reaches only
     * the newest task.
     */
    private final Map<String, Task> tasks = new HashMap<String, Task>();

    private DownloadController() {
    }

    /**
     * The context is not used; one instance serves the whole process.
     */
    public static synchronized DownloadController getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    /**
     * Fetches url into the file fileName of folder. A folder given without an absolute path is
     * taken under the external storage directory.
     */
    public void download(String url, String fileName, String folder, DownloadListener listener) {
        // A null folder gives the external storage root. A relative folder such as "Music" becomes
        // Music under that root, and an absolute path is kept as given.
        File dir = folder == null ? Environment.getExternalStorageDirectory() : new File(folder);
        if (!dir.isAbsolute()) {
            dir = new File(Environment.getExternalStorageDirectory(), folder);
        }
        Task task = new Task(url, new File(dir, fileName), listener);
        synchronized (tasks) {
            tasks.put(url, task);
        }
        executor.execute(task);
    }

    /**
     * Stops the download of url; its listener gets an error and the partial file is deleted.
     */
    public void cancel(String url) {
        Task task;
        synchronized (tasks) {
            // A null URL, or one no longer in the map, does nothing.
            task = url == null ? null : tasks.remove(url);
        }
        if (task != null) {
            // Only the flag is set. The worker checks it after each read and once after the loop,
            // so the stop takes effect on the next chunk rather than at once.
            task.cancelled = true;
        }
    }

    private class Task implements Runnable {
        final String url;
        final File file;
        final DownloadListener listener;
        /**
         * Declared volatile so that a write from cancel's thread is seen by the worker thread.
         */
        volatile boolean cancelled;

        Task(String url, File file, DownloadListener listener) {
            this.url = url;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                File dir = file.getParentFile();
                // Creates missing parent folders. If that fails, the download ends as an error
                // before any connection is opened.
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("Cannot create folder " + dir);
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                int status = connection.getResponseCode();
                // Any status outside 200–299 fails. For example, 404 / 100 = 4 fails, while 206 /
                // 100 = 2 passes.
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status);
                }
                // The value is -1 when the server sends no length, and it is passed on to
                // listeners unchanged.
                int fileSize = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    long written = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelled) {
                            throw new IOException("Cancelled");
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        // The product is computed as a long so large files do not overflow int.
                        // For example, 16384 bytes of 200000 give 1638400 / 200000 = 8. Without a
                        // known length, percent stays 0.
                        int percent = fileSize > 0 ? (int) (written * 100 / fileSize) : 0;
                        // Posts only when the percent changes, so a download of known size sends
                        // at most 101 updates instead of one per chunk. With an unknown length,
                        // only the first chunk posts.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(fileSize, percent);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // Catches a cancel that arrives after the last read, including for a body with no
                // bytes at all.
                if (cancelled) {
                    throw new IOException("Cancelled");
                }
                finish(null);
            } catch (IOException e) {
                // Deletes the partial or empty file on any IOException, cancel included. A null
                // message falls back to the exception's toString.
                file.delete();
                finish(e.getMessage() == null ? e.toString() : e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postProgress(final int fileSize, final int percent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(fileSize, percent);
                }
            });
        }

        private void finish(final String error) {
            synchronized (tasks) {
                // After a cancel the entry is already gone, and a newer task for the same URL must
                // keep its entry. So only this task's own mapping is removed.
                if (tasks.get(url) == this) {
                    tasks.remove(url);
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A null error means the download succeeded.
                    if (error == null) {
                        listener.onFinished(file);
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }
    }
}
