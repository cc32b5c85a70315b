/*
 * Actions a premium screen hands to its host: purchases take the Activity to run in, while restore
 * and dismiss need none; Listener reports a close request.
 */
package premium;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface PremiumCallbacks {

    View getView();
    void onDestroy();
    void refresh();
    void showProducts(List products);

    void onDiscountPurchase(Activity activity);
    void purchaseWeekly(Activity activity);
    void purchaseYearly(Activity activity);
    void restorePurchases();
    void dismiss();
    void setItems(List<String> items);

    interface Listener{
        void onCloseRequested();
    }
}
