package ads.mediation;

import android.content.Context;

/**
 * Asks the main screen to open a link; posted on the EventBus.
 */
public class OpenUrlEvent {
    public final Context context;
    public final String url;
    public final String title;

    public OpenUrlEvent(Context context, String url, String title) {
        this.context = context;
        this.url = url;
        this.title = title;
    }
}
