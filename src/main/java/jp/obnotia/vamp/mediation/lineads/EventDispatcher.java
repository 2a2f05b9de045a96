/*
 * Singleton holding a shared, mutable listener list for activity create/destroy and ad-close
 * events; callers add listeners and notify them directly.
 */
package jp.obnotia.vamp.mediation.lineads;

import java.util.ArrayList;

final class EventDispatcher {

    public static final EventDispatcher INSTANCE = new EventDispatcher();

    public enum Event {
        ACTIVITY_CREATE,
        ACTIVITY_DESTROY,
        FIVE_AD_CLOSE,
    }

    public interface Listener {
        void onListen(Event event, Object data);
    }

    public final ArrayList<Listener> listeners;

    private EventDispatcher() {
        listeners = new ArrayList<>();
    }

}
