/*
 * Holds an immutable record of one adapter failure, built in two steps. A Builder takes the method
 * name and VAMPError up front, the optional setters add the network's message and code, and
 * build() copies all four references into final fields. Later calls on the builder do not change
 * an info that was already built.
 */
package jp.obnotia.vamp.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.vamp.VAMPError;

/**
 * Details of a failure: the adapter method that saw it, the error, and the ad network's own
 * message and code when it gave them.
 */
public final class AdNetworkErrorInfo {

    private final String methodName;

    private final VAMPError error;

    @Nullable
    private final String errorMessage;

    @Nullable
    private final String adNetworkErrorCode;

    /**
     * Only the Builder constructs this, so the method name and error are always the two the
     * Builder's constructor required.
     */
    private AdNetworkErrorInfo(@NonNull final Builder builder) {
        this.methodName = builder.methodName;
        this.error = builder.error;
        this.errorMessage = builder.errorMessage;
        this.adNetworkErrorCode = builder.adNetworkErrorCode;
    }

    public String getMethodName() {
        return methodName;
    }

    public VAMPError getError() {
        return error;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getAdNetworkErrorCode() {
        return adNetworkErrorCode;
    }

    public static final class Builder {

        private final String methodName;

        private final VAMPError error;

        private String errorMessage;

        private String adNetworkErrorCode;

        public Builder(@NonNull final String methodName, @NonNull final VAMPError error) {
            this.methodName = methodName;
            this.error = error;
        }

        /**
         * Returns the same builder so calls can chain; calling it again replaces the earlier
         * message, and null leaves none.
         */
        public Builder setErrorMessage(@Nullable final String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setAdNetworkErrorCode(@Nullable final String adNetworkErrorCode) {
            this.adNetworkErrorCode = adNetworkErrorCode;
            return this;
        }

        public AdNetworkErrorInfo build() {
            return new AdNetworkErrorInfo(this);
        }
    }
}
