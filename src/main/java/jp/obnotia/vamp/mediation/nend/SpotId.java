/*
 * Holds a nend spot ID as an int, built either from an int that must be zero or more or from
 * decimal text; bad input throws InvalidParameterException.
 */
package jp.obnotia.vamp.mediation.nend;

import android.text.TextUtils;

final class SpotId {

    public final int value;

    public SpotId(int spotId) throws InvalidParameterException {
        // For example, 0 and 802558 pass, while -1 throws.
        if (0 <= spotId) {
            this.value = spotId;
        } else {
            throw new InvalidParameterException();
        }
    }

    public SpotId(String spotId) throws InvalidParameterException {
        if (TextUtils.isEmpty(spotId)) {
            throw new InvalidParameterException();
        }
        try {
            // For example, "802558" gives 802558, while "abc" or text beyond the int range throws
            // NumberFormatException, which becomes InvalidParameterException.
            this.value = Integer.parseInt(spotId);
        } catch (NumberFormatException exception) {
            throw new InvalidParameterException();
        }
    }

    @Override
    public String toString() {
        return "SpotId(" + value + ")";
    }

}
