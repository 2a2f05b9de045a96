/*
 * A serializable creative type that has no state of its own.
 */
package vast;

import java.io.Serializable;

public class Creative implements Serializable {
}
