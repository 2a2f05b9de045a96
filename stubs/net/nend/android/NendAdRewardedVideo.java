/* Stand-in for the nend ad service SDK (net.nend.android): only the members the mediation adapter calls. */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A rewarded video of one spot. It loads when it has a spot id and an api key, and plays once:
 * shown, it covers the activity with a full-screen view; a tap plays it to the end and rewards
 * the user, "Close" closes it. Listener calls are posted on the main looper.
 */
public class NendAdRewardedVideo implements NendAdVideo {

    /** Error code of a load without a spot id or an api key. */
    private static final int ERROR_INVALID_PARAMETER = 400;

    private final int spotId;

    private final String apiKey;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private NendAdRewardedActionListener listener;

    private String mediationName;

    private boolean loaded;

    private boolean rewarded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setActionListener(NendAdRewardedActionListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NendAdLogger.d("loadAd spot " + spotId + " through " + mediationName);
        handler.post(() -> {
            // Loading succeeds or fails on these two arguments alone and makes no network request,
            // unlike the real SDK, which fetches the ad from the nend server.
            loaded = spotId > 0 && !TextUtils.isEmpty(apiKey);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onLoaded(this);
            } else {
                listener.onFailedToLoad(this, ERROR_INVALID_PARAMETER);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            post(() -> listener.onFailedToPlay(this));
            return;
        }
        loaded = false;
        final FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.rgb(0, 140, 70));
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(24, 24, 24, 24);
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            if (!rewarded) {
                rewarded = true;
                post(() -> listener.onRewarded(this, new NendAdRewardItem("reward", 1)));
            }
        });
        close.setOnClickListener(v -> {
            ((ViewGroup) view.getParent()).removeView(view);
            post(() -> listener.onClosed(this));
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> listener.onShown(this));
    }

    public void releaseAd() {
        loaded = false;
        listener = null;
    }

    private void post(final Runnable call) {
        handler.post(() -> {
            if (listener != null) {
                call.run();
            }
        });
    }
}
