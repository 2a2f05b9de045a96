/*
 * Stores downloaded streams as files named by the SHA-256 hex digest of their url, in a subfolder
 * of the app cache dir, and finds them later by the same name. prepare sets the static directory.
 * fileFor checks that directory, so save and getPath throw CacheException until prepare has run.
 * Saving the same url again overwrites its file.
 */
package cache;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded files, one per url, under the app's cache dir. The url is the key on both save and
 * lookup; prepare must run before either.
 */
public final class FileCache {

    /**
     * Shared by all callers; null until prepare succeeds.
     */
    private static File directory;

    private FileCache() {
    }

    /**
     * Fails only when the folder is still not a directory after mkdirs; calling it again with the
     * same context sets the same path.
     */
    public static synchronized void prepare(@NonNull final Context context) throws CacheException {
        final File dir = new File(context.getCacheDir(), "jp.obnotia.vamp.files");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new CacheException("Failed to create " + dir, null);
        }
        directory = dir;
    }

    /**
     * Copies the stream until read returns -1. The stream is not closed here, so the caller still
     * owns it.
     */
    public static void save(@NonNull final InputStream data, @NonNull final String url) throws CacheException {
        try (OutputStream out = new FileOutputStream(fileFor(url))) {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = data.read(buffer)) > -1) {
                out.write(buffer, 0, read);
            }
        } catch (final IOException e) {
            throw new CacheException("Failed to save " + url, e);
        }
    }

    /**
     * The path of the file saved for the url; throws when the url was never saved.
     */
    @NonNull
    public static String getPath(@NonNull final String url) throws CacheException {
        // A missing path, or one that is not a regular file, counts as never saved.
        final File file = fileFor(url);
        if (!file.isFile()) {
            throw new CacheException("Not cached: " + url, null);
        }
        return file.getAbsolutePath();
    }

    /**
     * Synchronized like prepare, so it sees the directory prepare set.
     */
    private static synchronized File fileFor(final String url) throws CacheException {
        if (directory == null) {
            throw new CacheException("FileCache is not prepared", null);
        }
        try {
            final StringBuilder name = new StringBuilder();
            // The 32-byte digest becomes 64 lowercase hex characters; %02x pads byte 10 to "0a"
            // and prints byte -1 as "ff".
            for (final byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes("UTF-8"))) {
                name.append(String.format("%02x", b));
            }
            return new File(directory, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new CacheException("Failed to name " + url, e);
        }
    }

}
