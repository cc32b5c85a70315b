// Stand-in for the licence / in-app billing library, which no registry serves: no store is reached,
// so it always answers unpaid, finds no licensed product, and every purchase or restore ends without
// a purchase. Nothing in the main code can make it paid; a test may only do so with its own subclass.
package billing;

import android.app.Activity;
import android.content.Context;

import purchase.ProductInfo;

public class LicenseManager {

    /** Told how a purchase or restore ended. */
    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean purchased);
    }

    protected LicenseManager() {
    }

    public static LicenseManager create(Context context, String[] productSkus, String[] subscriptionSkus,
                                        String[] consumableSkus, String publicKey) {
        return new LicenseManager();
    }

    public boolean isPurchased(String sku) {
        return false;
    }

    /** The store's record of that product, or null when the store knows none (always, here). */
    public ProductInfo findProduct(String sku, String secret) {
        return null;
    }

    public void purchase(Activity activity, String sku, PurchaseListener listener) {
        if (listener != null) listener.onPurchaseFinished(sku, false);
    }

    public void restorePurchases(PurchaseListener listener) {
        if (listener != null) listener.onPurchaseFinished(null, false);
    }
}
