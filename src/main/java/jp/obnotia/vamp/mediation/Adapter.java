package jp.obnotia.vamp.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * An ad network plug-in of the mediation. The host calls prepare once, then load and show, and
 * destroy when it is done with the ad; the adapter answers through the AdapterEventListener.
 */
public interface Adapter {

    boolean isReady();

    boolean isSupported();

    String getAdNetworkName();

    String getAdNetworkVersion();

    String getAdapterVersion();

    List<String> getAdNetworkAdIdentifiers();

    /**
     * The listener given here is the one the adapter reports its later load and show events to.
     */
    boolean prepare(@NonNull Context context, @NonNull AdapterConfiguration configuration,
                    @NonNull AdapterEventListener listener);

    void load(@NonNull Context context);

    void show(@NonNull Context context);

    /**
     * Called last, once the host is done with the ad.
     */
    void destroy();
}
