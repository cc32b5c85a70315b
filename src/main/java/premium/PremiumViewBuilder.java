/*
 * Collects paywall settings through chained setters, and build() turns them into a PremiumView
 * wired to an inner Paywall, returned as PremiumCallbacks. build applies colours, sizes and fonts
 * to the view's named children and passes monthlyPrice and packagePrice to showProducts. It then
 * marks the view as purchased if the licence manager already reports a SKU as bought. Paywall's
 * purchase methods send the weekly or package SKU to the licence manager with itself as listener.
 * onPurchaseFinished either flags the user as premium, refreshes and asks the host to close, or
 * shows a toast.
 */
package premium;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrolin.videomerge.R;

import java.util.Arrays;
import java.util.List;

import analytics.EventLogger;
import billing.LicenseManager;

/**
 * Builds the paywall: a PremiumView with the weekly plan (weekly SKU) and the yearly plan (package
 * SKU), styled by the host's settings, and the PremiumCallbacks that buy and restore through the
 * licence manager and hand a close to the host's Listener.
 */
public class PremiumViewBuilder {
    private final Activity activity;
    private final PremiumCallbacks.Listener listener;
    private final LicenseManager licenseManager;

    /**
     * Handed to the PremiumView constructor in build.
     */
    private boolean upgradeClicked;
    private String monthlySku, weeklySku, packageSku;
    /**
     * Empty defaults parse to 0 in priceValue, which gives a 0 saving and a "0.00" discounted
     * price.
     */
    private String monthlyPrice = "", packagePrice = "";
    private String title, headerFont, defaultFont, textFont;
    private int backgroundColor, headerTextColor, textColor, descriptionColor, accentColor,
            buttonTextColor, footerTextColor;
    /**
     * Text sizes in sp, used only when build runs.
     */
    private int headerTextSize = 20, buttonTextSize = 20;

    /**
     * Instances come only from create.
     */
    private PremiumViewBuilder(Activity activity, PremiumCallbacks.Listener listener, LicenseManager licenseManager) {
        this.activity = activity;
        this.listener = listener;
        this.licenseManager = licenseManager;
    }

    public static PremiumViewBuilder create(Activity activity, PremiumCallbacks.Listener listener, LicenseManager licenseManager) {
        return new PremiumViewBuilder(activity, listener, licenseManager);
    }

    /**
     * Boolean.TRUE.equals treats null as false, so a null argument cannot throw during unboxing.
     */
    public PremiumViewBuilder setUpgradeClicked(Boolean upgradeClicked) { this.upgradeClicked = Boolean.TRUE.equals(upgradeClicked); return this; }
    public PremiumViewBuilder setMonthlySku(String sku) { monthlySku = sku; return this; }
    public PremiumViewBuilder setWeeklySku(String sku) { weeklySku = sku; return this; }
    public PremiumViewBuilder setPackageSku(String sku) { packageSku = sku; return this; }
    public PremiumViewBuilder setMonthlyPrice(String price) { monthlyPrice = price; return this; }
    public PremiumViewBuilder setPackagePrice(String price) { packagePrice = price; return this; }
    public PremiumViewBuilder setTitle(String title) { this.title = title; return this; }
    public PremiumViewBuilder setHeaderFont(String asset) { headerFont = asset; return this; }
    public PremiumViewBuilder setDefaultFont(String asset) { defaultFont = asset; return this; }
    public PremiumViewBuilder setTextFont(String asset) { textFont = asset; return this; }
    public PremiumViewBuilder setBackgroundColor(int color) { backgroundColor = color; return this; }
    public PremiumViewBuilder setHeaderTextColor(int color) { headerTextColor = color; return this; }
    public PremiumViewBuilder setHeaderTextSize(int sp) { headerTextSize = sp; return this; }
    public PremiumViewBuilder setTextColor(int color) { textColor = color; return this; }
    public PremiumViewBuilder setDescriptionColor(int color) { descriptionColor = color; return this; }
    public PremiumViewBuilder setAccentColor(int color) { accentColor = color; return this; }
    public PremiumViewBuilder setButtonTextColor(int color) { buttonTextColor = color; return this; }
    public PremiumViewBuilder setButtonTextSize(int sp) { buttonTextSize = sp; return this; }
    public PremiumViewBuilder setFooterTextColor(int color) { footerTextColor = color; return this; }

