/*
 * Describes one media ad with a title, a click-through url, a type, the inherited label and a list
 * of media files that starts empty.
 */
package vast;

import java.util.ArrayList;

public final class MediaAd extends BaseItem {
    private String clickThrough;
    private String type;
    private ArrayList<RemoteFile> mediaFiles;
    private String title;

    public MediaAd() {
        this.mediaFiles = new ArrayList<>();
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final ArrayList<RemoteFile> getMediaFiles() {
        return this.mediaFiles;
    }

    public final void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public final String getClickThrough() {
        return this.clickThrough;
    }

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * True only when type is adg and the label is apc; putting the constant first makes equals
     * return false instead of throwing when either value is null.
     */
    public final boolean isSupported() {
        return "adg".equals(this.type) && "apc".equals(getLabel());
    }
}
