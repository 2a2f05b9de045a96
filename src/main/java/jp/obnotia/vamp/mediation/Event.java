/*
 * Pairs an integer event type with optional error details. Both factories build type-2 events
 * whose AdNetworkErrorInfo carries the calling method's name, a VAMPError and a fixed message.
 */
package jp.obnotia.vamp.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.obnotia.vamp.VAMPError;

/**
 * One event of an adapter: its type, and for a failure (type 2 and the types that carry it) the
 * error details.
 */
public final class Event {

    private final int type;

    @Nullable
    private final AdNetworkErrorInfo adNetworkErrorInfo;

    /**
     * Events without failure details use this, which leaves getAdNetworkErrorInfo returning null.
     */
    public Event(int type) {
        this(type, null);
    }

    public Event(int type, @Nullable final AdNetworkErrorInfo adNetworkErrorInfo) {
        this.type = type;
        this.adNetworkErrorInfo = adNetworkErrorInfo;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public AdNetworkErrorInfo getAdNetworkErrorInfo() {
        return adNetworkErrorInfo;
    }

    /**
     * The names are joined with a comma and a space, so method "load" with ["appId", "slotId"]
     * gives the message "Null or empty parameters: appId, slotId" with INVALID_PARAMETER.
     */
    public static Event newNullOrEmptyParameterErrorEvent(@NonNull final String methodName,
                                                          @NonNull final List<String> names) {
        return new Event(2, new AdNetworkErrorInfo.Builder(methodName, VAMPError.INVALID_PARAMETER)
                .setErrorMessage("Null or empty parameters: " + TextUtils.join(", ", names))
                .build());
    }

    public static Event newActivityNotFoundErrorEvent(@NonNull final String methodName) {
        return new Event(2, new AdNetworkErrorInfo.Builder(methodName, VAMPError.ACTIVITY_NOT_FOUND)
                .setErrorMessage("Activity is not found.")
                .build());
    }
}
