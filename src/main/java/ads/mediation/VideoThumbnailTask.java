package ads.mediation;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Makes the thumbnail of a video file on the device and shows it in the image view, unless the
 * view was bound to another row (its tag changed) in the meantime.
 */
public class VideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageView target;
    private final String filePath;
    private final Object tag;

    public VideoThumbnailTask(ImageView target, String filePath) {
        this.target = target;
        this.filePath = filePath;
        this.tag = target.getTag();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (filePath == null) {
            return null;
        }
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && (tag == null ? target.getTag() == null : tag.equals(target.getTag()))) {
            target.setImageBitmap(bitmap);
        }
    }
}
