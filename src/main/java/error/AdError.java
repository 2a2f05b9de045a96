package error;

import java.io.Serializable;

/**
 * An ad error: what kind it is and a message telling what went wrong.
 */
public final class AdError implements Serializable {
    private final ErrorType type;
    private final String message;

    public AdError(ErrorType errorType, String str) {
        this.type = errorType;
        this.message = str;
    }

    public final ErrorType getType() {
        return this.type;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public final String toString() {
        return this.type + ": " + this.message;
    }

    public enum ErrorType {
        NETWORK_ERROR,
        IO_ERROR,
        XML_PARSE_ERROR
    }
}
