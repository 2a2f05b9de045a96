/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

import android.content.Context;

/**
 * The SDK's process-wide state: the configuration it was initialized with.
 */
public final class FiveAd {

    private static FiveAdConfig config;

    private FiveAd() {
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    /**
     * Initializes the SDK once; a later call keeps the first configuration.
     */
    public static synchronized void initialize(Context context, FiveAdConfig config) {
        if (FiveAd.config == null) {
            FiveAd.config = config;
        }
    }

    static synchronized FiveAdConfig getConfig() {
        return config;
    }

    /**
     * Fixed here; the real SDK returns its own version.
     */
    public static String getSdkSemanticVersion() {
        return "1.0.0";
    }
}
