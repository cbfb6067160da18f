package support;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: the screens leave it when they are destroyed.
 */
public class EventBus {

    public static EventBus ins;

    public final List<Object> subscribers = new ArrayList<>();

    /**
     * The whole getter is synchronized, so racing callers share one bus.
     */
    public static synchronized EventBus getInstance() {
        if (ins == null) {
            ins = new EventBus();
        }
        return ins;
    }

    public synchronized void unregister(Object subscriber) {
        // Removes only the first occurrence. An unknown subscriber is ignored.
        subscribers.remove(subscriber);
    }
}
