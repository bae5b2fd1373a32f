package ads.mediation;

/**
 * Told when a task has finished; the task itself carries the result.
 */
public interface ResultCallback<T> {

    void onResult(T task);
}
