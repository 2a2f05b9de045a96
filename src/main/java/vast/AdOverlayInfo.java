package vast;

import java.io.Serializable;

/**
 * What the overlay shows over an ad: its type, the CTA text, the description and whether the
 * caption is shown from the start. The host sets it on the document with setExtra.
 */
public final class AdOverlayInfo implements Serializable {
    private final int type;
    private final String ctaText;
    private final String description;
    private final boolean captionVisible;

    /**
     * All four values are fixed here and final, so an instance never changes after construction.
     */
    public AdOverlayInfo(int type, String ctaText, String description, boolean captionVisible) {
        this.type = type;
        this.ctaText = ctaText;
        this.description = description;
        this.captionVisible = captionVisible;
    }

    public final int getType() {
        return this.type;
    }

    public final String getCtaText() {
        return this.ctaText;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isCaptionVisible() {
        return this.captionVisible;
    }
}
