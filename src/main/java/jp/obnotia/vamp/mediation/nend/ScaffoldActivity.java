/*
 * Blank activity that hosts the nend ad. On create it registers a close listener and broadcasts
 * ACTIVITY_CREATE with itself as data, which lets NendAdapter call showAd on it. NEND_AD_CLOSE
 * makes it finish. On destroy it broadcasts ACTIVITY_DESTROY, unregisters, and sets the shared
 * destroyed flag.
 */
package jp.obnotia.vamp.mediation.nend;

import android.app.Activity;
import android.os.Bundle;

import jp.obnotia.vamp.VAMPLogger;

public final class ScaffoldActivity extends Activity {

    public static final int DEFAULT_ID = 0;

    public final VAMPLogger logger;

    public final EventDispatcher.Listener closeListener;

    public ScaffoldActivity() {
        super();
        this.logger = new VAMPLogger("NendAdapter");
        this.closeListener = new EventDispatcher.Listener() {

            @Override
            public void onListen(EventDispatcher.Event event, Object data) {
                if (event == EventDispatcher.Event.NEND_AD_CLOSE) {
                    finish();
                }
            }

        };
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag stays true after an instance is destroyed until ScaffoldActivityLauncher resets
        // it, so an instance created in between, such as one rebuilt by the system, finishes at
        // once without showing an ad.
        if (FullScreenContentStateManager.INSTANCE.destroyed) {
            logger.d("ScaffoldActivity is already destroyed.");
            finish();
            return;
        }
        // Registered before the broadcast, so this listener also receives this ACTIVITY_CREATE,
        // which it ignores.
        EventDispatcher.INSTANCE.listeners.remove(closeListener);
        EventDispatcher.INSTANCE.listeners.add(closeListener);
        for (EventDispatcher.Listener listener : EventDispatcher.INSTANCE.listeners) {
            listener.onListen(EventDispatcher.Event.ACTIVITY_CREATE, this);
        }
        logger.d("ScaffoldActivity#onCreate called.");
    }

    @Override public final void onDestroy() {
        // Sent while closeListener is still registered; closeListener ignores this event.
        for (EventDispatcher.Listener listener : EventDispatcher.INSTANCE.listeners) {
            listener.onListen(EventDispatcher.Event.ACTIVITY_DESTROY, null);
        }
        EventDispatcher.INSTANCE.listeners.remove(closeListener);
        FullScreenContentStateManager.INSTANCE.destroyed = true;
        logger.d("ScaffoldActivity#onDestroy called.");
        super.onDestroy();
    }

}
