/*
 * Adapts a rewarded video from the Five ad SDK to the mediation Adapter contract. prepare
 * validates the app and slot ids, and it initializes the SDK with test and privacy flags only when
 * FiveAd is not yet initialized. load builds a FiveAdVideoReward on an Activity and wires up the
 * load and view listeners. show, once the ad is LOADED, registers activityListener and launches
 * ScaffoldActivity, whose creation triggers the actual rewardAd.show. SDK callbacks are filtered
 * by slot id and forwarded as Event objects to the listener field, which is cleared after a close
 * or an early activity destroy so at most one of those two reports reaches it.
 */
package jp.obnotia.vamp.mediation.lineads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdAgeRating;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdViewEventListener;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.five_corp.ad.NeedGdprNonPersonalizedAdsTreatment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.VAMPPrivacySettings;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;

public class LINEAdsAdapter implements Adapter {
    public final String adapterName = "LINEAdsAdapter";
    public final VAMPLogger logger = new VAMPLogger("LINEAdsAdapter");
    /**
     * Receives every forwarded event. It is null before prepare and after a show has ended, and
     * while it is null the callbacks only log.
     */
    public AdapterEventListener listener;
    public AdapterConfiguration configuration;
    /**
     * Set by prepare. Each reporting SDK callback compares the interface's slot id with this
     * value.
     */
    public SlotId slotId;

    /**
     * Replaced by each load and cleared by destroy. isReady and show both require it to be in the
     * LOADED state.
     */
    @Nullable
    public FiveAdVideoReward rewardAd = null;

    /**
     * Attached to each new rewardAd by load, so its callbacks report the load result of the most
     * recently built ad.
     */
    public final FiveAdLoadListener loadListener = new FiveAdLoadListener() {
        @Override
        public void onFiveAdLoad(@NonNull FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdLoad called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            // Callbacks for any other slot id are dropped after logging, so only this adapter's
            // slot is reported.
            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            if (listener != null) {
                listener.onEvent(new Event(1));
            }
        }

        @Override
        public void onFiveAdLoadError(@NonNull FiveAdInterface fiveAdInterface, @NonNull FiveAdErrorCode errorCode) {
            String message = String.format("onFiveAdLoadError called. errorCode=%s state=%s", errorCode, fiveAdInterface.getState());
            logger.d(message);
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            // Maps the SDK code: NO_AD, e.g. a slot with no inventory, becomes NO_ADSTOCK, and any
            // other code becomes ADNETWORK_ERROR. The raw code and state are kept in the message
            // and in the network error code.
            VAMPError error = VAMPError.ADNETWORK_ERROR;
            if (errorCode.equals(FiveAdErrorCode.NO_AD)) {
                error = VAMPError.NO_ADSTOCK;
            }

            if (listener != null) {
                listener.onEvent(new Event(2,
                        new AdNetworkErrorInfo.Builder("onFiveAdLoadError", error)
                                .setErrorMessage(message)
                                .setAdNetworkErrorCode(errorCode.toString())
                                .build()));
            }
        }
    };

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean isReady() {
        // True only when an ad object exists and the SDK reports LOADED. Before load or after
        // destroy rewardAd is null, so this is false.
        return (rewardAd != null && rewardAd.getState() == FiveAdState.LOADED);
    }

    @Override
    public boolean isSupported() {
        // Requires API level 21 (Lollipop) or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public String getAdNetworkName() {
        return "LINEAds";
    }

    @Override
    public String getAdNetworkVersion() {
        return FiveAd.getSdkSemanticVersion();
    }

    @Override
    public String getAdapterVersion() {
        return "2.6.20230607.1";
    }

    @Override
    public List<String> getAdNetworkAdIdentifiers() {
        // Empty until prepare has parsed a slot id.
        return (slotId != null) ? Collections.singletonList(slotId.slotId) : Collections.emptyList();
    }

