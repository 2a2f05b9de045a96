/*
 * Classifies the current connection as Wi-Fi, mobile or none using ConnectivityManager, choosing
 * the capabilities API on Android M and later and the legacy network type on older releases. Every
 * failure, including missing services, absent network info or exceptions, ends in NONE, so callers
 * always get a value.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkUtil {
    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NetworkType.NONE;
            }
            // From API 23 the transport is read from the active network's capabilities rather than
            // from the deprecated type constants.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no default network; the
                // resulting exception is caught by the outer handler, which returns NONE.
                if (!info.isConnected()) {
                    return NetworkType.NONE;
                }
                Network network = cm.getActiveNetwork();
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                // Any connected transport other than Wi-Fi, such as Ethernet or VPN, is reported as
                // MOBILE.
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkType.WIFI;
                }
                return NetworkType.MOBILE;
            }
            // Pre-M path uses the legacy type constants, starting from NONE so an unrecognised or
            // disconnected network keeps that value.
            NetworkType type = NetworkType.NONE;
            try {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo.isConnected()) {
                    // Other connected types stay NONE.
                    switch (activeNetworkInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI: {
                            type = NetworkType.WIFI;
                            break;
                        }
                        case ConnectivityManager.TYPE_MOBILE: {
                            type = NetworkType.MOBILE;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A null network info or any other error here is reported as no connection.
                type = NetworkType.NONE;
            }
            return type;
        } catch (Exception e) {
            // Covers failures outside the inner block, such as an exception from the system
            // service lookup or the M-and-later path.
            return NetworkType.NONE;
        }

    }

    /**
     * Network Type Enum
     */
    public enum NetworkType {
        /**
         * Wifi network
         */
        WIFI,
        /**
         * Mobile Network
         */
        MOBILE,
        /**
         * No network
         */
        NONE
    }
}
