/*
 * Checked exception that ApiKey and SpotId throw when a constructor argument is unusable.
 */
package jp.obnotia.vamp.mediation.nend;

final class InvalidParameterException extends Exception {

    public InvalidParameterException() {
        super();
    }

}
