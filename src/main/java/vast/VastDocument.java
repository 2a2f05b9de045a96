/*
 * Holds the data parsed from one VAST document: impressions, ads, creatives, media, a click url, a
 * playback offset and one list of tracking events per player event. load parses the source text
 * with VastParser, then fetches the document's url through the default HTTP client, and
 * ChainLoader turns the fetch results into a single LoadCallback call. Documents link through
 * parent, so copy merges a document with all its ancestors into one flat document, and getRoot
 * follows the links to the top. Each fire method walks one tracking list and calls
 * TrackingEvent.fire on every entry, reporting urls through the UrlCallback.
 */
package vast;

import app.net.HttpClients;
import app.util.SerializableList;
import app.util.StringUtils;
import error.AdError;
import logging.Log;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public class VastDocument implements Serializable {
    private String adSystem;
    private SerializableList<MediaAd> ads;
    private String clickUrl;
    private SerializableList<TrackingEvent> closeTrackers;
    private SerializableList<TrackingEvent> completeTrackers;
    private SerializableList<AdSlot> creatives;
    private String description;
    private SerializableList<String> errors;
    private SerializableList<TrackingEvent> exitTrackers;
    private SerializableList<Tracker> extensions;
    private AdOverlayInfo extra;
    private SerializableList<TrackingEvent> firstQuartile;
    private SerializableList<TrackingEvent> fullscreenTrackers;
    private SerializableList<String> impressions;
    private RemoteFile mediaFile;
    private SerializableList<MediaSource> mediaSources;
    private SerializableList<TrackingEvent> midpointTrackers;
    /**
     * -1 marks an offset that is unset or failed to parse; clampOffset leaves it alone and
     * isOverLimit reports false for it.
     */
    private int offset;
    /**
     * Raw total that parseOffset scales percentage offsets against; it must be numeric for a
     * percentage offset to parse.
     */
    private String offsetText;
    private SerializableList<TrackingEvent> pauseTrackers;
    /**
     * Link to the document this one wraps, set when its ad tag is fetched. Following it reaches
     * the root, the inline ad.
     */
    VastDocument parent;
    private SerializableList<TrackingEvent> progressTrackers;
    private SerializableList<TrackingEvent> resumeTrackers;
    private SerializableList<TrackingEvent> skipTrackers;
    private String source;
    private SerializableList<TrackingEvent> startTrackers;
    private String title;
    private SerializableList<TrackingEvent> thirdQuartile;
    private SerializableList<TrackingEvent> trackers;
    /**
     * Address fetched by load and fetchUrl; when it is null, no request is made.
     */
    URL url;
    private SerializableList<Viewable> viewables;

    public interface ErrorCallback {
        void onError(AdError adError);
    }

    public interface LoadCallback {
        void onLoaded(VastDocument vastDocument, AdError adError);
    }

    /**
     * Error callback for the first fetch started by load. A non-null error ends loading with a
     * null document. A null error starts fetchUrl on the same document, and that second result is
     * reported together with the document. With a null LoadCallback, neither outcome is delivered.
     */
    static final class ChainLoader implements ErrorCallback {
        final LoadCallback callback;
        final VastDocument document;

        ChainLoader(LoadCallback loadCallback, VastDocument vastDocument) {
            this.callback = loadCallback;
            this.document = vastDocument;
        }

        public final void onError(AdError adError) {
            if (adError != null) {
                if (this.callback != null) {
                    this.callback.onLoaded(null, adError);
                }
                return;
            }
            VastDocument.fetchUrl(this.document, new ErrorCallback() {
                public final void onError(AdError adError) {
                    if (ChainLoader.this.callback != null) {
                        ChainLoader.this.callback.onLoaded(ChainLoader.this.document, adError);
                    }
                }
            });
        }
    }

    public interface UrlCallback {
        void onUrl(URL url, AdError adError);
    }

    public VastDocument(String source) {
        // Stays -1 until parseOffset, clampOffset or copy sets it.
        this.offset = -1;
        this.source = source;
        // Every list field starts empty so the fire methods and copy can iterate without null
        // checks; extra, mediaFile, url and parent start null.
        this.impressions = new SerializableList<>();
        this.ads = new SerializableList<>();
        this.startTrackers = new SerializableList<>();
        this.trackers = new SerializableList<>();
        this.creatives = new SerializableList<>();
        this.errors = new SerializableList<>();
        this.extensions = new SerializableList<>();
        this.mediaSources = new SerializableList<>();
        this.progressTrackers = new SerializableList<>();
        this.pauseTrackers = new SerializableList<>();
        this.firstQuartile = new SerializableList<>();
        this.midpointTrackers = new SerializableList<>();
        this.thirdQuartile = new SerializableList<>();
        this.completeTrackers = new SerializableList<>();
        this.closeTrackers = new SerializableList<>();
        this.viewables = new SerializableList<>();
        this.skipTrackers = new SerializableList<>();
        this.fullscreenTrackers = new SerializableList<>();
        this.resumeTrackers = new SerializableList<>();
        this.exitTrackers = new SerializableList<>();
        this.extra = null;
    }

    /**
     * Appends the parent chain, nearest first: for a document A whose parent is B, and B's parent
     * is C, the list receives B and then C. A null document, or one without a parent, adds
     * nothing.
     */
    private static void collectParents(SerializableList<VastDocument> parents, VastDocument vastDocument) {
        if (vastDocument != null && vastDocument.parent != null) {
            parents.add(vastDocument.parent);
            collectParents(parents, vastDocument.parent);
        }
    }

    /**
     * Returns the first document in the chain whose parent is null. That is the argument itself
     * when it has no parent, and a null argument returns null.
     */
    private static VastDocument findRoot(VastDocument vastDocument) {
        return (vastDocument == null || vastDocument.parent == null) ? vastDocument : findRoot(vastDocument.parent);
    }

    /**
     * With no url the callback gets null at once, synchronously, so the chain ends without error.
     * Otherwise the request runs through the default client, and UrlLoadCallback reports to
     * errorCallback.
     */
    static void fetchUrl(VastDocument vastDocument, ErrorCallback errorCallback) {
        if (vastDocument.url == null) {
            if (errorCallback != null) {
                errorCallback.onError(null);
            }
            return;
        }
        HttpClients.getDefaultClient().execute(vastDocument.url, new UrlLoadCallback(vastDocument, errorCallback));
    }

    /**
     * Any exception from parsing, or from starting the request, reaches loadCallback as an
     * XML_PARSE_ERROR carrying the exception message.
     */
    public static void load(String source, LoadCallback loadCallback) {
        try {
            // Parsing starts from a fresh document built around the source text, and load
            // continues with whatever document parse returns.
            VastDocument document = new VastParser().parse(new VastDocument(source));
            ChainLoader chainLoader = new ChainLoader(loadCallback, document);
            // With no url, the loader is entered as if a fetch had succeeded, and the null-url
            // branch of fetchUrl then reports the document with no error.
            if (document.url == null) {
                chainLoader.onError(null);
            } else {
                HttpClients.getDefaultClient().execute(document.url, new UrlLoadCallback(document, chainLoader));
            }
        } catch (Exception e) {
            loadCallback.onLoaded(null, new AdError(AdError.ErrorType.XML_PARSE_ERROR, e.getMessage()));
        }
    }

    // Flattens this document and its chain of parents into a single new document.
    public final VastDocument copy() {
        // The merged document reuses this document's source; its url and parent stay unset, so it
        // has no chain of its own.
        VastDocument merged = new VastDocument(this.source);
        SerializableList<VastDocument> parts = new SerializableList<>();
        parts.add(this);
        collectParents(parts, this);
        // parts holds this document first, then each ancestor up to the root. List fields are
        // appended in that order, so this document's entries come first. Scalar fields are
        // overwritten on every pass and end with the root's values, even when those are null.
        // Example: this document's title X with a root whose title is null yields a null title.
        for (VastDocument part : parts) {
            merged.title = part.title;
            merged.description = part.description;
            merged.adSystem = part.adSystem;
            merged.offset = part.offset;
            merged.offsetText = part.offsetText;
            merged.impressions.addAll(part.impressions);
            merged.extensions.addAll(part.extensions);
            merged.mediaSources.addAll(part.mediaSources);
            merged.ads.addAll(part.ads);
            merged.creatives.addAll(part.creatives);
            merged.errors.addAll(part.errors);
            merged.startTrackers.addAll(part.startTrackers);
            merged.progressTrackers.addAll(part.progressTrackers);
            merged.pauseTrackers.addAll(part.pauseTrackers);
            merged.firstQuartile.addAll(part.firstQuartile);
            merged.midpointTrackers.addAll(part.midpointTrackers);
            merged.thirdQuartile.addAll(part.thirdQuartile);
            merged.completeTrackers.addAll(part.completeTrackers);
            merged.closeTrackers.addAll(part.closeTrackers);
            merged.skipTrackers.addAll(part.skipTrackers);
            merged.fullscreenTrackers.addAll(part.fullscreenTrackers);
            merged.resumeTrackers.addAll(part.resumeTrackers);
            merged.exitTrackers.addAll(part.exitTrackers);
            merged.trackers.addAll(part.trackers);
            merged.viewables.addAll(part.viewables);
            merged.extra = part.extra;
            merged.mediaFile = part.mediaFile;
            merged.clickUrl = part.clickUrl;
        }
        return merged;
    }

    public final void fireCloseTrackers(UrlCallback urlCallback) {
        Log.trace();
        // Close, exit, resume, skip and fullscreen trackers fire with null macros; the other event
        // lists pass the caller's macro map through.
        for (TrackingEvent trackingEvent : this.closeTrackers) {
            trackingEvent.fire(null, urlCallback);
        }
    }

    public void fireCompleteTrackers(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.completeTrackers) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public final void fireExitTrackers(UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.exitTrackers) {
            trackingEvent.fire(null, urlCallback);
        }
    }

    public void firePauseTrackers(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.pauseTrackers) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    /**
     * Meant to be called as playback advances. An event fires only if it has not fired yet and
     * isDue accepts the current time in milliseconds and the played fraction, so one call may fire
     * several events or none.
     */
    public void fireProgressTrackers(Map<String, String> macros, UrlCallback urlCallback, long timeMs, float playedFraction) {
        for (TrackingEvent trackingEvent : this.progressTrackers) {
            if (!trackingEvent.isFired() && trackingEvent.isDue(timeMs, playedFraction)) {
                // Logging sits inside the loop, so only calls that actually fire an event are
                // logged.
                Log.trace();
                trackingEvent.fire(macros, urlCallback);
            }
        }
    }

    public final void fireResumeTrackers(UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.resumeTrackers) {
            trackingEvent.fire(null, urlCallback);
        }
    }

    public void fireStartTrackers(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.startTrackers) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public final void fireSkipTrackers(UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.skipTrackers) {
            trackingEvent.fire(null, urlCallback);
        }
    }

    public void fireTrackers(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.trackers) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public void fireMidpoint(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.midpointTrackers) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public void fireFirstQuartile(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.firstQuartile) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public void fireThirdQuartile(Map<String, String> macros, UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.thirdQuartile) {
            trackingEvent.fire(macros, urlCallback);
        }
    }

    public final void fireFullscreenTrackers(UrlCallback urlCallback) {
        Log.trace();
        for (TrackingEvent trackingEvent : this.fullscreenTrackers) {
            trackingEvent.fire(null, urlCallback);
        }
    }

    public final SerializableList<TrackingEvent> getCloseTrackers() {
        return this.closeTrackers;
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final SerializableList<TrackingEvent> getCompleteTrackers() {
        return this.completeTrackers;
    }

    public final SerializableList<AdSlot> getCreatives() {
        return this.creatives;
    }

    public final String getDescription() {
        return this.description;
    }

    public final SerializableList<String> getErrors() {
        return this.errors;
    }

    public final SerializableList<TrackingEvent> getExitTrackers() {
        return this.exitTrackers;
    }

    public final SerializableList<Tracker> getExtensions() {
        return this.extensions;
    }

    public final AdOverlayInfo getExtra() {
        return this.extra;
    }

    public final SerializableList<TrackingEvent> getFirstQuartile() {
        return this.firstQuartile;
    }

    public final SerializableList<TrackingEvent> getFullscreenTrackers() {
        return this.fullscreenTrackers;
    }

    public final SerializableList<String> getImpressions() {
        return this.impressions;
    }

    /**
     * Null when there are no impressions, otherwise the first entry in list order.
     */
    public final String getFirstImpression() {
        return this.impressions.size() > 0 ? this.impressions.get(0) : null;
    }

    public final RemoteFile getMediaFile() {
        return this.mediaFile;
    }

    /**
     * The media file's url; null when the document has no media file.
     */
    public final String getContentUrl() {
        return this.mediaFile != null ? this.mediaFile.getUrl() : null;
    }

    /**
     * The click-through url as a file; never null, its url is null when the document has none.
     */
    public final RemoteFile getLink() {
        return new RemoteFile(this.clickUrl);
    }

    public final SerializableList<MediaSource> getMediaSources() {
        return this.mediaSources;
    }

    public final SerializableList<TrackingEvent> getMidpointTrackers() {
        return this.midpointTrackers;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final SerializableList<TrackingEvent> getPauseTrackers() {
        return this.pauseTrackers;
    }

    public final VastDocument getParent() {
        return this.parent;
    }

    public final SerializableList<TrackingEvent> getProgressTrackers() {
        return this.progressTrackers;
    }

    public final SerializableList<TrackingEvent> getResumeTrackers() {
        return this.resumeTrackers;
    }

    public final SerializableList<TrackingEvent> getStartTrackers() {
        return this.startTrackers;
    }

    public final String getTitle() {
        return this.title;
    }

    public final SerializableList<TrackingEvent> getThirdQuartile() {
        return this.thirdQuartile;
    }

    public final SerializableList<TrackingEvent> getTrackers() {
        return this.trackers;
    }

    /**
     * True only for offsets above 1000; the unset value -1 and anything up to 1000 give false.
     */
    public final boolean isOverLimit() {
        return this.offset > 1000;
    }

    // Accepts either a plain number or a percentage of offsetText.
    public final void parseOffset(String text) {
        // Both start at -1, so a non-numeric offsetText leaves total unusable for percentage
        // offsets.
        int value = -1;
        int total = -1;
        try {
            // total is read first because a percentage needs it. Example: offsetText 30000 with
            // text 25% gives round(30000 * 25 / 100) = 7500, while text 5000 gives 5000 whatever
            // offsetText holds.
            if (StringUtils.isNumeric(this.offsetText)) {
                total = StringUtils.parseInt(this.offsetText);
            }
            if (StringUtils.isNumeric(text)) {
                value = StringUtils.parseInt(text);
            } else if (!StringUtils.isPercentage(text) || total <= 0) {
                Log.warn("offset parse err.");
                this.offset = -1;
                return;
            } else {
                value = Math.round(total * Float.parseFloat(text.replace("%", "")) / 100.0f);
            }
            this.offset = value;
        } catch (Exception e) {
            e.printStackTrace();
            this.offset = -1;
        }
    }

    // A positive offset is capped at 120000 and the given limit, but kept at least 1000.
    public final int clampOffset(int limit) {
        // Zero and the unset -1 pass through unchanged. Example: offset 200000 with limit 60000
        // becomes 60000, and offset 500 becomes 1000. With a limit of 500 the floor wins and the
        // result is 1000. The clamped value is stored in offset as well as returned.
        if (this.offset > 0) {
            this.offset = Math.max(Math.min(Math.min(this.offset, 120000), limit), 1000);
        }
        return this.offset;
    }

    public final void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /**
     * Replaces the list built in the constructor. The matching fire method iterates it without a
     * null check, so null must not be passed here or to the other list setters below.
     */
    public final void setCompleteTrackers(SerializableList<TrackingEvent> completeTrackers) {
        this.completeTrackers = completeTrackers;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the field that getTitle returns and copy carries over.
     */
    public final void setDescriptionTitle(String title) {
        this.title = title;
    }

    public final void setExtra(AdOverlayInfo adOverlayInfo) {
        this.extra = adOverlayInfo;
    }

    public final void setFirstQuartile(SerializableList<TrackingEvent> firstQuartile) {
        this.firstQuartile = firstQuartile;
    }

    public final void setMediaFile(RemoteFile remoteFile) {
        this.mediaFile = remoteFile;
    }

    public final void setMidpointTrackers(SerializableList<TrackingEvent> midpointTrackers) {
        this.midpointTrackers = midpointTrackers;
    }

    /**
     * Must be called before parseOffset, which reads this text when the offset is a percentage.
     */
    public final void setOffsetText(String offsetText) {
        this.offsetText = offsetText;
    }

    public final void setPauseTrackers(SerializableList<TrackingEvent> pauseTrackers) {
        this.pauseTrackers = pauseTrackers;
    }

    public final void setProgressTrackers(SerializableList<TrackingEvent> progressTrackers) {
        this.progressTrackers = progressTrackers;
    }

    public final void setStartTrackers(SerializableList<TrackingEvent> startTrackers) {
        this.startTrackers = startTrackers;
    }

    public final void setThirdQuartile(SerializableList<TrackingEvent> thirdQuartile) {
        this.thirdQuartile = thirdQuartile;
    }

    public final void setTrackers(SerializableList<TrackingEvent> trackers) {
        this.trackers = trackers;
    }

    /**
     * load and fetchUrl request this address; leaving it null ends the chain.
     */
    public final void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Follows parent links to the top; returns the receiver when it has no parent.
     */
    public final VastDocument getRoot() {
        return findRoot(this);
    }

    public final String getSource() {
        return this.source;
    }

    public final String getAdSystem() {
        return this.adSystem;
    }

    public final SerializableList<MediaAd> getAds() {
        return this.ads;
    }

    public final SerializableList<TrackingEvent> getSkipTrackers() {
        return this.skipTrackers;
    }

    public final SerializableList<Viewable> getViewables() {
        return this.viewables;
    }
}
