package ads.mediation;

import java.util.List;

/**
 * Result of loading a list from the device's media library.
 */
public interface MediaLoadListener<T> {

    void onSuccess(List<T> items);

    void onError(Exception e);
}
