package jp.obnotia.vamp;

/**
 * Privacy settings of the app's user. The consent status set here is shared by the whole SDK.
 */
public final class VAMPPrivacySettings {

    /**
     * Each of these enums has UNKNOWN for when nothing has been stated.
     */
    public enum UnderAgeOfConsent {
        UNKNOWN, TRUE, FALSE
    }

    public enum ConsentStatus {
        UNKNOWN, ACCEPTED, DENIED
    }

    public enum ChildDirected {
        UNKNOWN, TRUE, FALSE
    }

    /**
     * Starts as UNKNOWN and is shared by every reader in the process. Volatile makes a set visible
     * across threads.
     */
    private static volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private VAMPPrivacySettings() {
    }

    public static ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public static void setConsentStatus(ConsentStatus consentStatus) {
        VAMPPrivacySettings.consentStatus = consentStatus;
    }
}
