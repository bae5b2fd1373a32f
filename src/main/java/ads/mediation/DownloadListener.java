package ads.mediation;

import java.io.File;

/**
 * Told about one download of DownloadController, on the main thread.
 */
public interface DownloadListener {

    /**
     * @param fileSize the size of the whole file in bytes, or -1 when the server does not say it
     * @param percent  how much of it is written, 0 to 100
     */
    void onProgress(int fileSize, int percent);

    void onFinished(File file);

    void onError(String message);
}
