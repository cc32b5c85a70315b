/*
 * Drives the one-time "remove ads" purchase through Google Play in-app billing for a given
 * activity. The caller builds it with the activity and a BillingUpdateInterface, then calls
 * onCreate to set up the IabHelper before any purchase. purchaseRemoveAds starts the purchase flow
 * on the UI thread; the host activity must forward its onActivityResult so the helper can finish
 * the flow and call mPurchaseFinishedListener. On success, removeAds writes the ad and watermark
 * flags to default preferences and the callback is told; consume can later query and consume the
 * owned purchase, and onDestroy disposes the helper.
 */
package com.torrolin.videomerge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrolin.videomerge.util.IabHelper;
import com.torrolin.videomerge.util.IabResult;
import com.torrolin.videomerge.util.Inventory;
import com.torrolin.videomerge.util.Purchase;

public class MyBilling {
    IabHelper mHelper;
    SharedPreferences preferences;
    String TAG = "Video Merge";

    String SKU_REMOVE_ADS = "";

    /**
     * Request code given to launchPurchaseFlow; the result only reaches the purchase listener when
     * onActivityResult passes it on to handleActivityResult.
     */
    int RC_REQUEST = 10111;

    BillingUpdateInterface billingUpdateInterface;
    String base64EncodedPublicKey = "";

    /**
     * In-memory copy of the purchase state, set only by removeAds; the persistent copy is the
     * "isAdsDisabled" preference.
     */
    Boolean isAdsDisabled = false;
    Activity activity;


    String payload = "ANY_PAYLOAD_STRING";

    public MyBilling(Activity activity, BillingUpdateInterface billingUpdateInterface) {
        this.activity = activity;
        this.billingUpdateInterface = billingUpdateInterface;
    }

    /**
     * Setup only logs its outcome and does not query the inventory, so the stored ad state is
     * updated only by a purchase made here.
     */
    public void onCreate() {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        base64EncodedPublicKey = activity.getResources().getString(R.string.base64encodedKey);
        SKU_REMOVE_ADS = activity.getResources().getString(R.string.sku_remove_ads);
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null)
                    return;
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    public void purchaseRemoveAds() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception is swallowed, including one from calling before onCreate, so a
                // failed launch shows nothing to the user.
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Looks up the remove-ads purchase and asks Play to consume it; the stored preferences are
     * left unchanged, and the result is only logged.
     */
    public void consume() {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Purchase gasPurchase = inventory.getPurchase(SKU_REMOVE_ADS);
                    if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                        Log.d(TAG, "We have gas. Consuming it.");
                        try {
                            mHelper.consumeAsync(inventory.getPurchase(SKU_REMOVE_ADS),
                                    new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {

                                            Log.e("Consume", "Comsumed: " + result);
                                        }
                                    });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming gas. Another async operation in progress.");
                            Log.e("Consume", " Consume Error: " + e);
                        }
                        return;
                    }

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            Log.e("Consume", "Error: " + e);
        }
    }

    /**
     * Returns true when the helper is gone or has handled the result, and false when the caller
     * should process the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return true;

        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {

            return false;
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        return true;
    }


    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;


            // A failed purchase shows an alert but still calls the callback, so the caller can
            // refresh its UI either way.
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                billingUpdateInterface.onUpdateBilling("MyBilling");
                return;
            }
            // verifyDeveloperPayload returns true for every purchase, so this branch is never
            // taken.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only the remove-ads SKU updates the preferences and notifies the callback; a
            // purchase of any other SKU is logged only.
            if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                removeAds();
                billingUpdateInterface.onUpdateBilling("MyBilling");
            }

        }
    };


    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * commit writes both flags at once, so readers of "isAdsDisabled" and "removeWatermark" see
     * them together once the call returns.
     */
    private void removeAds() {
        isAdsDisabled = true;
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("isAdsDisabled", true);
        edit.putBoolean("removeWatermark", true);
        edit.commit();
    }

    /**
     * Unlike CheckBilling, the IabAsyncInProgressException from dispose goes to the caller, and
     * mHelper is then not nulled.
     */
    public void onDestroy() throws IabHelper.IabAsyncInProgressException {
        Log.d(TAG, "Destroying helper.");

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Logs the message and then shows it in a dialog.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

    /**
     * Posts to the UI thread so that it can be called from any thread.
     */
    void alert(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d(TAG, "Showing alert dialog: " + message);
                bld.create().show();
            }
        });
    }
}
