/*
 * A TypedFile that copies its file to the request stream in 4096-byte chunks and reports the
 * running byte total to a ProgressListener after each chunk is read, which lets FileUploader
 * derive upload percentages.
 */
package orion.lib.services.upload;

import ads.mediation.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

public class ProgressTypedFile extends TypedFile {

    private final ProgressListener listener;
    
    private static final int BUFFER_SIZE = 4096;

    public ProgressTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }
    
    /**
     * The listener gets the total after each read, just before that chunk is written, so the
     * reported count includes a chunk that may still fail to write.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file());
        try {
        	long transferred = 0;
            while (true) {
            	try {
	                int read = in.read(buffer);
	                if (read == -1) {	                	
	                    break;
	                }
	                transferred += read;
	                // Called with no null check, so a listener must be passed to the constructor.
	                listener.onProgress(transferred);
	                out.write(buffer, 0, read);
            	} catch (Exception ex) {
            		AppLog.error("Write buffer has exception:" + ex);
            		throw ex;
            	}
            }
        } finally {
            // Closes the file even when reading or writing fails; the output stream is left to the
            // caller.
            in.close();
        }
    }

    public interface ProgressListener {
        void onProgress(long numBytes);
    }
}
