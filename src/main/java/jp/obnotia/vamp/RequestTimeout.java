/*
 * Holds a request timeout as one int; the default instance holds 10.
 */
package jp.obnotia.vamp;

final class RequestTimeout {

    final int value;

    RequestTimeout(int value) {
        this.value = value;
    }

    static RequestTimeout createDefault() {
        return new RequestTimeout(10);
    }
}
