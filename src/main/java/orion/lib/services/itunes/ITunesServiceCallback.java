package orion.lib.services.itunes;

import java.util.List;

/**
 * Callback for the {@link ITunesService} class.
 *
 * @param <T> Result type.
 */
public interface ITunesServiceCallback<T> {

    /**
     * Fires after items have been downloaded.
     *
     * @param items A {@link List} instance containing the items.
     */
    void loadedItems(final List<T> items);

    /**
     * Fires after an error has occurred at downloading items.
     *
     * @param throwable An {@link Throwable} instance.
     */
    void onFailed(final Throwable throwable);

}
