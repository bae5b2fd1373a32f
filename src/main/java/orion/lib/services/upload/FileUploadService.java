/*
 * Retrofit 1 multipart POST of one file to /media that sends app key, app id and authorization
 * token as headers and delivers the reply asynchronously to the callback.
 */
package orion.lib.services.upload;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface FileUploadService {
	@Multipart
    @POST("/media")
    void upload(
    	@Part("file") TypedFile file, @Header("X-App-Key") String appKey, @Header("X-App-ID") String appId, @Header("Authorization") String tokenId, Callback<String> cb
    );    
}
