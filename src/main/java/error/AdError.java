package error;

/**
 * An ad error: what kind it is and a message telling what went wrong.
 */
public final class AdError {
    /**
     * The type sorts the error into a kind; the message holds the detail text.
     */
    private final ErrorType type;
    private final String message;

    public AdError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public final ErrorType getType() {
        return this.type;
    }

    public final String getMessage() {
        return this.message;
    }

    public enum ErrorType {
        NETWORK_ERROR,
        IO_ERROR,
        XML_PARSE_ERROR
    }
}
