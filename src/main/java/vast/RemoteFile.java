/*
 * Wraps one remote url. download saves its contents into FileCache under that url, and resolvePath
 * later looks up the cached local path by the same url. Both call FileCache.prepare with a context
 * before touching the cache. download runs asynchronously and reports one AdError, or null on
 * success, through DownloadCallback.
 */
package vast;

import android.content.Context;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import app.net.HttpClients;
import app.net.HttpMethod;
import app.net.HttpRequest;
import app.net.HttpResponse;
import app.net.ResponseCallback;
import cache.FileCache;
import error.AdError;
import logging.Log;
import jp.obnotia.vamp.player.VAMPPlayerActivity;

public final class RemoteFile implements Serializable {
    private String url;

    public RemoteFile(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * Returns null when preparing the cache or looking up the path throws; the activity is passed
     * to FileCache.prepare as its context.
     */
    public final String resolvePath(VAMPPlayerActivity activity) {
        try {
            FileCache.prepare(activity);
            return FileCache.getPath(this.url);
        } catch (Exception e) {
            Log.trace();
            return null;
        }
    }

    /**
     * The result is delivered once through the callback, where null means success. A malformed
     * URL is reported as an error directly, without a null check, unlike the network paths below.
     */
    public final void download(final Context context, final DownloadCallback downloadCallback) {
        Log.trace();
        URL url;
        try {
            url = new URL(this.url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            downloadCallback.onResult(new AdError(AdError.ErrorType.NETWORK_ERROR, e.getMessage()));
            return;
        }
        // Sends a GET with the client's long timeout setting and a 5000 ms connect timeout.
        HttpRequest request = new HttpRequest(url).setMethod(HttpMethod.GET).setLongTimeout().setConnectTimeout(5000);
        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public final void onSuccess(HttpResponse httpResponse) {
                // A non-success status or a missing body becomes a NETWORK_ERROR whose message
                // carries the status code, for example statusCode:404.
                if (!httpResponse.isSuccessful() || httpResponse.getBody() == null) {
                    if (downloadCallback != null) {
                        downloadCallback.onResult(new AdError(AdError.ErrorType.NETWORK_ERROR, "statusCode:" + httpResponse.getStatusCode()));
                    }
                } else {
                    try {
                        // The body bytes are saved under the original url string, which is the key
                        // resolvePath looks up later; any failure here becomes an IO_ERROR.
                        FileCache.prepare(context);
                        FileCache.save(httpResponse.getBody().data, RemoteFile.this.url);
                        if (downloadCallback != null) {
                            downloadCallback.onResult(null);
                        }
                    } catch (Exception e) {
                        Log.trace();
                        if (downloadCallback != null) {
                            downloadCallback.onResult(new AdError(AdError.ErrorType.IO_ERROR, e.getMessage()));
                        }
                    }
                }
            }

            @Override
            public final void onFailure(String message) {
                if (downloadCallback != null) {
                    downloadCallback.onResult(new AdError(AdError.ErrorType.NETWORK_ERROR, message));
                }
            }
        };
        HttpClients.getDefaultClient().execute(request, callback);
    }

    public interface DownloadCallback {
        void onResult(AdError adError);
    }
}
