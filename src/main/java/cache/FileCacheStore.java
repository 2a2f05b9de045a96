/*
 * A process-wide CacheStore that keeps each entry in its own file, named by the key, in a
 * subfolder of the app cache dir. save writes the creation time, the max age and the data with a
 * DataOutputStream. load reads them back in the same order and rebuilds the CacheEntry with its
 * original creation time, so isValid keeps counting from the first save. Both methods lock the one
 * instance.
 */
package cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file per key under the app's cache dir: creation time, max age, then the data.
 */
public final class FileCacheStore implements CacheStore {

    /**
     * Created by the first successful getInstance; later calls ignore their context.
     */
    private static FileCacheStore instance;

    @NonNull
    private final File directory;

    private FileCacheStore(@NonNull final File directory) {
        this.directory = directory;
    }

    @NonNull
    public static synchronized FileCacheStore getInstance(@NonNull final Context context) throws CacheException {
        if (instance == null) {
            final File directory = new File(context.getCacheDir(), "jp.obnotia.vamp.cache");
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new CacheException("Failed to create " + directory, null);
            }
            instance = new FileCacheStore(directory);
        }
        return instance;
    }

    @Nullable
    @Override
    public final synchronized CacheEntry load(@NonNull final String key) throws CacheException {
        // The key is used as the file name without any change.
        final File file = new File(this.directory, key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads must follow the write order; a short or malformed file raises an IOException
            // that is rethrown as CacheException.
            final long createdAt = in.readLong();
            final long maxAgeSeconds = in.readLong();
            return new CacheEntry(in.readUTF(), maxAgeSeconds, createdAt);
        } catch (final IOException e) {
            throw new CacheException("Failed to load " + key, e);
        }
    }

    @Override
    public final synchronized void save(@NonNull final CacheEntry entry, @NonNull final String key) throws CacheException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(this.directory, key)))) {
            out.writeLong(entry.createdAt);
            out.writeLong(entry.maxAgeSeconds);
            // writeUTF stores a two-byte length, so data longer than 65535 encoded bytes fails and
            // is reported as CacheException.
            out.writeUTF(entry.data);
        } catch (final IOException e) {
            throw new CacheException("Failed to save " + key, e);
        }
    }

}
