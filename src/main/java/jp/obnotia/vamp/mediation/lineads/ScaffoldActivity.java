/*
 * Hosts the full-screen ad in an empty Activity whose lifecycle is broadcast through
 * EventDispatcher. On create it registers its own listener and announces ACTIVITY_CREATE with
 * itself, which lets the adapter show the ad on it. On destroy it announces ACTIVITY_DESTROY,
 * unregisters, and sets the shared destroyed flag, so any recreated instance finishes at once
 * until ScaffoldActivityLauncher clears the flag.
 */
package jp.obnotia.vamp.mediation.lineads;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import jp.obnotia.vamp.VAMPLogger;

public final class ScaffoldActivity extends Activity {

    public final VAMPLogger logger = new VAMPLogger("LINEAdsAdapter");

    public final static int defaultFlags = 0;

    @UiThread
    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreation while the flag is still set closes without announcing anything.
        if (FullScreenContentStateManager.INSTANCE.destroyed) {
            logger.d("ScaffoldActivity is already destroyed.");
            finish();
            return;
        }

        EventDispatcher.INSTANCE.listeners.remove(listener);
        EventDispatcher.INSTANCE.listeners.add(listener);
        for (EventDispatcher.Listener eventListener : EventDispatcher.INSTANCE.listeners) {
            eventListener.onListen(EventDispatcher.Event.ACTIVITY_CREATE, this);
        }
        logger.d("ScaffoldActivity#onCreate called.");
    }

    @UiThread
    @Override
    public final void onDestroy() {
        for (EventDispatcher.Listener eventListener : EventDispatcher.INSTANCE.listeners) {
            eventListener.onListen(EventDispatcher.Event.ACTIVITY_DESTROY, null);
        }
        EventDispatcher.INSTANCE.listeners.remove(listener);
        FullScreenContentStateManager.INSTANCE.destroyed = true;
        logger.d("ScaffoldActivity#onDestroy called.");
        super.onDestroy();
    }

    public final EventDispatcher.Listener listener = new EventDispatcher.Listener() {
        @UiThread
        @Override
        public void onListen(@NonNull final EventDispatcher.Event event, @Nullable final Object obj) {
            // The adapter broadcasts FIVE_AD_CLOSE once the ad closes, and that finishes this
            // activity.
            if (event == EventDispatcher.Event.FIVE_AD_CLOSE) {
                ScaffoldActivity.this.finish();
            }
        }
    };
}
