/*
 * Keeps one list of subscriptions, one for each annotated one-argument method of each registered
 * object, found by reflection through the class and its superclasses. post delivers at once on the
 * main thread, or hands the event to a main-thread Handler that is created on first need. deliver
 * copies the matching subscriptions under the lock and invokes them outside it, so handlers may
 * register or unregister. An exception from a handler is rethrown and stops delivery to the
 * remaining subscribers of that event.
 */
package ads.mediation;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's one event bus. Objects register themselves, and every posted event reaches the
 * methods marked {@link Subscribe} whose argument type accepts the event's class. Events are
 * delivered on the main thread: at once when posted there, else through the main looper.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * One annotated method of one subscriber. eventType is the method's single parameter type and
     * is matched with isInstance, so a handler for a supertype also receives events of its
     * subclasses.
     */
    private static class Subscription {
        final Object subscriber;
        final Method method;
        final Class<?> eventType;

        Subscription(Object subscriber, Method method) {
            this.subscriber = subscriber;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
        }
    }

    /**
     * Guarded by its own monitor. Delivery follows the order of this list.
     */
    private final List<Subscription> subscriptions = new ArrayList<>();

    private Handler mainHandler;

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Same bus as {@link #getInstance()}.
     */
    public static EventBus getDefault() {
        return INSTANCE;
    }

    /**
     * Registering an object twice keeps one subscription per method.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriptions) {
            // isRegistered takes the same lock again. Java monitors are reentrant, so this nested
            // call does not block.
            if (isRegistered(subscriber)) {
                return;
            }
            // A method overridden in a subclass is registered once; the call reaches the override.
            Set<String> signatures = new HashSet<>();
            // Walks from the object's class up to, but not including, Object. Subclass methods are
            // met first, so the override's signature is added first and the superclass copy is
            // skipped.
            for (Class<?> clazz = subscriber.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Method method : clazz.getDeclaredMethods()) {
                    // Annotated methods with zero or several parameters are skipped without any
                    // error.
                    if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                            && signatures.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                        // Lets non-public handler methods be invoked through reflection.
                        method.setAccessible(true);
                        subscriptions.add(new Subscription(subscriber, method));
                    }
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            // Walks backwards so that removing by index does not skip the element after a removed
            // one. The match below is by identity, not equals.
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                if (subscriptions.get(i).subscriber == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    public boolean isRegistered(Object subscriber) {
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    return true;
                }
            }
        }
        return false;
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            // The Handler is created under the bus's own monitor, which is separate from the
            // subscriptions lock.
            synchronized (this) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        // The targets are chosen under the lock, but the handlers run without it, so a handler may
        // post, register or unregister.
        List<Subscription> targets = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                if (subscription.eventType.isInstance(event)) {
                    targets.add(subscription);
                }
            }
        }
        for (Subscription subscription : targets) {
            // A subscriber unregistered by an earlier handler of the same event gets nothing.
            if (!isRegistered(subscription.subscriber)) {
                continue;
            }
            try {
                subscription.method.invoke(subscription.subscriber, event);
            } catch (InvocationTargetException e) {
                // An unchecked cause is rethrown as it is. A checked cause is wrapped in a
                // RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
