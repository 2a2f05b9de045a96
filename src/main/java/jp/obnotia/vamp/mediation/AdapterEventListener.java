package jp.obnotia.vamp.mediation;

/**
 * Receives the events of one adapter.
 */
public interface AdapterEventListener {

    /**
     * Called once per event. A failure's details travel inside the event.
     */
    void onEvent(Event event);
}
