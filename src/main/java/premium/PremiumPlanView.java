package premium;

import android.graphics.Typeface;

public interface PremiumPlanView {
    public void setMargins(int upload, int left, int right, int bottom);
    public void setDimensions(int height, int width);
    public void setTextColor(int textColor);
    public void setCommonFont(Typeface typeface);
    public void setForItemPurchased(boolean isForItemPurchased);
    /**
     * PremiumView reads these as yearly price, discount percent and billing period, whatever the
     * names here say.
     */
    public void setYearlyPriceInfo(String savePlanMessage,Double savePlanPrice,String planPrice);

    public void setPurchaseButtonTextColor(int textColor);
    public void setDiscountOfferPricePurchaseButtonText(String priceWithText);
    /**
     * PremiumView enables the exit discount only for exactly View.VISIBLE. INVISIBLE and GONE both
     * turn it off.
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
    public void selectYearlyOnly();
    public void setYearlySubsPurchaseButtonText(String priceWithText);
    public void setYearlySubsPurchaseButtonTextColor(int textColor);
    public void selectWeeklyOnly();
    public void setWeeklyOfferYearSubsPriceText(String savePlanPrice);
    public void setWeeklyOfferSubsPurchaseButtonText(String priceWithText);
    public void setWeeklyOfferSubsPurchaseButtonTextColor(int textColor);
    public void setWeeklyOfferSubsPurchaseButtonTextVisibility(int visibility);
    /**
     * PremiumView shows the first as the discount text and the second, struck through, as the
     * original price.
     */
    public void setOfferIds(String offerEntitlementId, String offerProductId);
    public void setSavePlanPriceInPercentage(double savePlanPercent);
    /**
     * PremiumView acts only on its autoShowDiscount flag here, and starts the discount purchase at
     * most once.
     */
    public void handleExitOffer(String offerTitle, String offerMessage, boolean isRemoveAdsSubscription);



}
