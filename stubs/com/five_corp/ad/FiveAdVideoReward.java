/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A rewarded video for one slot. It loads when the SDK is initialized with an app id; shown, it
 * covers the activity with a full-screen view: a tap plays it to the end, "Close" closes it.
 * Listener calls are posted on the main looper.
 */
public class FiveAdVideoReward implements FiveAdInterface {

    private final String slotId;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private FiveAdLoadListener loadListener;

    private FiveAdViewEventListener viewListener;

    private FiveAdState state = FiveAdState.NOT_LOADED;

    private CreativeType creativeType = CreativeType.NOT_LOADED;

    private boolean played;

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setLoadListener(FiveAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setViewEventListener(FiveAdViewEventListener listener) {
        this.viewListener = listener;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        handler.post(() -> {
            FiveAdConfig config = FiveAd.getConfig();
            boolean ready = config != null && !TextUtils.isEmpty(config.appId) && !TextUtils.isEmpty(slotId);
            state = ready ? FiveAdState.LOADED : FiveAdState.ERROR;
            if (ready) {
                creativeType = CreativeType.MOVIE;
            }
            if (loadListener == null) {
                return;
            }
            if (ready) {
                loadListener.onFiveAdLoad(this);
            } else {
                loadListener.onFiveAdLoadError(this, FiveAdErrorCode.INVALID_STATE);
            }
        });
    }

    public void show(Activity activity) {
        if (state != FiveAdState.LOADED) {
            state = FiveAdState.ERROR;
            post(() -> viewListener.onFiveAdViewError(this, FiveAdErrorCode.INVALID_STATE));
            return;
        }
        state = FiveAdState.SHOWING;
        // No video plays: a blue placeholder stands in, and its first tap counts as a full view,
        // unlike the real SDK, which plays the creative.
        final FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.rgb(0, 90, 160));
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setTextSize(20);
        close.setPadding(24, 24, 24, 24);
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            if (!played) {
                played = true;
                post(() -> viewListener.onFiveAdViewThrough(this));
            }
        });
        close.setOnClickListener(v -> {
            state = FiveAdState.CLOSED;
            ((ViewGroup) view.getParent()).removeView(view);
            post(() -> viewListener.onFiveAdClose(this));
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> viewListener.onFiveAdImpression(this));
        post(() -> viewListener.onFiveAdStart(this));
    }

    private void post(final Runnable call) {
        handler.post(() -> {
            if (viewListener != null) {
                call.run();
            }
        });
    }

    @Override
    public String getSlotId() {
        return slotId;
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    @Override
    public CreativeType getCreativeType() {
        return creativeType;
    }

    @Override
    public boolean isSoundEnabled() {
        // Always true here; the real SDK reports the ad's current sound setting.
        return true;
    }

    /**
     * The stand-in's ads carry no tag.
     */
    @Override
    public String getFiveAdTag() {
        return null;
    }
}
