package jp.obnotia.vamp;

/**
 * Reasons an ad request or an ad display failed, as reported to the host.
 */
public enum VAMPError {
    /**
     * The order of the constants fixes ordinal() and compareTo results.
     */
    ADNETWORK_ERROR,
    NO_ADSTOCK,
    NOT_LOADED_AD,
    USER_CANCEL,
    INVALID_PARAMETER,
    ACTIVITY_NOT_FOUND
}