    @Override
    public boolean prepare(@NonNull final Context context,
                           @NonNull final AdapterConfiguration configuration,
                           @NonNull final AdapterEventListener listener) {
        // Listener and configuration are stored before validation, so they stay set even when
        // prepare returns false.
        this.listener = listener;
        this.configuration = configuration;

        Map<String, String> params = configuration.getMediationParams();
        AppId appId;
        // AppId and SlotId reject bad values by throwing InvalidParameterException, which becomes
        // a warning and a false return. A missing slotId key hands null from the params map to
        // SlotId.
        try {
            appId = new AppId(configuration.getAdID());
        } catch (InvalidParameterException e) {
            logger.w(String.format("Failed to prepare %s. appId is invalid.", adapterName));
            return false;
        }
        try {
            slotId = new SlotId(params.get("slotId"));
        } catch (InvalidParameterException e) {
            logger.w(String.format("Failed to prepare %s. slotId is invalid.", adapterName));
            return false;
        }

        // The SDK is configured only while it is uninitialized. If FiveAd is already initialized,
        // this configuration's test and privacy flags are not applied.
        if (!FiveAd.isInitialized()) {
            FiveAdConfig fiveAdConfig = new FiveAdConfig(appId.appId);

            boolean test = fiveAdConfig.isTest = this.configuration.isTestMode();
            logger.d(String.format("FiveAdConfig test flag is %s.", test));

            // Each privacy setting is written only when it is known, so UNKNOWN leaves the SDK
            // default in place. Under-age TRUE maps to ALL_AGE and FALSE maps to AGE_18_AND_OVER.
            if (this.configuration.getUnderAgeOfConsent() != VAMPPrivacySettings.UnderAgeOfConsent.UNKNOWN) {
                boolean isAllAge = this.configuration.getUnderAgeOfConsent() == VAMPPrivacySettings.UnderAgeOfConsent.TRUE;
                fiveAdConfig.fiveAdAgeRating = isAllAge ? FiveAdAgeRating.ALL_AGE : FiveAdAgeRating.AGE_18_AND_OVER;
            }
            logger.d(String.format("FiveAdConfig fiveAdAgeRating is %s.", fiveAdConfig.getFiveAdAgeRating()));

            if (this.configuration.getConsentStatus() != VAMPPrivacySettings.ConsentStatus.UNKNOWN) {
                // Only DENIED consent requests non-personalized ads. Any other known status sets
                // the flag to FALSE.
                boolean isTreatment = this.configuration.getConsentStatus() == VAMPPrivacySettings.ConsentStatus.DENIED;
                fiveAdConfig.needGdprNonPersonalizedAdsTreatment = isTreatment ? NeedGdprNonPersonalizedAdsTreatment.TRUE : NeedGdprNonPersonalizedAdsTreatment.FALSE;
            }
            logger.d(String.format("FiveAdConfig needGdprNonPersonalizedAdsTreatment is %s.", fiveAdConfig.getNeedGdprNonPersonalizedAdsTreatment()));

            if (this.configuration.getChildDirected() != VAMPPrivacySettings.ChildDirected.UNKNOWN) {
                // Child-directed TRUE maps to TRUE, and FALSE maps to FALSE.
                boolean isChildDirected = this.configuration.getChildDirected() == VAMPPrivacySettings.ChildDirected.TRUE;
                fiveAdConfig.needChildDirectedTreatment = isChildDirected ? NeedChildDirectedTreatment.TRUE : NeedChildDirectedTreatment.FALSE;
            }
            logger.d(String.format("FiveAdConfig needChildDirectedTreatment is %s.", fiveAdConfig.getNeedChildDirectedTreatment()));

            // Every flag must already be set here, because the config object is handed to the SDK
            // at this point.
            FiveAd.initialize(context, fiveAdConfig);
            logger.d("FiveAd is initialized by VAMP.");
        }

        logger.d(String.format("%s is prepared.", adapterName));
        return true;
    }

