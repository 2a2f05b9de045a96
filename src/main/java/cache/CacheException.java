/*
 * Checked exception of the cache classes, with a message and an optional cause.
 */
package cache;

public final class CacheException extends Exception {

    public CacheException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
