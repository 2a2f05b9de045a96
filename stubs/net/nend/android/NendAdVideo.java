/* Stand-in for the nend ad service SDK (net.nend.android): only the members the mediation adapter calls. */
package net.nend.android;

/**
 * A video ad, as the listener is told about it.
 */
public interface NendAdVideo {
}
