/*
 * Fetches the configuration over HTTP, keeps it in memory and falls back to a file cache.
 * requestConfig answers from the in-memory copy if one is present. Otherwise it requests the
 * fallback URL in test mode or the primary URL outside it. ConfigFetchCallback handles each
 * response, stores a parsed config in cachedConfig and then calls loadConfig. loadConfig decides
 * whether to retry at the fallback URL, read the file cache, or hand the result to the caller's
 * callback.
 */
package cloud.torranor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.net.HttpClient;
import app.net.HttpClients;
import app.util.OptionalValue;
import cache.CacheEntry;
import cache.CacheException;
import cache.CacheStore;
import cache.FileCacheStore;
import json.JsonUtils;
import logging.Log;

import jp.obnotia.vamp.VAMP;

import org.json.JSONObject;

public final class CloudConfigManager implements CloudConfigProvider {

    /**
     * Created on first use by getInstance, which is synchronized on the class so only one instance
     * is built.
     */
    private static CloudConfigManager instance;

    /**
     * ConfigFetchCallback writes this after a successful parse. From then on requestConfig skips
     * the network.
     */
    @NonNull
    OptionalValue<CloudConfig> cachedConfig = OptionalValue.empty();

    @NonNull
    private final HttpClient requester;

    @NonNull
    final OptionalValue<CacheStore> cacheStore;

    public CloudConfigManager(@NonNull final HttpClient requester,
                              @NonNull final OptionalValue<CacheStore> cacheStore) {
        this.requester = requester;
        this.cacheStore = cacheStore;
    }

    @NonNull
    public static synchronized CloudConfigManager getInstance(@NonNull final Context context) {
        if (instance == null) {
            FileCacheStore cacheStore = null;

            try {
                cacheStore = FileCacheStore.getInstance(context);
            } catch (final CacheException ignore) {
            }

            // A null store still produces an OptionalValue, so a failed store leaves cacheStore
            // with no usable value and cache reads throw NoValueException.
            instance = new CloudConfigManager(HttpClients.newClient(), OptionalValue.of(cacheStore));
        }

        return instance;
    }

    /**
     * A request makes at most one retry, because the fallback URL never matches the primary check.
     * Trace: primary fails, then loadConfig(primary, empty) fetches the fallback; the fallback
     * fails, then loadConfig(fallback, empty) reads the cache and calls back.
     */
    static void loadConfig(@NonNull final CloudConfigManager manager,
                           @NonNull final String url,
                           @NonNull final OptionalValue<CloudConfig> cachedConfig,
                           @Nullable final CloudConfigCallback callback) {
        OptionalValue<CloudConfig> result = cachedConfig;

        // The primary endpoint gave nothing; retry with the fallback endpoint.
        if ("https://primary.example/settings.json".equals(url) && result.isEmpty()) {
            Log.separator();

            Log.debug("Fetch the cloud configuration.");
            Log.separator();

            final String nextUrl = "https://fallback.example/settings.json";
            manager.requester.execute(nextUrl, new ConfigFetchCallback(manager, nextUrl, callback));

            return;
        }

        // Nothing was fetched; fall back to the file cache.
        if (!result.isPresent()) {
            try {
                final CacheStore cacheStore = manager.cacheStore.getOrThrow();
                final CacheEntry cacheEntry = cacheStore.load("jp.obnotia.vamp.CloudConfig");
                // An entry that is absent or fails isValid gives an empty result rather than stale
                // data.
                if (cacheEntry != null && cacheEntry.isValid()) {
                    final JSONObject json = JsonUtils.parseObject(cacheEntry.data);
                    final CloudConfig config = new CloudConfig(json);

                    Log.debug("Use the cloud config file cache.");
                    result = OptionalValue.of(config);
                } else {
                    result = OptionalValue.empty();
                }
            } catch (final CacheException | OptionalValue.NoValueException | CloudConfig.ConfigException e) {
                result = OptionalValue.empty();
            }
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * On an in-memory hit the callback runs before this method returns. Otherwise the result
     * arrives through the requester's callback.
     */
    public final void requestConfig(@NonNull final CloudConfigCallback callback) {
        if (this.cachedConfig.isPresent()) {
            Log.debug("Use the cloud config in-memory cache.");
            callback.onResult(this.cachedConfig);
            return;
        }

        final String url;
        // Test mode goes straight to the fallback URL, so a failure there leads directly to the
        // file cache.
        if (VAMP.isTestMode()) {
            Log.debug("Fetch the cloud configuration.");
            Log.separator();

            url = "https://fallback.example/settings.json";
            this.requester.execute(url, new ConfigFetchCallback(this, url, callback));
        } else {
            Log.debug("Fetch the cloud configuration.");
            Log.separator();

            url = "https://primary.example/settings.json";
            this.requester.execute(url, new ConfigFetchCallback(this, url, callback));
        }
    }

}
