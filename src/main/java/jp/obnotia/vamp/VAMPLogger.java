/*
 * Wraps the shared Log calls so each message carries a fixed tag; every level method formats the
 * message through withTag and passes it, with any throwable, to the matching Log level.
 */
package jp.obnotia.vamp;

import logging.Log;

/**
 * タグ付きでログを出力するためのユーティリティ
 */
public class VAMPLogger {

    private String tag;

    public VAMPLogger(String tag) {
        this.tag = tag;
    }

    /**
     * With tag "Ad" and message "loaded", this produces "[Ad] loaded"; a null tag prints as
     * "null".
     */
    private String withTag(String message) {
        return String.format("[%s] %s", tag, message);
    }

    public void d(String message) {
        Log.debug(withTag(message));
    }

    public void e(String message) {
        Log.error(withTag(message));
    }

    public void e(String message, Throwable tr) {
        Log.error(withTag(message), tr);
    }

    public void i(String message) {
        Log.info(withTag(message));
    }

    public void v(String message) {
        Log.verbose(withTag(message));
    }

    public void w(String message) {
        Log.warn(withTag(message));
    }

    public void w(String message, Throwable tr) {
        Log.warn(withTag(message), tr);
    }
}
