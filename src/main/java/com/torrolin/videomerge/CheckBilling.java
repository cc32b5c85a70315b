/*
 * Refreshes the stored ad-removal state and product prices from Google Play in-app billing.
 * onCreate must run first: it reads the public key and three SKU ids from resources, builds an
 * IabHelper and starts setup. When setup succeeds, it queries the inventory for one in-app SKU and
 * two subscription SKUs, and mGotInventoryListener writes the results into default
 * SharedPreferences. onDestroy disposes the helper and nulls it, and each callback checks for null
 * so that a late result is dropped.
 */
package com.torrolin.videomerge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torrolin.videomerge.util.IabHelper;
import com.torrolin.videomerge.util.IabResult;
import com.torrolin.videomerge.util.Inventory;
import com.torrolin.videomerge.util.Purchase;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBilling {
    /**
     * Null before onCreate and after onDestroy; the setup and inventory callbacks return early
     * when it is null.
     */
    IabHelper mHelper;
    SharedPreferences preferences;
    /**
     * The key and the three SKU ids stay empty until onCreate loads them from string resources.
     */
    String base64EncodedPublicKey = "";
    String payload = "ANY_PAYLOAD_STRING";
    String SKU_REMOVE_ADS = "";
    String SKU_PREMIUM_MONTHLY_SUBS = "";
    String SKU_PREMIUM_YEARLY_SUBS = "";

    public void onCreate(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        base64EncodedPublicKey = context.getResources().getString(R.string.base64encodedKey);
        SKU_REMOVE_ADS = context.getResources().getString(R.string.sku_remove_ads);
        SKU_PREMIUM_MONTHLY_SUBS = context.getResources().getString(R.string.sku_premium_monthly_subs);
        SKU_PREMIUM_YEARLY_SUBS = context.getResources().getString(R.string.sku_premium_yearly_subs);

        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On a failed setup nothing is queried, so the preferences keep whatever values an
                // earlier run stored.
                if (!result.isSuccess()) {
                    return;
                }
                if (mHelper == null)
                    return;
                try {
                    // The first list holds in-app SKUs and the second holds subscription SKUs;
                    // passing true asks for SKU details, so the listener can read prices and
                    // titles.
                    String[] removePurchasedSkusAdsitms = {SKU_REMOVE_ADS};
                    List<String> removePurchasedAdsSkusList = Arrays.asList(removePurchasedSkusAdsitms);

                    String[] purchasedSubsitms = {SKU_PREMIUM_MONTHLY_SUBS, SKU_PREMIUM_YEARLY_SUBS};
                    List<String> purchasedSubsSkusList = Arrays.asList(purchasedSubsitms);
                    mHelper.queryInventoryAsync(true, removePurchasedAdsSkusList, purchasedSubsSkusList,
                            mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Any missing or failed result aborts before the editor is touched, which leaves the
            // previous isAdsDisabled value in place.
            if (mHelper == null) {
                return;
            }
            if (result == null) {
                return;
            }
            if (inventory == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }

            // The remove-ads product uses unprefixed keys ("price", "title" and so on); the
            // subscriptions use prefixed keys written by checkSubsPurchases.
            if (inventory.hasDetails(SKU_REMOVE_ADS)) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("price", inventory.getSkuDetails(SKU_REMOVE_ADS).getPrice());
                edit.putString("currencycode", inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceCurrencyCode());
                edit.putString("title", inventory.getSkuDetails(SKU_REMOVE_ADS).getTitle());
                edit.putString("description", inventory.getSkuDetails(SKU_REMOVE_ADS).getDescription());
                edit.commit();
            }

            // The prefixes give keys such as "PMS_price" for the monthly subscription and
            // "PYS_price" for the yearly one.
            checkSubsPurchases(inventory, SKU_PREMIUM_MONTHLY_SUBS, "PMS");
            checkSubsPurchases(inventory, SKU_PREMIUM_YEARLY_SUBS, "PYS");

            SharedPreferences.Editor edit = preferences.edit();

            Purchase pro_monthly = inventory.getPurchase(SKU_PREMIUM_MONTHLY_SUBS);
            // verifyDeveloperPayload returns true for every purchase, so here a non-null purchase
            // alone counts as owned.
            boolean isPMSPurchased = (pro_monthly != null && verifyDeveloperPayload(pro_monthly));
            Log.e("isPMSPurchased", "" + isPMSPurchased);

            Purchase pro_yearly = inventory.getPurchase(SKU_PREMIUM_YEARLY_SUBS);
            boolean isPYSPurchased = (pro_yearly != null && verifyDeveloperPayload(pro_yearly));
            Log.e("isPYSPurchased", "" + isPYSPurchased);

            Purchase isAdsPurchased = inventory.getPurchase(SKU_REMOVE_ADS);
            boolean isAdsDisabled = (isAdsPurchased != null && verifyDeveloperPayload(isAdsPurchased));
            Log.e("isAdsDisabled", "" + isAdsDisabled);
            // The flag is rewritten on every successful query, so a purchase no longer in the
            // inventory sets it back to false and ads return.
            if (isPMSPurchased || isPYSPurchased || isAdsDisabled) {
                edit.putBoolean("isAdsDisabled", true);
            } else {
                edit.putBoolean("isAdsDisabled", false);
            }

            edit.commit();

        }
    };
    /**
     * Logs the SKU's details and copies its price, intro price, currency code, title and
     * description into preferences under edited_key + "_" + field. It does nothing when the
     * inventory has no details for skuName.
     */
    public void checkSubsPurchases(Inventory inventory, String skuName, String edited_key) {
        Log.e(edited_key + " detail", "" + inventory.hasDetails(skuName));
        if (inventory.hasDetails(skuName)) {
            Log.e(edited_key + " type", "" + inventory.getSkuDetails(skuName).getType());
            Log.e(edited_key + " price", "" + inventory.getSkuDetails(skuName).getPrice());
            Log.e(edited_key + " CurrencyCode", "" + inventory.getSkuDetails(skuName).getPriceCurrencyCode());
            Log.e(edited_key + " Micros", "" + inventory.getSkuDetails(skuName).getPriceAmountMicros());
            Log.e(edited_key + " title", "" + inventory.getSkuDetails(skuName).getTitle());
            Log.e(edited_key + " description", "" + inventory.getSkuDetails(skuName).getDescription());
            // "$4.99" survives only when the JSON fails to parse; optString returns "" when there
            // is no "introductoryPrice" key, so a SKU without an intro offer stores an empty
            // "_introprice".
            String price = "$4.99";
            try {
                JSONObject introductoryInfoObject = new JSONObject(inventory.getSkuDetails(skuName).getJsonString());
                price = introductoryInfoObject.optString("introductoryPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(edited_key + " introPrice", price);
            Log.e(edited_key + " Detail", inventory.getSkuDetails(skuName).toString());

            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(edited_key + "_price", inventory.getSkuDetails(skuName).getPrice());
            edit.putString(edited_key + "_introprice", price);
            edit.putString(edited_key + "_currencycode", inventory.getSkuDetails(skuName).getPriceCurrencyCode());
            edit.putString(edited_key + "_title", inventory.getSkuDetails(skuName).getTitle());
            edit.putString(edited_key + "_description", inventory.getSkuDetails(skuName).getDescription());
            edit.commit();
        }
    }

    /**
     * Reads the developer payload but ignores it and returns true for any purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Disposes the helper and then nulls it even when dispose throws, so pending callbacks see
     * null and return; the outer catches also swallow any other Exception or Error.
     */
    public void onDestroy() {
        try {
            if (mHelper != null) {
                try {
                    mHelper.dispose();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                mHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
