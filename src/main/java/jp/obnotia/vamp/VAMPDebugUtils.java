/*
 * Holds process-wide debug overrides for delivery expiration and mediation timeout in two static
 * fields that start empty. The public setters and reset replace those fields under the class lock.
 * The package-level snapshot copies both into an instance, so a reader gets a pair read together.
 * Later setter or reset calls do not alter a snapshot already taken.
 */
package jp.obnotia.vamp;

import app.util.OptionalValue;

/**
 * VAMPのデバッグ向けヘルパーメソッド群
 * <p>
 * 以下の設定はプロセス単位で共有されます。
 * <p>
 * <h3>配信期間を変更する</h3>
 * <pre>
 *     {@code
 *         // 1分間だけ配信
 *         VAMPDebugUtils.setExpirationTimeInMilliseconds(60000);
 *     }
 * </pre>
 * <p>
 * <h3>デバッグオプションのリセット</h3>
 * <p>
 * デバッグオプションはプロセス単位で共有されるため、以下のように {@code #reset} を呼び出すことで初期化できます。
 * <pre>
 *     {@code
 *         // デバッグオプション初期化
 *         VAMPDebugUtils.reset();
 *
 *         // デバッグオプションを再設定
 *         VAMPDebugUtils.setExpirationTimeInMilliseconds(60000);
 *     }
 * </pre>
 */
public final class VAMPDebugUtils {

    /**
     * Empty means no override; only the setters fill these fields and only reset clears them
     * again.
     */
    private static OptionalValue<ExpirationTime> expirationTimeSetting = OptionalValue.empty();
    private static OptionalValue<MediationTimeout> mediationTimeoutSetting = OptionalValue.empty();

    final OptionalValue<ExpirationTime> expirationTime;
    final OptionalValue<MediationTimeout> mediationTimeout;

    private VAMPDebugUtils(OptionalValue<ExpirationTime> expirationTime, OptionalValue<MediationTimeout> mediationTimeout) {
        this.expirationTime = expirationTime;
        this.mediationTimeout = mediationTimeout;
    }

    /**
     * Takes the same class lock as reset, so it never sees one field cleared and the other not.
     */
    static synchronized VAMPDebugUtils snapshot() {
        return new VAMPDebugUtils(expirationTimeSetting, mediationTimeoutSetting);
    }

    /**
     * すべてのデバッグオプションを初期化します。
     */
    public static synchronized void reset() {
        expirationTimeSetting = OptionalValue.empty();
        mediationTimeoutSetting = OptionalValue.empty();
    }

    /**
     * 広告の配信期間をミリ秒単位で設定します。
     *
     * @param ms ミリ秒
     */
    public static synchronized void setExpirationTimeInMilliseconds(long ms) {
        VAMPDebugUtils.expirationTimeSetting = OptionalValue.of(new ExpirationTime(ms));
    }

    /**
     * メディエーションのレスポンス待ち時間をミリ秒単位で設定します。
     *
     * @param ms ミリ秒
     */
    public static synchronized void setMediationTimeoutInMilliseconds(long ms) {
        VAMPDebugUtils.mediationTimeoutSetting = OptionalValue.of(new MediationTimeout(ms));
    }
}
