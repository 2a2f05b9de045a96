/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

/**
 * What the listeners are told about the ad that called them.
 */
public interface FiveAdInterface {

    String getSlotId();

    FiveAdState getState();

    CreativeType getCreativeType();

    boolean isSoundEnabled();

    String getFiveAdTag();
}