    // Settings of the library's own paywall art (icons, banner, plan cards, pressed states), its
    // licence-entry check (MainApplication makes that one) and its support mail. This paywall's
    // layout draws those parts itself, so they are accepted and not used.
    public PremiumViewBuilder setPackageSecret(String secret) { return this; }
    public PremiumViewBuilder setApprovedSku(String sku) { return this; }
    public PremiumViewBuilder setSupportEmail(String email) { return this; }
    public PremiumViewBuilder setImageScaleType(ImageView.ScaleType scaleType) { return this; }
    public PremiumViewBuilder setCloseIcon(String drawableName) { return this; }
    public PremiumViewBuilder setCloseIconSize(int width, int height) { return this; }
    public PremiumViewBuilder setCloseIconPadding(int left, int top, int right, int bottom) { return this; }
    public PremiumViewBuilder setCloseIconMargin(int margin) { return this; }
    public PremiumViewBuilder setPrimaryDarkColor(int color) { return this; }
    public PremiumViewBuilder setBulletIcon(String drawableName) { return this; }
    public PremiumViewBuilder setBulletColor(int color) { return this; }
    public PremiumViewBuilder setOfferBackgroundColor(int color) { return this; }
    public PremiumViewBuilder setOfferBanner(String drawableName) { return this; }
    public PremiumViewBuilder setOfferTextColor(int color) { return this; }
    public PremiumViewBuilder setOriginalPriceColor(int color) { return this; }
    public PremiumViewBuilder setOfferSubtextColor(int color) { return this; }
    public PremiumViewBuilder setPriceColor(int color) { return this; }
    public PremiumViewBuilder setPlanBackgroundColor(int color) { return this; }
    public PremiumViewBuilder setPlanTitleColor(int color) { return this; }
    public PremiumViewBuilder setPlanPriceColor(int color) { return this; }
    public PremiumViewBuilder setPlanPriceSize(int sp) { return this; }
    public PremiumViewBuilder setPlanDurationColor(int color) { return this; }
    public PremiumViewBuilder setPlanTitleSize(int sp) { return this; }
    public PremiumViewBuilder setPlanDurationSize(int sp) { return this; }
    public PremiumViewBuilder setPlanCornerRadius(int radius) { return this; }
    public PremiumViewBuilder setSelectedPlanBackground(String drawableName) { return this; }
    public PremiumViewBuilder setPlanBackground(String drawableName) { return this; }
    public PremiumViewBuilder setPlanShadowBackground(String drawableName) { return this; }
    public PremiumViewBuilder setPlanPadding(int left, int top, int right, int bottom) { return this; }
    public PremiumViewBuilder setPlanGravity(int gravity) { return this; }
    public PremiumViewBuilder setPlanMarginLeft(int margin) { return this; }
    public PremiumViewBuilder setPlanMarginTop(int margin) { return this; }
    public PremiumViewBuilder setPlanMarginRight(int margin) { return this; }
    public PremiumViewBuilder setPlanMarginBottom(int margin) { return this; }
    public PremiumViewBuilder setAnimationEnabled(boolean enabled) { return this; }
    public PremiumViewBuilder setButtonBackgroundColor(int color) { return this; }
    public PremiumViewBuilder setButtonPressedColor(int color) { return this; }