    @Override
    @MainThread
    public void load(@NonNull final Context context) {
        // Without a slot id, because prepare was skipped or failed, load reports a null-or-empty
        // parameter error instead of creating an ad.
        if (slotId == null) {
            if (listener != null) {
                listener.onEvent(Event.newNullOrEmptyParameterErrorEvent("load", Collections.singletonList("slotId")));
            }
            return;
        }
        // FiveAdVideoReward is built on an Activity, so a plain Context yields an
        // activity-not-found error.
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onEvent(Event.newActivityNotFoundErrorEvent("load"));
            }
            return;
        }

        // Each load builds a fresh ad object and discards the previous one. Listeners are attached
        // before loadAdAsync so the asynchronous result reaches loadListener.
        rewardAd = new FiveAdVideoReward((Activity) context, slotId.slotId);
        rewardAd.setLoadListener(loadListener);
        rewardAd.setViewEventListener(viewListener);
        rewardAd.loadAdAsync();
    }

    @MainThread
    @Override
    public void show(@NonNull final Context context) {
        if (!(context instanceof Activity)) {
            if (listener != null) {
                listener.onEvent(Event.newActivityNotFoundErrorEvent("show"));
            }
            return;
        }

        // Showing needs a LOADED ad. Otherwise a NOT_LOADED_AD error is reported and nothing is
        // launched.
        if (rewardAd == null || rewardAd.getState() != FiveAdState.LOADED) {
            logger.w("LINEAds is not loaded.");
            if (listener != null) {
                listener.onEvent(new Event(2,
                        new AdNetworkErrorInfo.Builder("show", VAMPError.NOT_LOADED_AD)
                                .setErrorMessage("LINEAds is not loaded.")
                                .build()));
            }
            return;
        }

        // Removing before adding keeps activityListener registered only once across repeated
        // shows.
        EventDispatcher.INSTANCE.listeners.remove(activityListener);
        EventDispatcher.INSTANCE.listeners.add(activityListener);
        Activity activity = (Activity) context;
        // The ad is not shown here. The posted launcher starts ScaffoldActivity, and that
        // activity's ACTIVITY_CREATE broadcast makes activityListener call rewardAd.show on it.
        new Handler(Looper.getMainLooper()).post(new ScaffoldActivityLauncher(activity));
    }

    @MainThread
    @Override
    public void destroy() {
        // Dropping the ad and unregistering stop later scaffold broadcasts from reaching this
        // adapter.
        rewardAd = null;
        EventDispatcher.INSTANCE.listeners.remove(activityListener);
    }

    /**
     * Attached to each rewardAd by load. Only the click, start, close and view-error callbacks
     * produce events; the others just log.
     */
    public final FiveAdViewEventListener viewListener = new FiveAdViewEventListener() {
        @Override
        public void onFiveAdClick(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdClick called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            if (listener != null) {
                listener.onEvent(new Event(64));
            }
        }

        @Override
        public void onFiveAdImpression(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdImpression called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdPause(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdPause called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdStall(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdStall called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdResume(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdResume called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdReplay(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdReplay called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdClose(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d(String.format("onFiveAdClose called. The reward state is %s.", fiveAdInterface.getState() != FiveAdState.ERROR));
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            // A close in any state other than ERROR is reported as event 24. A close in the ERROR
            // state is reported as event 18 with ADNETWORK_ERROR.
            if (fiveAdInterface.getState() != FiveAdState.ERROR) {
                if (listener != null) {
                    listener.onEvent(new Event(24));
                }
            } else {
                if (listener != null) {
                    listener.onEvent(new Event(18,
                            new AdNetworkErrorInfo.Builder("onFiveAdClose", VAMPError.ADNETWORK_ERROR)
                                    .setErrorMessage("Invalid state.")
                                    .build()));
                }
            }
            // The listener is cleared before FIVE_AD_CLOSE is broadcast. The broadcast makes
            // ScaffoldActivity finish, and its onDestroy then sends ACTIVITY_DESTROY. With
            // listener already null, activityListener reports no USER_CANCEL for a normal close.
            listener = null;
            for (EventDispatcher.Listener eventListener : EventDispatcher.INSTANCE.listeners) {
                eventListener.onListen(EventDispatcher.Event.FIVE_AD_CLOSE, null);
            }
        }

        @Override
        public void onFiveAdViewThrough(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdViewThrough called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }

        @Override
        public void onFiveAdStart(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdStart called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            if (listener != null) {
                listener.onEvent(new Event(4));
            }
        }

        @Override
        public void onFiveAdViewError(@NonNull final FiveAdInterface fiveAdInterface, @NonNull final FiveAdErrorCode errorCode) {
            String message = String.format("onFiveAdViewError called. errorCode=%s state=%s", errorCode, fiveAdInterface.getState());
            logger.d(message);
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }

            if (!slotId.slotId.equals(fiveAdInterface.getSlotId())) {
                return;
            }

            // Uses the same mapping as load errors: NO_AD becomes NO_ADSTOCK, and any other code
            // becomes ADNETWORK_ERROR.
            VAMPError error = VAMPError.ADNETWORK_ERROR;
            if (errorCode.equals(FiveAdErrorCode.NO_AD)) {
                error = VAMPError.NO_ADSTOCK;
            }

            if (listener != null) {
                listener.onEvent(new Event(2,
                        new AdNetworkErrorInfo.Builder("onFiveAdViewError", error)
                                .setErrorMessage(message)
                                .setAdNetworkErrorCode(errorCode.toString())
                                .build()));
            }
        }

        @Override
        public void onFiveAdRecover(@NonNull final FiveAdInterface fiveAdInterface) {
            logger.d("onFiveAdRecover called.");
            if (configuration != null && configuration.isDebugMode()) {
                logAdInterface(LINEAdsAdapter.this, fiveAdInterface);
            }
        }
    };

    /**
     * Registered by show and removed by destroy. It turns ScaffoldActivity lifecycle broadcasts
     * into ad actions.
     */
    public final EventDispatcher.Listener activityListener = new EventDispatcher.Listener() {
        @Override
        public void onListen(@NonNull final EventDispatcher.Event event, @Nullable final Object obj) {
            if (event == EventDispatcher.Event.ACTIVITY_CREATE) {
                // The created scaffold activity arrives as obj and becomes the host for
                // rewardAd.show.
                if (obj instanceof Activity) {
                    rewardAd.show((Activity) obj);
                }
            } else if (event == EventDispatcher.Event.ACTIVITY_DESTROY) {
                // A destroy while listener is still set means the scaffold went away before the ad
                // closed, and this is reported as USER_CANCEL. Nulling listener means a later
                // close reports nothing.
                if (listener != null) {
                    listener.onEvent(new Event(18,
                            new AdNetworkErrorInfo.Builder("onListen", VAMPError.USER_CANCEL)
                                    .setErrorMessage("Abnormal termination of activity.")
                                    .build()));
                }
                listener = null;
            }
        }
    };

    /**
     * Writes a debug dump of the SDK interface as one log message. The state line is added only
     * when fiveAdTag is null; otherwise the tag is printed in its place.
     */
    public static void logAdInterface(@NonNull final LINEAdsAdapter adapter, @NonNull final FiveAdInterface fiveAdInterface) {
        String slotId = fiveAdInterface.getSlotId();
        CreativeType creativeType = fiveAdInterface.getCreativeType();
        boolean isSoundEnabled = fiveAdInterface.isSoundEnabled();
        String fiveAdTag = fiveAdInterface.getFiveAdTag();
        FiveAdState state = fiveAdInterface.getState();
        adapter.logger.d("FiveAdInterface:\n"
                + "slotId: " + slotId + "\n"
                + "creativeType: " + creativeType + "\n"
                + "isSoundEnabled: " + isSoundEnabled + "\n"
                + "fiveAdTag: " + ((fiveAdTag == null) ? ("\nstate: " + state) : fiveAdTag));
    }
}
