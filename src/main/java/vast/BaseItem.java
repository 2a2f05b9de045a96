/*
 * Holds one optional label; MediaAd extends it and reads the label.
 */
package vast;

import java.io.Serializable;

public class BaseItem implements Serializable {
    private String label;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
