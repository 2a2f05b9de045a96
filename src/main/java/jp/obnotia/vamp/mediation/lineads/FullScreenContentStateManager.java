/*
 * Singleton holding one shared mutable flag, destroyed, which starts false.
 */
package jp.obnotia.vamp.mediation.lineads;

final class FullScreenContentStateManager {

    public static final FullScreenContentStateManager INSTANCE = new FullScreenContentStateManager();

    public boolean destroyed;

    private FullScreenContentStateManager() {
        // do nothing.
    }

}
