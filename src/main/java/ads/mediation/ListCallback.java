package ads.mediation;

import java.util.List;

/**
 * Result of a backend call that gives back a list.
 */
public interface ListCallback<T> {

    void onLoaded(List<T> items);

    void onFailure(Throwable error);
}
