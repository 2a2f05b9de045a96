package cache;

import androidx.annotation.NonNull;

/**
 * Cached text and how long it stays valid, counted from when it was made.
 */
public final class CacheEntry {

    @NonNull
    public final String data;

    final long maxAgeSeconds;

    final long createdAt;

    public CacheEntry(@NonNull final String data, final long maxAgeSeconds) {
        this(data, maxAgeSeconds, System.currentTimeMillis());
    }

    CacheEntry(@NonNull final String data, final long maxAgeSeconds, final long createdAt) {
        this.data = data;
        this.maxAgeSeconds = maxAgeSeconds;
        this.createdAt = createdAt;
    }

    public final boolean isValid() {
        // maxAgeSeconds is in seconds and the clock in ms. With 60, the entry is valid while under
        // 60000 ms have passed. Zero or less is never valid.
        return System.currentTimeMillis() - this.createdAt < this.maxAgeSeconds * 1000L;
    }

}
