package ads.mediation;

/**
 * Told whether a task succeeded or failed; the task itself carries the result or the error.
 */
public interface TaskCallback<T> {

    void onSuccess(T task);

    void onFailure(T task);
}
