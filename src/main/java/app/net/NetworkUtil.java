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
            // Every failure here, including missing permission or a null network, falls back to
            // NONE instead of throwing.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            if (cm == null) {
                return NetworkType.NONE;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when offline; the resulting
                // NullPointerException is caught below and gives NONE.
                boolean isConnected = info.isConnected();
                if (!isConnected) {
                    return NetworkType.NONE;
                }
                Network network = cm.getActiveNetwork();
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                // Transport 1 is NetworkCapabilities.TRANSPORT_WIFI; any other connected
                // transport, such as Ethernet or VPN, is reported as MOBILE.
                boolean hasWifi = networkCapabilities.hasTransport(1);
                if (hasWifi) {
                    return NetworkType.WIFI;
                }
                return NetworkType.MOBILE;
            }
            NetworkType type = NetworkType.NONE;
            try {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo.isConnected()) {
                    // Type 1 is TYPE_WIFI and type 0 is TYPE_MOBILE; other connected types stay
                    // NONE.
                    switch (activeNetworkInfo.getType()) {
                        case 1: {
                            type = NetworkType.WIFI;
                            break;
                        }
                        case 0: {
                            type = NetworkType.MOBILE;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                type = NetworkType.NONE;
            }
            return type;
        } catch (Exception e3) {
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
