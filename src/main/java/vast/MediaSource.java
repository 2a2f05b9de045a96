/*
 * Collects a type, a list of urls that starts empty, and a path that can be turned into a
 * RemoteFile.
 */
package vast;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class MediaSource implements Serializable {
    private String path;
    private String type;
    private ArrayList<String> urls;

    public MediaSource() {
        this.urls = new ArrayList<>();
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final ArrayList<String> getUrls() {
        return this.urls;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns null when path is null or empty, otherwise a new RemoteFile for that path.
     */
    public final RemoteFile toRemoteFile() {
        if (!TextUtils.isEmpty(this.path)) {
            return new RemoteFile(this.path);
        }
        return null;
    }
}
