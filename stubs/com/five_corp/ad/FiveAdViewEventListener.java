/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

public interface FiveAdViewEventListener {

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdImpression(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdViewError(FiveAdInterface ad, FiveAdErrorCode errorCode);

    void onFiveAdRecover(FiveAdInterface ad);
}
