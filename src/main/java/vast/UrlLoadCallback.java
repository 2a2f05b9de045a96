package vast;

import app.net.HttpResponse;
import app.net.ResponseCallback;
import error.AdError;
import logging.Log;

/**
 * Receives the document a wrapper points to: parses it and hangs it at the top of the chain,
 * moving the chain's url on to the fetched document's own url (null when it is an inline ad).
 */
final class UrlLoadCallback implements ResponseCallback {
    private final VastDocument document;
    private final VastDocument.ErrorCallback callback;

    UrlLoadCallback(VastDocument vastDocument, VastDocument.ErrorCallback errorCallback) {
        this.document = vastDocument;
        this.callback = errorCallback;
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        // An unsuccessful response or a missing body is a network error, and the chain is left as
        // it was.
        if (!httpResponse.isSuccessful() || httpResponse.getBody() == null) {
            report(new AdError(AdError.ErrorType.NETWORK_ERROR, "statusCode:" + httpResponse.getStatusCode()));
            return;
        }
        VastDocument fetched;
        try {
            fetched = new VastParser().parse(new VastDocument(httpResponse.getBody().readString()));
        } catch (Exception e) {
            Log.warn("wrapped VAST parse err.", e);
            report(new AdError(AdError.ErrorType.XML_PARSE_ERROR, e.getMessage()));
            return;
        }
        // The chain changes only after a full parse, so a failing parse leaves it untouched.
        this.document.getRoot().parent = fetched;
        this.document.url = fetched.url;
        // A null error tells the callback that the wrapped document was attached.
        report(null);
    }

    @Override
    public final void onFailure(String message) {
        report(new AdError(AdError.ErrorType.NETWORK_ERROR, message));
    }

    /**
     * Each response reports exactly once. Without a callback, the result goes unreported.
     */
    private void report(AdError adError) {
        if (this.callback != null) {
            this.callback.onError(adError);
        }
    }
}
