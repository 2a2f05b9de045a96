/*
 * Holds one creative entry: a name, a format, a creative and the tracking events to send for it,
 * plus the network id given at construction.
 */
package vast;

import java.io.Serializable;
import java.util.ArrayList;

public final class AdSlot implements Serializable {
    private Creative creative;
    private String format;
    private String name;
    private String network;
    private ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();

    public AdSlot(String network) {
        this.network = network;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Fires every tracking event with no macro map and reports each url through the callback.
     */
    public final void fireEvents(VastDocument.UrlCallback callback) {
        if (this.trackingEvents != null) {
            for (TrackingEvent trackingEvent : this.trackingEvents) {
                trackingEvent.fire(null, callback);
            }
        }
    }

    public final void setCreative(Creative creative) {
        this.creative = creative;
    }

    public final ArrayList<TrackingEvent> getTrackingEvents() {
        return this.trackingEvents;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    public final String getFormat() {
        return this.format;
    }

    public final Creative getCreative() {
        return this.creative;
    }

    /**
     * Compares the network given to the constructor with the literal adg; no setter changes it
     * afterwards.
     */
    public final boolean isAdgNetwork() {
        return this.network.equals("adg");
    }
}
