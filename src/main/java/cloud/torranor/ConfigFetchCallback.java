/*
 * Handles the HTTP response for one config URL. onSuccess requires a response, status 200 and a
 * body, then parses the JSON into a CloudConfig. It stores the config in the manager's memory,
 * saves it to the file cache and passes it to loadConfig. A failed check, a parse error and
 * onFailure all pass an empty result to loadConfig with the same URL, which then chooses between a
 * retry and the cache.
 */
package cloud.torranor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.HttpResponse;
import app.net.ResponseBody;
import app.net.ResponseCallback;
import app.util.OptionalValue;
import cache.CacheEntry;
import cache.CacheStore;
import json.JsonUtils;
import logging.Log;

import java.net.HttpURLConnection;

import org.json.JSONObject;

final class ConfigFetchCallback implements ResponseCallback {

    @NonNull
    final CloudConfigManager manager;

    @NonNull
    final String url;

    @NonNull
    final CloudConfigCallback callback;

    ConfigFetchCallback(@NonNull final CloudConfigManager manager,
                        @NonNull final String url,
                        @NonNull final CloudConfigCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(@Nullable final HttpResponse response) {
        try {
            if (response == null) {
                // Each failed check throws so that control reaches the single catch below, which
                // logs the message.
                throw new Exception("response is null.");
            }

            final int statusCode = response.getStatusCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("statusCode is not 200: " + statusCode);
            }

            final ResponseBody responseBody = response.getBody();
            if (responseBody == null) {
                throw new Exception("response body is null.");
            }

            final JSONObject json = JsonUtils.parseObject(responseBody.readString());

            Log.separator();

            final CloudConfig config = new CloudConfig(json);
            // Set before the cache save, so later requests use memory even if saving fails.
            this.manager.cachedConfig = OptionalValue.of(config);

            // The file cache stays valid for 30 days.
            final CacheEntry cacheEntry = new CacheEntry(config.toJson().toString(), 60 * 60 * 24 * 30);

            // Failures from getting the store or saving to it are only logged, and the fetched
            // config is still delivered.
            try {
                final CacheStore cacheStore = manager.cacheStore.get();
                cacheStore.save(cacheEntry, "jp.obnotia.vamp.CloudConfig");
            } catch (final Exception e) {
                Log.debug("Failed to create a cache: " + e);
            }

            Log.debug("Fetched the cloud configuration.");
            Log.separator();

            // A present config makes loadConfig skip both the retry and the cache and call back
            // directly.
            CloudConfigManager.loadConfig(this.manager, this.url, OptionalValue.of(config), this.callback);
        } catch (final Exception e) {
            Log.debug(e.getMessage());
            CloudConfigManager.loadConfig(this.manager, this.url, OptionalValue.<CloudConfig>empty(), this.callback);
        }
    }

    @Override
    public final void onFailure(@NonNull final String message) {
        Log.debug("Failed to request: " + message);
        CloudConfigManager.loadConfig(this.manager, this.url, OptionalValue.<CloudConfig>empty(), this.callback);
    }

}
