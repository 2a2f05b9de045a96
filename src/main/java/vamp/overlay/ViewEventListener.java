package vamp.overlay;

/**
 * The player's listener for its end card's web page.
 */
public interface ViewEventListener extends WebAdLoader.WebLoadListener {
}
