/*
 * Setters a host calls to fill in and style a premium plan screen: plan prices, discount text,
 * button labels and colors, and which plans show. PremiumView stores some of these values for
 * later and applies others at once. Int visibility arguments are compared with the View constants
 * VISIBLE and GONE.
 */
package premium;

import android.graphics.Typeface;

public interface PremiumPlanView {
    public void setMargins(int top, int left, int right, int bottom);
    public void setDimensions(int height, int width);
    public void setTextColor(int textColor);
    public void setCommonFont(Typeface typeface);
    public void setForItemPurchased(boolean isForItemPurchased);
    /**
     * PremiumView formats discountPercent to two decimals and appends "/" plus the localized year
     * word to yearlyPeriod before it builds the yearly label.
     */
    public void setYearlyPriceInfo(String yearlyPrice,Double discountPercent,String yearlyPeriod);

    public void setPurchaseButtonTextColor(int textColor);
    public void setDiscountOfferPricePurchaseButtonText(String priceWithText);
    /**
     * PremiumView turns on the close-time discount dialog only for View.VISIBLE.
     */
    public void setDisCountOfferVisibility(int visibility);
    public void setDiscountOfferPriceTextColor(int priceColor);
    public void setSubscriptionTermsTextColor(int textColor);
    public void setSubscriptionTermsTextTypeface(Typeface typeface);
    public void setMainBackgroundColor(int backgroundColor);
    public void setMainBackgroundResId(int backgroundResId);
    public void setCloseButtonPadding(int closeButtonPadding);

    public void setYearlyOfferSubsPurchaseButtonText(String priceWithText);
    public void setYearlyOfferSubsPurchaseButtonTextColor(int textColor);
    public void setNoThanksButtonTextColor(int textColor);
    public void setNoThanksButtonVisibility(int visibility);
    public void setYearlySubsPurchaseButtonVisibility(int visibility);
    /**
     * Hides the weekly plan button and checks the yearly one; selectWeeklyOnly does the reverse.
     */
    public void selectYearlyOnly();
    public void setYearlySubsPurchaseButtonText(String priceWithText);
    public void setYearlySubsPurchaseButtonTextColor(int textColor);
    public void selectWeeklyOnly();
    public void setWeeklyOfferYearSubsPriceText(String savePlanPrice);
    public void setWeeklyOfferSubsPurchaseButtonText(String priceWithText);
    public void setWeeklyOfferSubsPurchaseButtonTextColor(int textColor);
    public void setWeeklyOfferSubsPurchaseButtonTextVisibility(int visibility);
    /**
     * PremiumView shows the discount text in the exit offer and the original price struck through.
     */
    public void setOfferIds(String discountText, String originalPrice);
    /**
     * In PremiumView, a value of zero keeps the earlier percentage.
     */
    public void setSavePlanPriceInPercentage(double savePlanPercent);
    /**
     * PremiumView ignores the title and message and fires the discount purchase at most once.
     */
    public void handleExitOffer(String offerTitle, String offerMessage, boolean isRemoveAdsSubscription);



}
