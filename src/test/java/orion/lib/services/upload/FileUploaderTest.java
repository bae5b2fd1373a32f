/*
 * Uploads a file through FileUploader to the backend that BackendRule provides, then compares the
 * stored copy byte for byte. A second test checks that ProgressTypedFile passes on a failure of
 * the stream it writes to instead of ending the body early. That stream throws once it has taken
 * 5000 of the file's 10000 bytes.
 */
package orion.lib.services.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.mediation.AppSettings;
import orion.app.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void uploadStoresTheFileAndReturnsItsName() throws Exception {
        byte[] bytes = new byte[10000];
        // The fixed seed 7 gives the same content on every run. Random bytes make truncation or
        // reordering show up in the comparison.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("cover", ".jpg");
        Files.write(file.toPath(), bytes);
        // A one-element array lets the anonymous callback store its result. A failure stores a
        // "failed: " message, which also ends the wait, so the test fails at the comparison
        // instead of hanging.
        String[] name = {null};

        // The fourth argument is null, and progress reports are ignored.
        FileUploader.upload(file.getPath(), "key", AppSettings.getInstance().getAppId(), null, new UploadCallback() {
            @Override
            public void onSuccess(String fileName) {
                name[0] = fileName;
            }

            @Override
            public void onProgress(String filePath, int percentUploaded) {
            }

            @Override
            public void onFailure(Exception e) {
                name[0] = "failed: " + e;
            }
        });

        BackendRule.await(() -> name[0] != null);
        // The name from onSuccess is looked up inside the server's media directory, so it must be
        // the name the server stored the file under.
        assertArrayEquals(bytes, Files.readAllBytes(new File(backend.server.getMediaDir(), name[0]).toPath()));
    }

    /** A connection that drops partway fails the file's write, so the upload is not sent cut short. */
    @Test
    public void aWriteThatFailsPartwayFailsTheFilesBody() throws Exception {
        File file = File.createTempFile("cover", ".jpg");
        Files.write(file.toPath(), new byte[10000]);
        OutputStream dropped = new OutputStream() {
            private int written;

            @Override
            public void write(int b) throws IOException {
                // Counts single-byte writes and throws on the 5001st, halfway through the
                // 10000-byte file.
                if (++written > 5000) throw new IOException("Connection reset");
            }
        };
        try {
            // The progress listener does nothing. Reaching fail means writeTo returned normally
            // after its stream had thrown.
            new ProgressTypedFile("multipart/form-data", file, numBytes -> { }).writeTo(dropped);
            fail("the body was sent cut short");
        } catch (IOException expected) {
        }
    }
}
