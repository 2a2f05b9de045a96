/*
 * Bundles the values one adapter needs into final fields. The constructor stores each argument as
 * given, and each getter returns it unchanged.
 */
package jp.obnotia.vamp.mediation;

import java.util.Map;

import jp.obnotia.vamp.VAMPPrivacySettings;

/**
 * What the host hands an adapter in prepare: the ad id, the ad network's own parameters, and the
 * test, debug and privacy settings.
 */
public class AdapterConfiguration {

    private final String adID;

    /**
     * The map is the same reference the caller passed and is returned as is, so changes made to it
     * by either side show through getMediationParams.
     */
    private final Map<String, String> mediationParams;

    private final boolean testMode;

    private final boolean debugMode;

    private final VAMPPrivacySettings.UnderAgeOfConsent underAgeOfConsent;

    private final VAMPPrivacySettings.ConsentStatus consentStatus;

    private final VAMPPrivacySettings.ChildDirected childDirected;

    /**
     * Nothing is checked here: a null id, map or privacy setting is stored and later handed back
     * as null.
     */
    public AdapterConfiguration(String adID, Map<String, String> mediationParams, boolean testMode,
                                boolean debugMode,
                                VAMPPrivacySettings.UnderAgeOfConsent underAgeOfConsent,
                                VAMPPrivacySettings.ConsentStatus consentStatus,
                                VAMPPrivacySettings.ChildDirected childDirected) {
        this.adID = adID;
        this.mediationParams = mediationParams;
        this.testMode = testMode;
        this.debugMode = debugMode;
        this.underAgeOfConsent = underAgeOfConsent;
        this.consentStatus = consentStatus;
        this.childDirected = childDirected;
    }

    public String getAdID() {
        return adID;
    }

    public Map<String, String> getMediationParams() {
        return mediationParams;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public VAMPPrivacySettings.UnderAgeOfConsent getUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public VAMPPrivacySettings.ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public VAMPPrivacySettings.ChildDirected getChildDirected() {
        return childDirected;
    }
}
