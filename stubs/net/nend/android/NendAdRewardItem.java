/* Stand-in for the nend ad service SDK (net.nend.android): only the members the mediation adapter calls. */
package net.nend.android;

/**
 * What the user earned by watching a rewarded video to the end.
 */
public class NendAdRewardItem {

    private final String currencyName;

    private final int currencyAmount;

    public NendAdRewardItem(String currencyName, int currencyAmount) {
        this.currencyName = currencyName;
        this.currencyAmount = currencyAmount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public int getCurrencyAmount() {
        return currencyAmount;
    }
}
