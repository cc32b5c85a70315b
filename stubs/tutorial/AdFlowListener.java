// Stand-in for the ads library's interstitial and rewarded callback (merge form), which no registry
// serves. AdManager.showInterstitial goes on through startMergeFromSelection; showRewardedAd, which
// never grants a reward, ends in onRewardFailed.
package tutorial;

public interface AdFlowListener {
    void openPremium();

    void startMergeFromSelection();

    void onAdsClosed();

    void onRewardFailed(String rewardKey);
}
