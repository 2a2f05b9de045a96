/*
 * No-op load listener; AdViewBuilder hands it to the web loader when no listener was set.
 */
package vamp.overlay;

final class EmptyLoadListener implements WebAdLoader.WebLoadListener {
    @Override
    public final void onFinished() {
    }

    @Override
    public final void onProgress(final int progress) {
    }

    @Override
    public final void onTitle(final String title) {
    }

    @Override
    public final void onUrl(final String url) {
    }
}
