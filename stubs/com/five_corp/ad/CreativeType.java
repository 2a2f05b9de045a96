/* Stand-in for the FiveAd ad service SDK (com.five_corp.ad): only the members the mediation adapter calls. */
package com.five_corp.ad;

public enum CreativeType {
    NOT_LOADED, MOVIE
}
