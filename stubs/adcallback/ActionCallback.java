// Stand-in for the ads library's interstitial callback (saved-videos form), which no registry serves.
// AdManager.showInterstitial goes on through openShare; openPremium is the "remove ads" way out.
package adcallback;

public interface ActionCallback {
    void openPremium();

    void openShare();
}
