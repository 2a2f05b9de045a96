/*
 * Maps each event class to an insertion-ordered set of keys, each pairing a subscriber with a
 * Creative that describes its onEvent method. register adds a key for each public one-parameter
 * onEvent method, including inherited ones, and unregister removes keys by subscriber identity.
 * post looks up the event's exact runtime class, copies that set under the lock and invokes each
 * method outside it, so a subscriber of a superclass or interface receives nothing. getInstance
 * keeps one bus per process.
 */
package app.key;

import logging.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small event bus: each public {@code onEvent} method with one parameter of a registered object
 * receives the posted events of exactly that parameter's class.
 */
public final class EventBus {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static EventBus instance;

    /**
     * Keyed by the exact parameter class of each onEvent method.
     */
    private final Map<Class<?>, Set<TaggedKey>> subscriptions = new HashMap<>();

    private EventBus() {
    }

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void register(Object subscriber) {
        // getMethods lists public methods, inherited ones included, so each overload of onEvent
        // taking one parameter is subscribed separately.
        for (Method method : subscriber.getClass().getMethods()) {
            if (!method.getName().equals("onEvent") || method.getParameterTypes().length != 1) {
                continue;
            }
            // A public method of a class that is not public (an anonymous subscriber) can only be
            // invoked once made accessible.
            method.setAccessible(true);
            Creative holder = new Creative(method);
            // The first subscriber for an event type creates its set.
            Set<TaggedKey> keys = subscriptions.get(holder.eventType);
            if (keys == null) {
                keys = new LinkedHashSet<>();
                subscriptions.put(holder.eventType, keys);
            }
            keys.add(new TaggedKey(subscriber, holder));
        }
    }

    public synchronized void unregister(Object subscriber) {
        // A subscriber can appear under several event types, so every set is scanned. Matching
        // uses ==, so an equal but distinct object is not removed.
        for (Set<TaggedKey> keys : subscriptions.values()) {
            for (Iterator<TaggedKey> it = keys.iterator(); it.hasNext(); ) {
                TaggedKey key = it.next();
                if (key.tag == subscriber) {
                    // A post already under way skips it from now on.
                    key.valid = false;
                    it.remove();
                }
            }
        }
    }

    /**
     * False for a type that never had subscribers and for one whose subscribers have all
     * unregistered, which leaves an empty set in the map.
     */
    public synchronized boolean hasSubscriber(Class<?> eventType) {
        Set<TaggedKey> keys = subscriptions.get(eventType);
        return keys != null && !keys.isEmpty();
    }

    public void post(Object event) {
        List<TaggedKey> keys;
        // Only the copy is taken under the lock. Handlers run outside it, so they can register,
        // unregister or post without changing the list being walked, and other threads are not
        // held up by a slow handler.
        synchronized (this) {
            Set<TaggedKey> registered = subscriptions.get(event.getClass());
            if (registered == null) {
                return;
            }
            keys = new ArrayList<>(registered);
        }
        for (TaggedKey key : keys) {
            if (!key.valid) {
                continue;
            }
            try {
                key.holder.method.invoke(key.tag, event);
            } catch (InvocationTargetException e) {
                // A handler's exception is logged with its cause, and delivery continues to the
                // remaining subscribers.
                Log.error("onEvent failed: " + key.holder.key, e.getCause());
            } catch (IllegalAccessException e) {
                Log.error("onEvent not reachable: " + key.holder.key, e);
            }
        }
    }
}
