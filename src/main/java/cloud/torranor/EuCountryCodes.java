/*
 * Holds the country codes read from EU_COUNTRY_CODES. getCountryCodes returns a new ArrayList on
 * each call, so changes to that copy do not reach the stored list.
 */
package cloud.torranor;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class EuCountryCodes {

    public static final class InvalidEuCountryCodesException extends Exception {}

    @NonNull
    private final ArrayList<String> countryCodes;

    public EuCountryCodes(@NonNull final ArrayList<String> countryCodes) {
        this.countryCodes = countryCodes;
    }

    @NonNull
    public final ArrayList<String> getCountryCodes() {
        return new ArrayList<>(this.countryCodes);
    }

}
