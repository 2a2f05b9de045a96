package jp.obnotia.vamp.mediation.lineads;

/**
 * This is thrown by the AppId and SlotId constructors when a parameter is null, empty or blank.
 */
final class InvalidParameterException extends Exception {

    /**
     * No message is attached. Which id failed follows from which constructor threw.
     */
    public InvalidParameterException() {
        super();
    }

}
