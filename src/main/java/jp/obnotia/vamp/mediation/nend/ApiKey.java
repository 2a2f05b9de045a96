/*
 * Wraps a nend API key, trimming it and turning null, empty or blank input into
 * InvalidParameterException.
 */
package jp.obnotia.vamp.mediation.nend;

import android.text.TextUtils;

final class ApiKey {

    public final String key;

    public ApiKey(String key) throws InvalidParameterException {
        // For example, " abc " becomes "abc", while "   " trims to empty and throws on the next
        // check.
        final String apiKey = !TextUtils.isEmpty(key) ? key.trim() : null;
        if (TextUtils.isEmpty(apiKey)) {
            throw new InvalidParameterException();
        } else {
            this.key = apiKey;
        }
    }

    @Override
    public String toString() {
        return "ApiKey(" + key + ")";
    }

}
