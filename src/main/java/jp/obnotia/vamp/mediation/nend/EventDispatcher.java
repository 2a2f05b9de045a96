/*
 * Process-wide singleton holding one shared listener list. Senders loop over the list themselves
 * to broadcast ACTIVITY_CREATE, ACTIVITY_DESTROY and NEND_AD_CLOSE, which links NendAdapter with
 * ScaffoldActivity.
 */
package jp.obnotia.vamp.mediation.nend;

import java.util.ArrayList;

final class EventDispatcher {

    public enum Event {
        ACTIVITY_CREATE, ACTIVITY_DESTROY, NEND_AD_CLOSE
    }

    public interface Listener {

        void onListen(Event event, Object data);

    }

    public static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Callers remove a listener before adding it, so each one appears at most once.
     */
    public final ArrayList<Listener> listeners = new ArrayList<>();

    private EventDispatcher() {
        super();
    }

}
