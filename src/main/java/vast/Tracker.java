package vast;

import java.io.Serializable;

/**
 * A tracker of a document's extensions; trackers are ordered by priority.
 */
public class Tracker implements Serializable {
    /**
     * The field is package-private, so only code in package vast reads or sets it.
     */
    int priority;
}
