/*
 * Gets one page of results with the token for the next page, or the error.
 */
package orion.lib.services.youtube;

import java.util.List;

public interface ResultCallback<T> {
	void onResult(List<T> items, String nextPageToken);
	void onError(Throwable t);
}
