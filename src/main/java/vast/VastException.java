/*
 * A checked exception that VastParser throws when a document has neither InLine nor Wrapper.
 */
package vast;

public final class VastException extends Exception {

    public VastException(String message) {
        super(message);
    }
}
