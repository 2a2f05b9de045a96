/*
 * Wraps the config's omsdk value. It rejects null or whitespace-only input with
 * InvalidOmsdkException and stores the value trimmed, so " v1 " becomes "v1".
 */
package cloud.torranor;

import androidx.annotation.NonNull;

public final class OmsdkSetting {

    public static final class InvalidOmsdkException extends Exception {}

    @NonNull
    public final String omsdk;

    public OmsdkSetting(@NonNull final String omsdk) throws InvalidOmsdkException {
        if (omsdk == null) {
            throw new InvalidOmsdkException();
        }

        final String trimmedOmsdk = omsdk.trim();
        if (trimmedOmsdk.isEmpty()) {
            throw new InvalidOmsdkException();
        }

        this.omsdk = trimmedOmsdk;
    }

}
