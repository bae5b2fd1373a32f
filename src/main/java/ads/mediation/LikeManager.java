package ads.mediation;

import java.util.List;

/**
 * Likes of the current user. The instance set here is registered on the EventBus and carries out
 * every LikeActionEvent that a list posts.
 */
public abstract class LikeManager {
    private static LikeManager instance;

    public static synchronized void setInstance(LikeManager manager) {
        if (instance != null) {
            EventBus.getInstance().unregister(instance);
        }
        instance = manager;
        if (manager != null) {
            EventBus.getInstance().register(manager);
        }
    }

    public static synchronized LikeManager getInstance() {
        if (instance == null) {
            setInstance(new LikeService(AppComponents.getInstance().getApiClient()));
        }
        return instance;
    }

    /**
     * Sets liked on the entries the user likes and hands the whole list back.
     */
    public abstract <T extends BaseEntry> void loadLiked(List<T> entries, String type, ListCallback<T> callback);

    public abstract void like(BaseEntry entry, boolean liked, LikeActionEvent.LikeCallback callback);

    @Subscribe
    public void onLikeAction(LikeActionEvent event) {
        like((BaseEntry) event.entry, event.liked, event.callback);
    }
}
