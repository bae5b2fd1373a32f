package ads.mediation;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A new id for each notification, so one notification does not replace another.
 */
public final class NotificationIdGenerator {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private NotificationIdGenerator() {
    }

    public static int nextId() {
        return NEXT_ID.getAndIncrement();
    }
}
