package ads.mediation;

/**
 * Result of a backend call that gives back one entry.
 */
public interface EntryCallback<T extends BaseEntry> {

    void onSuccess(T obj);

    void onError(Throwable error);
}
