/*
 * Holds one process-wide test-mode flag, volatile so reads on any thread see the latest set.
 */
package jp.obnotia.vamp;

/**
 * SDK-wide switches.
 */
public final class VAMP {

    private static volatile boolean testMode;

    private VAMP() {
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean testMode) {
        VAMP.testMode = testMode;
    }
}
