package cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CacheStore {

    /** The entry saved under the key, or null when there is none. */
    @Nullable
    CacheEntry load(@NonNull String key) throws CacheException;

    /**
     * The key names the entry for a later load of the same key.
     */
    void save(@NonNull CacheEntry entry, @NonNull String key) throws CacheException;

}
