/*
 * Singleton flag that tells ScaffoldActivity whether an instance has been destroyed since the
 * latest launch.
 */
package jp.obnotia.vamp.mediation.nend;

final class FullScreenContentStateManager {

    public static final FullScreenContentStateManager INSTANCE = new FullScreenContentStateManager();

    public boolean destroyed;

    private FullScreenContentStateManager() {
        super();
    }

}
