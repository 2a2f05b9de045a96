/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

/**
 * The app's id and its test and privacy settings; a setting left alone stays UNSPECIFIED.
 */
public class FiveAdConfig {

    public final String appId;

    public boolean isTest;

    public FiveAdAgeRating fiveAdAgeRating = FiveAdAgeRating.UNSPECIFIED;

    public NeedGdprNonPersonalizedAdsTreatment needGdprNonPersonalizedAdsTreatment = NeedGdprNonPersonalizedAdsTreatment.UNSPECIFIED;

    public NeedChildDirectedTreatment needChildDirectedTreatment = NeedChildDirectedTreatment.UNSPECIFIED;

    public FiveAdConfig(String appId) {
        this.appId = appId;
    }

    public FiveAdAgeRating getFiveAdAgeRating() {
        return fiveAdAgeRating;
    }

    public NeedGdprNonPersonalizedAdsTreatment getNeedGdprNonPersonalizedAdsTreatment() {
        return needGdprNonPersonalizedAdsTreatment;
    }

    public NeedChildDirectedTreatment getNeedChildDirectedTreatment() {
        return needChildDirectedTreatment;
    }
}
