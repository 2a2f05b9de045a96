/*
 * Holds a mediation timeout in milliseconds as one final field.
 */
package jp.obnotia.vamp;

final class MediationTimeout {

    final long ms;

    MediationTimeout(long ms) {
        this.ms = ms;
    }
}
