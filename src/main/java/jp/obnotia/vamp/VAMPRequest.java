/*
 * Carries the settings for one ad request, built through the nested Builder. The Builder starts
 * from a default request timeout and lets callers override it before build copies it into the
 * request's final field.
 */
package jp.obnotia.vamp;

/**
 * 広告リクエストの設定を保持するクラスです。
 */
public final class VAMPRequest {

    final RequestTimeout requestTimeout;

    private final VAMPVideoConfiguration videoConfiguration;

    private VAMPRequest(RequestTimeout requestTimeout) {
        this.requestTimeout = requestTimeout;
        // Every request gets a fresh default video configuration, whatever the builder was given.
        this.videoConfiguration = VAMPVideoConfiguration.getDefaultConfiguration();
    }

    @Deprecated
    public VAMPVideoConfiguration getVideoConfiguration() {
        return videoConfiguration;
    }

    public int getRequestTimeout() {
        return requestTimeout.value;
    }

    /**
     * {@link VAMPRequest} を生成するビルダークラスです。
     */
    public static final class Builder {

        private RequestTimeout requestTimeout = RequestTimeout.createDefault();

        @Deprecated
        public Builder setVideoConfiguration(VAMPVideoConfiguration config) {
            // Returns the builder without storing the argument, so calls stay chainable.
            return this;
        }

        public Builder setRequestTimeout(int requestTimeout) {
            this.requestTimeout = new RequestTimeout(requestTimeout);
            return this;
        }

        /**
         * 設定値を保持する {@link VAMPRequest} インスタンスを生成します。
         *
         * @return 設定値を保持する {@link VAMPRequest}
         */
        public VAMPRequest build() {
            return new VAMPRequest(requestTimeout);
        }
    }
}
