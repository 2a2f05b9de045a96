/*
 * Holds an expiration time in milliseconds as one final field.
 */
package jp.obnotia.vamp;

final class ExpirationTime {

    final long ms;

    ExpirationTime(long ms) {
        this.ms = ms;
    }
}
