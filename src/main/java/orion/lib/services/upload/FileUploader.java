/*
 * Uploads a local file through FileUploadService and reports progress, the stored file name or a
 * failure to an UploadCallback. upload wraps the file in a ProgressTypedFile whose listener turns
 * byte counts into percentages, then posts it. The shared RestAdapter uses StringConverter, so the
 * reply arrives as raw JSON text, and the name of the first stored file is read from it. The
 * callback may be null, and each notice to it is guarded.
 */
package orion.lib.services.upload;

import ads.mediation.ApiClient;
import ads.mediation.AppSettings;
import ads.mediation.AppLog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileUploader {
	public static final String BASE_URL = AppSettings.getInstance().getBaseUrl();
	/**
	 * Built once when the class loads; StringConverter hands each reply body to the callback as a
	 * String.
	 */
	private static final RestAdapter restAdapter = new RestAdapter
			.Builder()
			.setEndpoint(ApiClient.ENDPOINT)
			.setConverter(new StringConverter())
			.build();
	
	public static final FileUploadService uploadService = restAdapter
												.create(FileUploadService.class);
	
	public static void upload(final String filePath, String appKey, String appId, String tokenId, final UploadCallback callback) {
		File file = new File(filePath);
		final long fileSize = file.length();
		AppLog.info(String.format("Upload %s - total file size %d", filePath, fileSize));
		ProgressTypedFile.ProgressListener progressListener = new ProgressTypedFile.ProgressListener() {
			
			@Override
			public void onProgress(long numBytes) {
				// Percent of the file's length read so far, truncated: 3000 of 8000 bytes gives
				// 37.5, which becomes 37.
				int percent = (int) ((float) numBytes / fileSize * 100);
				AppLog.info(String.format("Upload %s - percent uploaded: %d", filePath, percent));
				if (callback != null) {
					callback.onProgress(filePath, percent);
				}
			}
		};
		
		ProgressTypedFile typedImage = new ProgressTypedFile("multipart/form-data", file, progressListener);
		uploadService.upload(typedImage, appKey, appId, tokenId, new Callback<String>() {

			@Override
			public void failure(RetrofitError error) {
				AppLog.error("Upload failed:" + error);
				if (callback != null) {
					callback.onFailure(error);
				}
			}

			@Override
			public void success(String json, Response response) {
				AppLog.info("Uploaded success");
				try {
					JSONObject obj = new JSONObject(json);					
					// Expects a reply shaped like {"files":{"file":[{"name":...}]}} and uses only
					// the first entry; any other shape throws and is reported through onFailure.
					JSONObject jFiles = obj.getJSONObject("files");
					JSONArray jFileArray = jFiles.getJSONArray("file");
					obj = jFileArray.getJSONObject(0);
					String fileName = obj.getString("name");
					AppLog.info("Uploaded name:" + fileName);
					if (callback != null) {
						callback.onSuccess(fileName);
					}
				} catch (Exception e) {
					AppLog.error("Exception:" + e);
					if (callback != null) {
			            callback.onFailure(e);
			        }
				}
			}
		});
		
	}
}