    public PremiumCallbacks build() {
        Paywall paywall = new Paywall();
        PremiumView view = new PremiumView(activity, paywall, upgradeClicked);
        // showProducts and refresh below dereference paywall.view, so this assignment has to come
        // before them.
        paywall.view = view;
        view.setMainBackgroundColor(backgroundColor);
        // font returns null for a missing or unloadable asset, and the view then keeps its own
        // font.
        Typeface regular = font(defaultFont);
        if (regular != null) view.setCommonFont(regular);
        TextView titleView = view.findViewById(R.id.premium_title);
        titleView.setText(title);
        titleView.setTextColor(headerTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize);
        if (font(headerFont) != null) titleView.setTypeface(font(headerFont));
        ((TextView) view.findViewById(R.id.most_popular_btn)).setTextColor(accentColor);
        TextView buttonText = view.findViewById(R.id.purchase_button_text);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonTextSize);
        view.setPurchaseButtonTextColor(buttonTextColor);
        ((TextView) view.findViewById(R.id.subscription_info_label)).setTextColor(descriptionColor);
        ((TextView) view.findViewById(R.id.restore_label)).setTextColor(footerTextColor);
        ((TextView) view.findViewById(R.id.terms_of_use_label)).setTextColor(footerTextColor);
        // showProducts reads the first element as the weekly plan's price and the second as the
        // yearly plan's.
        paywall.showProducts(Arrays.asList(monthlyPrice, packagePrice));
        // If any SKU is already bought, the view switches to its purchased state right away.
        paywall.refresh();
        view.handleExitOffer(title, null, false);
        return paywall;
    }

    private Typeface font(String asset) {
        // A null asset name returns null without touching the assets.
        if (asset == null) return null;
        try {
            return Typeface.createFromAsset(activity.getAssets(), asset);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Price text such as "$29.99" as a number, or 0 when it holds none. */
    static double priceValue(String price) {
        // Keeps only digits and dots, so "$29.99" becomes "29.99" and "1,299.00" becomes
        // "1299.00"; null becomes "" and therefore 0.
        String digits = price == null ? "" : price.replaceAll("[^0-9.]", "");
        try {
            return digits.isEmpty() ? 0 : Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            // Leftovers such as "." or "1.2.3" fail to parse and count as 0.
            return 0;
        }
    }

    /** What the yearly plan saves against 52 weeks of the weekly plan, in percent (0 if nothing). */
    static double yearlySaving(String weeklyPrice, String yearlyPrice) {
        // For example, a weekly "$4.99" gives 259.48 for 52 weeks; a yearly "$29.99" then saves (1
        // - 29.99 / 259.48) * 100, about 88.44 percent.
        double weeks = priceValue(weeklyPrice) * 52;
        double year = priceValue(yearlyPrice);
        // Returns 0 when either price is 0 or the year costs at least as much as 52 weeks, so the
        // saving is never negative.
        return weeks > 0 && year > 0 && year < weeks ? (1 - year / weeks) * 100 : 0;
    }

    /**
     * Returned by build as the host's PremiumCallbacks; it also serves as the PurchaseListener on
     * every licence manager call, so purchase and restore results arrive at onPurchaseFinished.
     */
    private class Paywall implements PremiumCallbacks, LicenseManager.PurchaseListener {
        /**
         * Set by build and cleared by onDestroy; refresh does nothing while it is null.
         */
        PremiumView view;

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onDestroy() {
            view = null;
        }

        /** Shows the purchased state once any of the app's SKUs is bought. */
        @Override
        public void refresh() {
            if (view != null && isPurchased()) view.setForItemPurchased(true);
        }

        private boolean isPurchased() {
            // True when any of the three SKUs is bought, including monthlySku, which no purchase
            // method here buys.
            return licenseManager.isPurchased(weeklySku) || licenseManager.isPurchased(monthlySku)
                    || licenseManager.isPurchased(packageSku);
        }

        /** products: the weekly plan's price, then the yearly plan's. */
        @Override
        public void showProducts(List products) {
            // The casts need the list to hold at least two Strings; a shorter list throws.
            String weekly = (String) products.get(0);
            String yearly = (String) products.get(1);
            view.setWeeklyOfferYearSubsPriceText(weekly);
            view.setYearlyPriceInfo(yearly, yearlySaving(weekly, yearly), "1");
            // Half the yearly price to two decimals, for example "$39.98" gives "19.99";
            // String.format uses the default locale, so the decimal separator can be a comma.
            String discounted = String.format("%.2f", priceValue(yearly) / 2);
            // Each run of digits, dots and commas in the yearly text is replaced by the discounted
            // number and the currency sign is kept, so "$39.98" becomes "$19.99"; the full yearly
            // text goes in second.
            view.setOfferIds(yearly.replaceAll("[0-9.,]+", discounted), yearly);
            view.setDisCountOfferVisibility(View.VISIBLE);
        }

        @Override
        public void setItems(List<String> items) {
            LinearLayout list = view.findViewById(R.id.premium_items);
            // Clearing first makes a repeated call replace the lines instead of adding to them.
            list.removeAllViews();
            // Loaded once for all lines; null keeps the TextView's default typeface.
            Typeface typeface = font(textFont);
            for (String item : items) {
                TextView line = new TextView(activity);
                line.setText("\u2022 " + item);
                line.setTextColor(textColor);
                if (typeface != null) line.setTypeface(typeface);
                list.addView(line);
            }
        }

        @Override
        public void onDiscountPurchase(Activity host) {
            // The discount offer buys the same package SKU as the yearly plan.
            licenseManager.purchase(host, packageSku, this);
        }

        @Override
        public void purchaseWeekly(Activity host) {
            licenseManager.purchase(host, weeklySku, this);
        }

        @Override
        public void purchaseYearly(Activity host) {
            licenseManager.purchase(host, packageSku, this);
        }

        @Override
        public void restorePurchases() {
            licenseManager.restorePurchases(this);
        }

        @Override
        public void dismiss() {
            // Closing is left to the host through its listener.
            listener.onCloseRequested();
        }

        @Override
        public void onPurchaseFinished(String sku, boolean purchased) {
            // Success needs both the flag from the licence manager and one of the three SKUs
            // reported as bought; otherwise, including a failed restore, the toast is shown.
            if (purchased && isPurchased()) {
                // Premium state is recorded before the view refreshes and the host is asked to
                // close.
                EventLogger.setUserPremium(activity, true);
                refresh();
                listener.onCloseRequested();
            } else {
                Toast.makeText(activity, R.string.no_purchase, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
