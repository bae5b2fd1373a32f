/*
 * Receives an upload's progress as a whole percent, the server's stored file name on success, or
 * the exception on failure.
 */
package orion.lib.services.upload;

public interface UploadCallback {	
	void onSuccess(String fileName);
	void onProgress(String filePath, int percentUploaded);
	void onFailure(Exception e);
}
