/*
 * A serializable type that has no fields or methods of its own.
 */
package vast;

import java.io.Serializable;

public class Viewable implements Serializable {
}
