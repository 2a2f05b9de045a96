/*
 * Enumerates five standard HTTP request methods as constants.
 */
package app.net;

public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD
}
