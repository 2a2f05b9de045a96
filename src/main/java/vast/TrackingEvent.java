package vast;

import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.net.HttpClients;
import app.net.HttpResponse;
import app.net.ResponseCallback;
import app.util.StringUtils;
import error.AdError;
import logging.Log;

/**
 * One tracking url. A progress event also has an offset, in ms or in percent of the duration.
 */
public final class TrackingEvent implements Serializable {
    private final String url;
    // -1 marks an offset that is not given in that unit.
    private long offsetMs = -1;
    private int offsetPercent = -1;
    private boolean fired;

    public TrackingEvent(String url) {
        this.url = url;
    }

    /**
     * The offset is "HH:MM:SS[.mmm]" or "n%"; other text leaves the event without an offset, so it
     * is never due.
     */
    public TrackingEvent(String url, String offset) {
        this(url);
        // For the percent form, "25%" gives offsetPercent 25 and leaves offsetMs at -1.
        if (StringUtils.isPercentage(offset)) {
            this.offsetPercent = StringUtils.parseInt(offset.replace("%", ""));
        } else {
            // A time that does not parse also leaves offsetMs at -1, so with no percent either,
            // isDue stays false.
            this.offsetMs = VastParser.parseTime(offset);
        }
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean isFired() {
        return this.fired;
    }

    /**
     * Due once the played time reaches the offset in ms, or the played fraction (0 to 1) reaches
     * the offset in percent.
     */
    public final boolean isDue(long timeMs, float playedFraction) {
        // A time offset takes precedence, and the percent is read only when there is none. For
        // example, offsetPercent 25 is due once playedFraction reaches 0.25.
        if (this.offsetMs >= 0) {
            return timeMs >= this.offsetMs;
        }
        return this.offsetPercent >= 0 && playedFraction * 100.0f >= this.offsetPercent;
    }

    /**
     * Replaces each [KEY] of the url with the url-encoded value of the macro map, marks the event
     * fired and sends a GET; the callback learns the url sent and an error when it failed.
     */
    public final void fire(Map<String, String> macros, final VastDocument.UrlCallback urlCallback) {
        // The event is marked fired before the url is built, so a send that fails, or never
        // starts, still counts as fired.
        this.fired = true;
        String expandedUrl = this.url;
        try {
            if (macros != null) {
                for (Map.Entry<String, String> entry : macros.entrySet()) {
                    // A null value clears its placeholder. Encoding with UTF-8 declares a checked
                    // exception, which is caught below.
                    String value = entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8");
                    // replace swaps every occurrence of the placeholder, not just the first.
                    expandedUrl = expandedUrl.replace("[" + entry.getKey() + "]", value);
                }
            }
            final URL target = new URL(expandedUrl);
            HttpClients.getDefaultClient().execute(target, new ResponseCallback() {
                @Override
                public final void onSuccess(HttpResponse httpResponse) {
                    if (urlCallback != null) {
                        urlCallback.onUrl(target, null);
                    }
                }

                @Override
                public final void onFailure(String message) {
                    Log.warn("tracking failed: " + target + " " + message);
                    if (urlCallback != null) {
                        urlCallback.onUrl(target, new AdError(AdError.ErrorType.NETWORK_ERROR, message));
                    }
                }
            });
        } catch (Exception e) {
            Log.warn("tracking url err: " + expandedUrl, e);
            if (urlCallback != null) {
                // A url that cannot be built reaches the callback with a null url and the error.
                urlCallback.onUrl(null, new AdError(AdError.ErrorType.NETWORK_ERROR, e.getMessage()));
            }
        }
    }
}
