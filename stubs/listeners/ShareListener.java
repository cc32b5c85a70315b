// Stand-in for the ads library's interstitial callback (share form), which no registry serves.
// AdManager.showInterstitial goes on through shareVideo; openPremium is the "remove ads" way out.
package listeners;

public interface ShareListener {
    void openPremium();

    void shareVideo();
}
