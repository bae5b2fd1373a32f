package ads.mediation;

/**
 * Result of a backend call that gives back one entry.
 */
public interface ResultCallback2<T extends BaseEntry> {

    void onSuccess(T obj);

    void onError(Throwable error);
}
