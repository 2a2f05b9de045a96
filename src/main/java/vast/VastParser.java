/*
 * Parses the XML source held by a VastDocument and writes the results back into that same
 * document, which parse returns. The ad is the first InLine element anywhere in the tree, or else
 * the first Wrapper, whose VASTAdTagURI becomes the document url. From the ad it copies the title,
 * description, error and impression urls. Then it reads each Linear's duration, skip offset,
 * trackers, click urls and media files, and turns each Companion into a MediaAd. Lookups use
 * getElementsByTagName, so they match descendants at any depth, not only direct children.
 */
package vast;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.util.SerializableList;

/**
 * Reads a VAST 2/3 document's source into the document itself: the first InLine or Wrapper ad,
 * its linear creative, its trackers and its companions.
 */
public final class VastParser {

    public VastDocument parse(VastDocument vastDocument) throws Exception {
        // A new factory with default settings is made for each parse, and XML errors reach the
        // caller as exceptions.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element root = factory.newDocumentBuilder()
                .parse(new InputSource(new StringReader(vastDocument.getSource())))
                .getDocumentElement();
        // InLine wins when both are present, so the url is set only when there is no InLine.
        Element ad = first(root, "InLine");
        if (ad == null) {
            ad = first(root, "Wrapper");
            if (ad == null) {
                throw new VastException("neither InLine nor Wrapper found.");
            }
            // A Wrapper without VASTAdTagURI text passes null to URL, which throws
            // MalformedURLException and ends the parse.
            vastDocument.setUrl(new URL(text(first(ad, "VASTAdTagURI"))));
        }
        vastDocument.setAdSystem(text(first(ad, "AdSystem")));
        vastDocument.setDescriptionTitle(text(first(ad, "AdTitle")));
        vastDocument.setDescription(text(first(ad, "Description")));
        for (Element e : all(ad, "Error")) {
            vastDocument.getErrors().add(text(e));
        }
        for (Element e : all(ad, "Impression")) {
            // Blank Impression elements are skipped.
            if (text(e) != null) {
                vastDocument.getImpressions().add(text(e));
            }
        }
        // Every Linear writes into the same document, so its trackers and media add up, and a
        // later Linear's values are set after an earlier one's.
        for (Element linear : all(ad, "Linear")) {
            parseLinear(vastDocument, linear);
        }
        // Only the StaticResource becomes a file. A Companion without one still adds a MediaAd,
        // but with no files.
        for (Element companion : all(ad, "Companion")) {
            MediaAd mediaAd = new MediaAd();
            String resource = text(first(companion, "StaticResource"));
            if (resource != null) {
                mediaAd.getMediaFiles().add(new RemoteFile(resource));
            }
            mediaAd.setClickThrough(text(first(companion, "CompanionClickThrough")));
            vastDocument.getAds().add(mediaAd);
        }
        return vastDocument;
    }

    private static void parseLinear(VastDocument vastDocument, Element linear) {
        // Duration 00:00:30 gives 30000, stored as the text 30000. A duration that does not parse
        // sets nothing.
        long duration = parseTime(text(first(linear, "Duration")));
        if (duration >= 0) {
            vastDocument.setOffsetText(String.valueOf(duration));
        }
        if (linear.hasAttribute("skipoffset")) {
            String skipOffset = linear.getAttribute("skipoffset").trim();
            long ms = parseTime(skipOffset);
            // A clock-time skip offset is passed on as ms text, so 00:00:05 becomes 5000. Other
            // text, such as 25%, is passed on as written.
            vastDocument.parseOffset(ms >= 0 ? String.valueOf(ms) : skipOffset);
        }
        for (Element tracking : all(linear, "Tracking")) {
            String url = text(tracking);
            // A missing event attribute reads as the empty string, which maps to no list, so that
            // tracker is dropped.
            List<TrackingEvent> list = trackers(vastDocument, tracking.getAttribute("event"));
            if (url == null || list == null) {
                continue;
            }
            // Comparing by identity picks out the progress list, which is the only list whose
            // events get an offset. A missing offset attribute gives the empty string, so the
            // event has no offset.
            if (list == vastDocument.getProgressTrackers()) {
                list.add(new TrackingEvent(url, tracking.getAttribute("offset").trim()));
            } else {
                list.add(new TrackingEvent(url));
            }
        }
        String clickThrough = text(first(linear, "ClickThrough"));
        if (clickThrough != null) {
            vastDocument.setClickUrl(clickThrough);
        }
        for (Element e : all(linear, "ClickTracking")) {
            if (text(e) != null) {
                // ClickTracking urls go to the general tracker list, with no offset.
                vastDocument.getTrackers().add(new TrackingEvent(text(e)));
            }
        }
        for (Element e : all(linear, "MediaFile")) {
            MediaSource mediaSource = new MediaSource();
            mediaSource.setType(e.getAttribute("type"));
            mediaSource.setPath(text(e));
            vastDocument.getMediaSources().add(mediaSource);
            // The first MediaFile parsed becomes the media file unless one is already set. Every
            // MediaFile, the first included, is also kept as a source.
            if (vastDocument.getMediaFile() == null) {
                vastDocument.setMediaFile(mediaSource.toRemoteFile());
            }
        }
    }

    // The list a tracking event of that name goes to; null for events the document does not keep.
    private static SerializableList<TrackingEvent> trackers(VastDocument vastDocument, String event) {
        switch (event) {
            case "start":
                return vastDocument.getStartTrackers();
            case "firstQuartile":
                return vastDocument.getFirstQuartile();
            case "midpoint":
                return vastDocument.getMidpointTrackers();
            case "thirdQuartile":
                return vastDocument.getThirdQuartile();
            case "complete":
                return vastDocument.getCompleteTrackers();
            case "pause":
                return vastDocument.getPauseTrackers();
            case "resume":
                return vastDocument.getResumeTrackers();
            case "skip":
                return vastDocument.getSkipTrackers();
            case "close":
            // close and closeLinear share one list.
            case "closeLinear":
                return vastDocument.getCloseTrackers();
            case "fullscreen":
                return vastDocument.getFullscreenTrackers();
            case "exitFullscreen":
                return vastDocument.getExitTrackers();
            case "progress":
                return vastDocument.getProgressTrackers();
            default:
                return null;
        }
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in ms; -1 for other text.
     */
    static long parseTime(String time) {
        // Hours take any number of digits, minutes and seconds one or two, and the fraction up to
        // three, with surrounding spaces allowed. Fields are not range-checked, so 0:99:00 counts
        // as 5940 s.
        if (time == null || !time.trim().matches("\\d+:\\d{1,2}:\\d{1,2}(\\.\\d{1,3})?")) {
            return -1;
        }
        String[] parts = time.trim().split("[:.]");
        // For 01:02:03.5, the parts 01, 02 and 03 give (3600 + 120 + 3) * 1000 = 3723000.
        long ms = (Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2])) * 1000;
        if (parts.length > 3) {
            // The fraction is right-padded to three digits, so 5 becomes 500, and 01:02:03.5 ends
            // as 3723500.
            ms += Long.parseLong((parts[3] + "00").substring(0, 3));
        }
        return ms;
    }

    private static Element first(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        // Returns the first match in document order among all descendants.
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static List<Element> all(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            elements.add((Element) list.item(i));
        }
        return elements;
    }

    // Trimmed text, CDATA included; null for a missing element or empty text.
    private static String text(Node node) {
        if (node == null) {
            return null;
        }
        String str = node.getTextContent().trim();
        return str.isEmpty() ? null : str;
    }
}
