package ads.mediation;

import android.os.Parcelable;

/**
 * Asks for an entry to be liked or unliked on the backend; the callback tells how it went.
 */
public class LikeActionEvent {

    public interface LikeCallback {
        void onSuccess();

        void onFailure(Throwable x);
    }

    public final Parcelable entry;
    public final boolean liked;
    public final LikeCallback callback;

    public LikeActionEvent(Parcelable entry, boolean liked, LikeCallback callback) {
        this.entry = entry;
        this.liked = liked;
        this.callback = callback;
    }
}
