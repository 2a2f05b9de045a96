/*
 * Holds four alert texts for a video-close prompt, filled at construction from the default locale
 * and then changeable through plain setters. Instances are created only through
 * getDefaultConfiguration, since the constructor is private, so each call yields a new object with
 * locale-based defaults. The class is Serializable, with its four string fields as its state.
 */
package jp.obnotia.vamp;

import java.io.Serializable;
import java.util.Locale;

/**
 * リワード広告での動画再生時のオプション値を設定するクラスです（現在は無効です。）。
 */
@Deprecated
public class VAMPVideoConfiguration implements Serializable {

    /**
     * Each text starts as a non-null string chosen by locale; the setters accept any value,
     * including null, and the getters return whatever was last set.
     */
    private String playerAlertTitleText;
    private String playerAlertBodyText;
    private String playerAlertCloseButtonText;
    private String playerAlertContinueButtonText;

    /**
     * デフォルトのリワード設定で {@link VAMPVideoConfiguration} を生成します。
     *
     * @return リワード設定値を保持する {@link VAMPVideoConfiguration}
     */
    @Deprecated
    public static VAMPVideoConfiguration getDefaultConfiguration() {
        // A new object per call, so changes made through one instance's setters don't reach
        // another instance, including the one a request holds.
        return new VAMPVideoConfiguration();
    }

    private VAMPVideoConfiguration() {
        // Locale.equals compares language, country, variant and more, so only a default of exactly
        // Japanese-Japan picks the Japanese texts; for example ja_JP matches, while plain ja with
        // no country, or en_US, falls through to English.
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            playerAlertTitleText = "動画を終了しますか？";
            playerAlertBodyText = "報酬は得られなくなります";
            playerAlertCloseButtonText = "動画を終了";
            playerAlertContinueButtonText = "動画を再開";
        } else {
            playerAlertTitleText = "Careful!";
            playerAlertBodyText = "If the video isn't completed you won't get your reward! Are you sure you want to close early?";
            playerAlertCloseButtonText = "Close";
            playerAlertContinueButtonText = "Keep Watching";
        }
    }

    /**
     * 設定されている動画終了時のアラートタイトルテキストを取得します。
     *
     * @return 設定されている動画終了時のアラートタイトルテキスト
     */
    @Deprecated
    public String getPlayerAlertTitleText() {
        return playerAlertTitleText;
    }

    /**
     * 動画終了時のアラートタイトルテキストを設定します。
     *
     * @param playerAlertTitleText アラートタイトルテキスト
     */
    @Deprecated
    public void setPlayerAlertTitleText(String playerAlertTitleText) {
        this.playerAlertTitleText = playerAlertTitleText;
    }

    /**
     * 設定されている動画終了時のアラート説明テキストを取得します。
     *
     * @return 設定されている動画終了時のアラート説明テキスト
     */
    @Deprecated
    public String getPlayerAlertBodyText() {
        return playerAlertBodyText;
    }

    /**
     * 動画終了時のアラート説明テキストを設定します。
     *
     * @param playerAlertBodyText アラート説明テキスト
     */
    @Deprecated
    public void setPlayerAlertBodyText(String playerAlertBodyText) {
        this.playerAlertBodyText = playerAlertBodyText;
    }

    /**
     * 設定されている動画終了時のアラートクローズボタンテキストを取得します。
     *
     * @return 設定されている動画終了時のアラートクローズボタンテキスト
     */
    @Deprecated
    public String getPlayerAlertCloseButtonText() {
        return playerAlertCloseButtonText;
    }

    /**
     * 動画終了時のアラートクローズボタンテキストを設定します。
     *
     * @param playerAlertCloseButtonText アラートクローズボタンテキスト
     */
    @Deprecated
    public void setPlayerAlertCloseButtonText(String playerAlertCloseButtonText) {
        this.playerAlertCloseButtonText = playerAlertCloseButtonText;
    }

    /**
     * 設定されている動画終了時のアラートコンティニューボタンテキストを取得します。
     *
     * @return 設定されている動画終了時のアラートコンティニューボタンテキスト
     */
    @Deprecated
    public String getPlayerAlertContinueButtonText() {
        return playerAlertContinueButtonText;
    }

    /**
     * 動画終了時のアラートコンティニューボタンテキストを設定します。
     *
     * @param playerAlertContinueButtonText アラートコンティニューボタンテキスト
     */
    @Deprecated
    public void setPlayerAlertContinueButtonText(String playerAlertContinueButtonText) {
        this.playerAlertContinueButtonText = playerAlertContinueButtonText;
    }
}
