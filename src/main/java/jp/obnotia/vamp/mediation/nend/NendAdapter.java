/*
 * Mediation adapter that loads and shows nend rewarded video ads and turns nend callbacks into
 * numbered Event objects for the AdapterEventListener given to prepare. The host calls prepare to
 * set the API key and spot ID, then load, which builds a NendAdRewardedVideo, and then show once
 * isReady is true. show does not play the ad itself: it registers dispatcherListener and launches
 * ScaffoldActivity on the main thread, and the ad is shown on that activity when it broadcasts
 * ACTIVITY_CREATE. Closing the ad broadcasts NEND_AD_CLOSE so the activity finishes, and the
 * rewarded flag decides whether the close or the destruction counts as completion or cancel.
 */
package jp.obnotia.vamp.mediation.nend;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;

import net.nend.android.NendAdLogger;
import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedActionListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class NendAdapter implements Adapter {

    public final String tag;

    public final VAMPLogger logger;

    public ApiKey apiKey;

    public SpotId spotId;

    /**
     * Cleared after onClosed, or after a cancel on activity destroy, so later callbacks report
     * nothing until prepare sets a listener again; each use null-checks a local copy.
     */
    public AdapterEventListener eventListener;

    /**
     * Built anew by each load and released by destroy; isReady and the ACTIVITY_CREATE handler
     * read it.
     */
    public NendAdRewardedVideo rewardedVideo;

    /**
     * This is set by onRewarded and cleared by load. It decides whether a close or an activity
     * destruction is reported as completion or as a user cancel.
     */
    public boolean rewarded;

    /**
     * Created once and attached both in load and right before showAd, so the same callbacks serve
     * every ad this adapter loads.
     */
    public final NendAdRewardedActionListener actionListener;

    /**
     * Registered with EventDispatcher by show and removed by destroy.
     */
    public final EventDispatcher.Listener dispatcherListener;

    public NendAdapter() {
        super();
        this.tag = "NendAdapter";
        this.logger = new VAMPLogger(tag);
        this.rewarded = false;
        this.actionListener = new NendAdRewardedActionListener() {

            @Override
            public void onAdClicked(NendAdVideo ad) {
                logger.d("onAdClicked called.");
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(64));
                }
            }

            @Override
            public void onClosed(NendAdVideo ad) {
                logger.d("onClosed called.");
                // Broadcast first, so ScaffoldActivity's closeListener finishes the activity even
                // when no eventListener is set.
                for (EventDispatcher.Listener listener : EventDispatcher.INSTANCE.listeners) {
                    listener.onListen(EventDispatcher.Event.NEND_AD_CLOSE, null);
                }
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener == null) {
                    return;
                }
                // A close after onRewarded gives a completion event; a close before it gives a
                // USER_CANCEL error event tagged "onClosed".
                if (rewarded) {
                    eventListener.onEvent(new Event(16));
                } else {
                    eventListener.onEvent(new Event(18, new AdNetworkErrorInfo.Builder("onClosed", VAMPError.USER_CANCEL).build()));
                }
                // Cleared so the ACTIVITY_DESTROY that follows the finished activity finds no
                // listener and sends no second cancel.
                NendAdapter.this.eventListener = null;
            }

            @Override
            public void onFailedToLoad(NendAdVideo ad, int errorCode) {
                logger.d("onFailedToLoad called. errorCode: " + errorCode);
                // For example, errorCode 204 gives NO_ADSTOCK and 500 gives ADNETWORK_ERROR; in
                // both cases the raw code is passed on as text.
                final VAMPError error = errorCode == 204 ? VAMPError.NO_ADSTOCK : VAMPError.ADNETWORK_ERROR;
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("onFailedToLoad", error).setAdNetworkErrorCode(String.valueOf(errorCode)).build()));
                }
            }

            @Override
            public void onFailedToPlay(NendAdVideo ad) {
                logger.d("onFailedToPlay called.");
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("onFailedToPlay", VAMPError.ADNETWORK_ERROR).build()));
                }
            }

            @Override
            public void onInformationClicked(NendAdVideo ad) {
                logger.d("onInformationClicked called.");
            }

            @Override
            public void onLoaded(NendAdVideo ad) {
                logger.d("onLoaded called.");
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(1));
                }
            }

            @Override
            public void onRewarded(NendAdVideo ad, NendAdRewardItem item) {
                logger.d(String.format("onRewarded called.\ncurrencyName: %s\ncurrencyAmount: %s", item.getCurrencyName(), item.getCurrencyAmount()));
                // Set before notifying, so a close or activity destruction from here on is treated
                // as a completed view.
                NendAdapter.this.rewarded = true;
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(8));
                }
            }

            @Override
            public void onShown(NendAdVideo ad) {
                logger.d("onShown called.");
                final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(4));
                }
            }

        };
        this.dispatcherListener = new EventDispatcher.Listener() {

            @Override
            public void onListen(EventDispatcher.Event event, Object data) {
                if(event == EventDispatcher.Event.ACTIVITY_CREATE) {
                    if(data instanceof Activity) {
                        // rewardedVideo is null after destroy or before any load, and then nothing
                        // is shown.
                        if(rewardedVideo != null) {
                            // Attaches the listener again, then shows the ad on the activity that
                            // was passed as the event data.
                            rewardedVideo.setActionListener(actionListener);
                            rewardedVideo.showAd((Activity) data);
                        }
                    }
                } else if(event == EventDispatcher.Event.ACTIVITY_DESTROY) {
                    // A destruction with no reward, such as the user backing out, counts as a
                    // cancel; after a reward nothing is sent here, because onClosed already
                    // reports completion.
                    if(!rewarded) {
                        final AdapterEventListener eventListener = NendAdapter.this.eventListener;
                        if (eventListener != null) {
                            eventListener.onEvent(new Event(18, new AdNetworkErrorInfo.Builder("onListen", VAMPError.USER_CANCEL).setErrorMessage("Abnormal termination of activity.").build()));
                        }
                        NendAdapter.this.eventListener = null;
                    }
                }
            }

        };
    }

    @Override
    public String getAdNetworkName() {
        return "nend";
    }

    @Override
    public String getAdNetworkVersion() {
        return "10.0.0";
    }

    @Override
    public String getAdapterVersion() {
        return "10.0.0.1";
    }

    @Override
    public boolean isSupported() {
        // Requires API level 21 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener eventListener) {
        // Stored before validation, so even when prepare returns false, load can still report its
        // missing-parameter error to this listener.
        this.eventListener = eventListener;
        // Prepare parameters.
        if (configuration.isTestMode()) {
            ApiKey apiKey = null;
            try {
                apiKey = new ApiKey("YOUR_NEND_TEST_API_KEY");
            } catch (InvalidParameterException e) {
                // empty
            }
            assert apiKey != null;
            this.apiKey = apiKey;
            SpotId spotId = null;
            try {
                spotId = new SpotId(802558);
            } catch (InvalidParameterException e) {
                // empty
            }
            assert spotId != null;
            this.spotId = spotId;
        } else {
            final Map<String, String> params = configuration.getMediationParams();
            try {
                // This assigns the field, because the local apiKey exists only in the test branch;
                // a missing or blank "apiKey" param makes prepare return false.
                apiKey = new ApiKey(params.get("apiKey"));
            } catch (InvalidParameterException e) {
                logger.w("Failed to prepare nend adapter. Invalid API key.");
                return false;
            }
            try {
                // An ad ID that is empty or not an integer, such as "abc", does not fail prepare;
                // the spot falls back to 1 instead.
                spotId = new SpotId(configuration.getAdID());
            } catch (InvalidParameterException e) {
                SpotId spotId = null;
                try {
                    spotId = new SpotId(1);
                } catch (InvalidParameterException exception) {
                    // empty
                }
                assert spotId != null;
                this.spotId = spotId;
            }
        }
        // Setup NendAdLogger.
        NendAdLogger.setLogLevel(configuration.isDebugMode() ? NendAdLogger.LogLevel.DEBUG : NendAdLogger.LogLevel.OFF);
        // Reads the fields through their toString methods, for example "apiKey: ApiKey(k)" and
        // "spotId: SpotId(802558)".
        logger.d(String.format("%s is prepared.\napiKey: %s\nspotId: %s", tag, apiKey, spotId));
        return true;
    }

    @Override
    public void load(Context context) {
        // Taken, for example, when prepare never ran, or when it stopped at an invalid API key
        // before any spot ID was set.
        if (spotId == null || apiKey == null) {
            final AdapterEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onEvent(Event.newNullOrEmptyParameterErrorEvent("load", Arrays.asList("spotId", "apiKey")));
            }
            return;
        }
        // Reset so that a reward from an earlier ad cannot make this ad's close count as
        // completed.
        rewarded = false;
        rewardedVideo = new NendAdRewardedVideo(context, spotId.value, apiKey.key);
        rewardedVideo.setMediationName("AdGeneration");
        rewardedVideo.setActionListener(actionListener);
        // The result arrives later through onLoaded or onFailedToLoad on actionListener.
        rewardedVideo.loadAd();
    }

    @Override
    public void show(Context context) {
        // An Activity is required because ScaffoldActivity is started from it.
        if (!(context instanceof Activity)) {
            final AdapterEventListener eventListener = this.eventListener;
            if (eventListener != null) {
                eventListener.onEvent(Event.newActivityNotFoundErrorEvent("show"));
            }
        } else {
            if (!isReady()) {
                logger.w("Failed to show an ad from nend: rewardedVideo is not loaded.");
                final AdapterEventListener eventListener = this.eventListener;
                if (eventListener != null) {
                    eventListener.onEvent(new Event(2, new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD).setErrorMessage("Failed to show an ad from nend: rewardedVideo is not loaded.").build()));
                }
            } else {
                // Removing and then adding keeps a single registration even when show is called
                // repeatedly.
                EventDispatcher.INSTANCE.listeners.remove(dispatcherListener);
                EventDispatcher.INSTANCE.listeners.add(dispatcherListener);
                // Posted to the main looper so the activity starts on the UI thread whatever
                // thread show runs on; the ad itself is shown later, when ScaffoldActivity
                // broadcasts ACTIVITY_CREATE.
                new Handler(Looper.getMainLooper()).post(new ScaffoldActivityLauncher((Activity) context));
            }
        }
    }

    @Override
    public void destroy() {
        // After the release and the null assignment, isReady returns false until the next load.
        if (rewardedVideo != null) {
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
        // Unregisters so that later ScaffoldActivity broadcasts no longer reach this adapter.
        EventDispatcher.INSTANCE.listeners.remove(dispatcherListener);
    }

    @Override
    public boolean isReady() {
        // True only after load has built the video and nend reports it loaded.
        return rewardedVideo != null && rewardedVideo.isLoaded();
    }

    @Override
    public List<String> getAdNetworkAdIdentifiers() {
        final SpotId spotId = this.spotId;
        if (spotId != null) {
            // For example, spot 802558 gives ["802558"]; before prepare sets a spot, the list is
            // empty.
            return Collections.singletonList(String.valueOf(spotId.value));
        } else {
            return Collections.emptyList();
        }
    }

}
