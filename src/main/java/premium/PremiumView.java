/*
 * A paywall view that inflates premium_layout into itself, lets the user choose a weekly or yearly
 * plan, and passes purchase, restore and dismiss actions to PremiumCallbacks. The host pushes
 * prices and offer texts through the PremiumPlanView setters. Some of these rebuild a plan label
 * at once; others only store fields that are read later, when a plan is selected or the exit
 * discount dialog opens. Context and callbacks are held through WeakReferences, so each callback
 * call first checks that the referent still exists. Closing shows a discount dialog only when the
 * discount is enabled and the application reports needsConsentForm; otherwise it asks the
 * callbacks to dismiss.
 */
package premium;

import app.ads.ConfettiView;
import app.ads.CountdownFormatter;
import app.ads.CountdownManager;
import app.ads.InstallTimeUtil;

import analytics.EventLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrolin.videomerge.MainApplication;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.utils.GradientRadioButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PremiumView extends RelativeLayout implements PremiumPlanView {
    /**
     * Weak so the view does not keep its Activity alive; initView still needs it present during
     * construction.
     */
    private WeakReference<Context> contextRef = null;
    private WeakReference<PremiumCallbacks> callbackRef = null;

    /**
     * Decides which purchase method the start button calls.
     */
    static enum PlanType{
        WEEKLY,
        YEARLY;
    }

    /**
     * Starts as YEARLY to match the yearly button being checked in initPlanButtons.
     */
    private PlanType selectedPlan = PlanType.YEARLY;
    /**
     * Set by setWeeklyOfferYearSubsPriceText and read when the weekly label is rebuilt.
     */
    String weeklyPrice;
    String yearlyPrice;
    /**
     * Two-decimal text such as "47.47", or null until a percentage is supplied; the yearly label
     * leaves out the discount part while this is null or empty.
     */
    String discountPercent;
    private MainApplication app = null;
    /**
     * Already carries the "/year" suffix added in setYearlyPriceInfo.
     */
    String yearlyPeriod;
    /**
     * Set through setOfferIds and shown struck through in the exit discount dialog, next to
     * discountText.
     */
    String originalPrice;
    String discountText;
    /**
     * True only after setDisCountOfferVisibility(VISIBLE); it decides whether closing may open the
     * discount dialog.
     */
    private Boolean discountAvailable = false;
    /**
     * Read by handleExitOffer and cleared after the discount purchase has been started once.
     */
    Boolean autoShowDiscount;
    GradientRadioButton weeklyButton ;
    GradientRadioButton yearlyButton ;
    private View dialogView;

    /**
     * isAutoShowDiscount must not be null, because it is logged through toString before anything
     * else runs.
     */
    public PremiumView(Context context, PremiumCallbacks callbackListener,
                       Boolean isAutoShowDiscount) {
        super(context);
        this.autoShowDiscount =isAutoShowDiscount;
        Log.e("isClickUpgrade",isAutoShowDiscount.toString() );
        contextRef = new WeakReference<Context>(context);
        callbackRef = new WeakReference<PremiumCallbacks>(callbackListener);

        // Has to run after contextRef is set, because it takes the inflater from that context.
        initView();
    }
    /**
     * Looks up both plan buttons, checks the yearly one, and builds its label through
     * setPlanSelected.
     */
    private void initPlanButtons() {
        weeklyButton = findViewById(R.id.weekly_plan_gradient_button);
        yearlyButton = findViewById(R.id.yearly_plan_gradient_button);

        yearlyButton.setChecked(true);
        weeklyButton.setChecked(false);

        // At this point no prices are set, so the yearly branch skips the empty parts and the
        // label is just the bold title.
        setPlanSelected(PlanType.YEARLY);

        OnClickListener listener = view -> {
            if (view.getId() == R.id.weekly_plan_gradient_button) {
                weeklyButton.setChecked(true);
                yearlyButton.setChecked(false);
                setPlanSelected(PlanType.WEEKLY);
            } else if (view.getId() == R.id.yearly_plan_gradient_button) {
                yearlyButton.setChecked(true);
                weeklyButton.setChecked(false);
                setPlanSelected(PlanType.YEARLY);
            }
        };

        // initView later sets its own click listeners on these same buttons, and a view keeps only
        // its last one.
        weeklyButton.setOnClickListener(listener);
        yearlyButton.setOnClickListener(listener);
    }
    /**
     * Builds a dialog that cannot be cancelled from exit_off_t_paywall, with confetti, a countdown
     * and the two offer texts. Only the get-offer or close buttons end it.
     */
    private void showDiscountDialog(String originalPrice, String discountText) {
       try {
           AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
           dialogView = LayoutInflater.from(getContext()).inflate(R.layout.exit_off_t_paywall, null);
           builder.setView(dialogView);
           AlertDialog dialog = builder.setCancelable(false).create();
           FrameLayout particleHolder = dialogView.findViewById(R.id.particleHolder);
           ConfettiView confetti = new ConfettiView(getContext());
           particleHolder.addView(confetti);
           confetti.startConfetti();
           TextView offerCountdown = dialogView.findViewById(R.id.offerCountdown);
           TextView originalPriceText = dialogView.findViewById(R.id.originalPrice);
           TextView discountAmountText = dialogView.findViewById(R.id.discountAmount);
           // Set data
           discountAmountText.setText(discountText);
           originalPriceText.setText(originalPrice);
           // The OR keeps the flags the text already has and adds strike-through.
           originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

           CountdownFormatter.bindCountdown(getContext(), offerCountdown);

           TextView btnGetOffer = dialogView.findViewById(R.id.btnGetOffer);
           ImageView btnClose = dialogView.findViewById(R.id.btnClose);

           // Set listeners
           btnGetOffer.setOnClickListener(v -> onDiscountAcceptClick(dialog, v));
           btnClose.setOnClickListener(v -> onDiscountDismissClick(dialog, v));

           // The window background is made transparent only after show, and only when the dialog
           // has a window.
           dialog.show();
           if (dialog.getWindow() != null) {
               dialog.getWindow()
                       .setBackgroundDrawable(
                               new android.graphics.drawable.ColorDrawable(
                                       android.graphics.Color.TRANSPARENT));
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * Records the plan first, so the choice stands even if building the label fails. It logs a
     * select event each time it runs, including the call from initPlanButtons. It then rebuilds
     * the chosen button's label from the stored prices.
     */
    @SuppressLint("SetTextI18n")
    private void setPlanSelected(PlanType planType) {
        selectedPlan = planType;

        try {
            EventLogger.logEvent(getContext(), "PREMIUM_PLAN_SELECT", null);
            SpannableStringBuilder finalText = new SpannableStringBuilder();

            if (planType == PlanType.WEEKLY) {
                String weeklyText = getContext().getString(R.string.weekly);

                // Title: bold + 18sp
                SpannableString planTitle = new SpannableString(weeklyText + "\n");
                planTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, planTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                planTitle.setSpan(new AbsoluteSizeSpan(18, true), 0, planTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalText.append(planTitle);

                // Price: 14sp
                SpannableString priceLine = new SpannableString(weeklyPrice);
                priceLine.setSpan(new AbsoluteSizeSpan(14, true), 0, priceLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalText.append(priceLine);

                if (weeklyButton != null) {
                    weeklyButton.setText(finalText);
                } else {
                    Log.w("PlanSetter", "weeklyPlan is null");
                }

            } else if (planType == PlanType.YEARLY) {
                // Yearly label, for example: bold 18sp "Yearly ", then 12sp "(47.47%" + off text +
                // " )" and a line break, then 14sp price and " (" + period + ")". Each optional
                // part is skipped when its field is null or empty.
                String yearlyText = getContext().getString(R.string.yearly) + " ";

                // Title: bold + 18sp
                SpannableString title = new SpannableString(yearlyText);
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, yearlyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setSpan(new AbsoluteSizeSpan(18, true), 0, yearlyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalText.append(title);

                // Discount info
                if (discountPercent != null && !discountPercent.isEmpty()) {
                    String discountText = "(" + discountPercent + "%" + getContext().getString(R.string.off) + " )" + "\n";
                    SpannableString discount = new SpannableString(discountText);
                    discount.setSpan(new AbsoluteSizeSpan(12, true), 0, discountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalText.append(discount);
                }

                // Price + Period
                if (yearlyPrice != null && !yearlyPrice.isEmpty()) {
                    SpannableString priceLine = new SpannableString(yearlyPrice);
                    priceLine.setSpan(new AbsoluteSizeSpan(14, true), 0, priceLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalText.append(priceLine);
                }

                if (yearlyPeriod != null && !yearlyPeriod.isEmpty()) {
                    String periodText = " (" + yearlyPeriod + ")";
                    SpannableString period = new SpannableString(periodText);
                    period.setSpan(new AbsoluteSizeSpan(14, true), 0, periodText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalText.append(period);
                }

                // Set to TextView
                if (yearlyButton != null) {
                    yearlyButton.setText(finalText);
                } else {
                    Log.w("PlanSetter", "yearlyPlan TextView is null");
                }
            }

        } catch (Exception e) {
            Log.e("PlanSetter", "Error setting plan text", e);

        }
    }


    /**
     * Opens the privacy policy URL from resources in a browser. The NEW_TASK flag is needed
     * because the given context may not be an Activity. When no app can handle the link, a toast
     * is shown instead of throwing.
     */
    private void onTermsClick(Context context, View view) {
        EventLogger.logEvent(getContext(), "PREMIUM_TERMS_CLICK",null);
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.privacy_policy_url)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.not_found_any_browser_app, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.something_is_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onRestoreClick(View view) {
        EventLogger.logEvent(getContext(), "PREMIUM_RESTORE_CLICK",null);
        if (callbackRef.get() != null) {
            callbackRef.get().restorePurchases();
        }
    }

    private void onWeeklyClick(View view) {
        setPlanSelected(PlanType.WEEKLY);
    }

    private void onYearlyClick(View view) {
        setPlanSelected(PlanType.YEARLY);
    }

    /**
     * Logs the chosen plan and starts its purchase. Nothing beyond the log happens when the
     * callbacks are gone or the context is not an Activity, since purchases need one.
     */
    private void onGetItNowClick(View view) {
       if(selectedPlan.equals(PlanType.YEARLY)){
           Map map = new HashMap<>();
           map.put("plan",PlanType.YEARLY);
           EventLogger.logEvent(getContext(), "PREMIUM_GET_IT_NOW_CLICK", map);

           if (callbackRef != null && callbackRef.get() != null && contextRef != null
                   && contextRef.get() != null && contextRef.get() instanceof Activity) {
               callbackRef.get().purchaseYearly((Activity) contextRef.get());
           }
       }else if(selectedPlan.equals(PlanType.WEEKLY)){
           Map map = new HashMap<>();
           map.put("plan",PlanType.WEEKLY);
           EventLogger.logEvent(getContext(), "PREMIUM_GET_IT_NOW_CLICK", map);
           if (callbackRef != null && callbackRef.get() != null && contextRef != null
                   && contextRef.get() != null && contextRef.get() instanceof Activity) {
               callbackRef.get().purchaseWeekly((Activity) contextRef.get());
           }
       }

    }
    /**
     * Closes the dialog before handing the discount purchase to the callbacks, so the purchase
     * flow is not covered by it.
     */
    private void onDiscountAcceptClick(AlertDialog dialog,View view) {
        Map map = new HashMap();
        map.put("plan",("50_offer_plan"));
        EventLogger.logEvent(getContext(), "PREMIUM_DISCOUNT_50_CLICK", map);
        dialog.dismiss();
        if (callbackRef != null && callbackRef.get() != null && contextRef != null &&
                contextRef.get() instanceof Activity) {
            callbackRef.get().onDiscountPurchase((Activity) contextRef.get());
        }
    }

    /**
     * Closes the dialog and then the whole paywall through the callbacks.
     */
    private void onDiscountDismissClick(AlertDialog dialog,View view) {
        dialog.dismiss();
        EventLogger.logEvent(getContext(), "PREMIUM_SHOW_DISCOUNT_POPUP_CLOSE", null);
        if (callbackRef.get() != null) {
            callbackRef.get().dismiss();
        }
    }
    /**
     * Inflates the layout into this view and wires all of its click handlers. It needs contextRef
     * to hold a live context, and each call inflates premium_layout again.
     */
    public void initView() {
        LayoutInflater inflater =
                (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.premium_layout, this);

        Context context = contextRef.get();
        // app stays null when the application is not a MainApplication; the close handler then
        // always dismisses.
        if(context!=null && context.getApplicationContext() instanceof MainApplication){
            app = (MainApplication) context.getApplicationContext();
        }

        initPlanButtons();
        findViewById(R.id.terms_of_use_label).setOnClickListener(v -> onTermsClick(context, v));
        // Example: with the discount enabled and needsConsentForm true, it records the install
        // time, starts the countdown, logs and shows the dialog. With either one false, it only
        // asks the callbacks to dismiss.
        findViewById(R.id.close_button).setOnClickListener(v -> {
            EventLogger.logEvent(getContext(), "PREMIUM_CLOSE_CLICK", null);
            if (discountAvailable) {
                InstallTimeUtil.recordInstallTime(getContext());
                if(app!=null && app.needsConsentForm()) {
                    CountdownManager.getInstance().start(getContext());
                    EventLogger.logEvent(getContext(), "PREMIUM_SHOW_DISCOUNT_POPUP", null);
                    showDiscountDialog(originalPrice, discountText);
                }else{
                    if (callbackRef.get() != null) {
                        callbackRef.get().dismiss();
                    }
                }
            } else {
                if (callbackRef.get() != null) {
                    callbackRef.get().dismiss();
                }
            }
        });
        findViewById(R.id.restore_label).setOnClickListener(v -> onRestoreClick(v));
        // These replace the listeners from initPlanButtons, so a tap here changes selectedPlan and
        // the label but not the checked state of the buttons.
        findViewById(R.id.weekly_plan_gradient_button).setOnClickListener(v -> onWeeklyClick(v));
        findViewById(R.id.yearly_plan_gradient_button).setOnClickListener(v -> onYearlyClick(v));
        findViewById(R.id.start_button).setOnClickListener(v -> onGetItNowClick(v));
    }

    /**
     * Stores the three values and builds the yearly label right away, always with the discount
     * part. Example: 47.4712 becomes "47.47" with the default locale, whose decimal separator may
     * be a comma. yearlyPrice must not be null, because nothing here catches the exception its
     * SpannableString would throw.
     */
    @Override
    public void setYearlyPriceInfo(String yearlyPrice, Double discountPercent, String yearlyPeriod) {
        this.yearlyPrice =yearlyPrice;
        this.discountPercent = String.format("%.2f", discountPercent);  // "47.47"
        this.yearlyPeriod = yearlyPeriod + "/" + getContext().getString(R.string.year);

        SpannableStringBuilder finalText = new SpannableStringBuilder();

        // 1. Title: Yearly
        String yearlyText = getContext().getString(R.string.yearly) + " ";
        SpannableString title = new SpannableString(yearlyText);
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(18, true), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(title);

        // 2. Discount
        SpannableString discount = new SpannableString("(" + this.discountPercent + "%" + getContext().getString(R.string.off) + ")" + "\n");
        discount.setSpan(new AbsoluteSizeSpan(12, true), 0, discount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(discount);

        // 3. Yearly Price
        SpannableString price = new SpannableString(this.yearlyPrice);
        price.setSpan(new AbsoluteSizeSpan(14, true), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(price);

        // 4. Period (inside parentheses)
        SpannableString period = new SpannableString(" (" + this.yearlyPeriod + ")");
        period.setSpan(new AbsoluteSizeSpan(14, true), 0, period.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalText.append(period);

        // Set the styled text
        if (yearlyButton != null) {
            // Looks up the same view that yearlyButton holds, by its id.
            TextView planText = findViewById(R.id.yearly_plan_gradient_button);
            planText.setText(finalText);
        } else {
            Log.w("PlanSetter", "yearlyPlan is null");
        }
    }


    @Override
    public void setMargins(int top, int left, int right, int bottom) {

    }

    @Override
    public void setDimensions(int height, int width) {

    }

    /**
     * findViewById on a view returns that view when its own id matches, so this hides the yearly
     * button itself, along with the most-popular badge.
     */
    @Override
    public void selectWeeklyOnly() {
        yearlyButton.findViewById(R.id.yearly_plan_gradient_button).setVisibility(View.GONE);
        findViewById(R.id.most_popular_btn).setVisibility(View.GONE);
        weeklyButton.setChecked(true);
    }

    @Override
    public void selectYearlyOnly() {
        weeklyButton.findViewById(R.id.weekly_plan_gradient_button).setVisibility(View.GONE);
        yearlyButton.setChecked(true);
        findViewById(R.id.most_popular_btn).setVisibility(View.GONE);
    }

    @Override
    public void setTextColor(int textColor) {

    }
    /**
     * Applies the font only to the purchase text and the no-thanks button.
     */
    @Override
    public void setCommonFont(Typeface typeface) {
        ((TextView) findViewById(R.id.purchase_button_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no_thanks_btn)).setTypeface(typeface);
    }

    /**
     * When the item is already bought, or the app reports a premium user, this swaps the plans,
     * start, restore and info views for the green active indicator and the no-thanks button. When
     * isForItemPurchased is false, app must not be null, because it is then read without a check.
     */
    @Override
    public void setForItemPurchased(boolean isForItemPurchased) {

        if (isForItemPurchased || app.isPremiumUser()) {
            EventLogger.logEvent(getContext(), "PREMIUM_DISCOUNT_50_CLICK", null);
            findViewById(R.id.start_button).setVisibility(View.GONE);
            findViewById(R.id.monthly_offer_Active_indicator).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.monthly_offer_Active_indicator))
                    .setText(getContext().getString(R.string.offer_active));
            ((TextView) findViewById(R.id.monthly_offer_Active_indicator))
                    .setTextColor(getResources().getColor(R.color.color_green_white_selector));
            findViewById(R.id.plans_container).setVisibility(View.GONE);
            findViewById(R.id.no_thanks_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.restore_label).setVisibility(View.GONE);
            findViewById(R.id.subscription_info_label).setVisibility(View.GONE);
        }
    }
    @Override
    public void setYearlyOfferSubsPurchaseButtonText(String priceWithText) {
        ((TextView) findViewById(R.id.purchase_button_text)).setText(priceWithText);
    }

    @Override
    public void setYearlyOfferSubsPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(R.id.purchase_button_text)).setTextColor(textColor);
    }
    @Override
    public void setYearlySubsPurchaseButtonText(String priceWithText) {
        ((TextView) findViewById(R.id.purchase_button_text)).setText(priceWithText);
    }
    /**
     * Stores the weekly price and writes plain text without spans; setPlanSelected(WEEKLY) later
     * restyles it from the stored price.
     */
    @Override
    public void setWeeklyOfferYearSubsPriceText(String savePlanPrice) {
        this.weeklyPrice=savePlanPrice;
        String weeklyText =  getContext().getString(R.string.weekly) ;
        String finalText = weeklyText + "\n" + weeklyPrice;

        TextView planText= findViewById(R.id.weekly_plan_gradient_button);
        planText.setText(finalText);
    }
    @Override
    public void setYearlySubsPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(R.id.purchase_button_text)).setTextColor(Color.BLACK);
    }
    @Override
    public void setWeeklyOfferSubsPurchaseButtonText(String priceWithText) {
        ((TextView) findViewById(R.id.purchase_button_text)).setText(priceWithText);
    }
    @Override
    public void setWeeklyOfferSubsPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(R.id.purchase_button_text)).setTextColor(Color.BLACK);
    }
    @Override
    public void setPurchaseButtonTextColor(int textColor) {
        ((TextView) findViewById(R.id.purchase_button_text)).setTextColor(textColor);
    }

    @Override
    public void setNoThanksButtonTextColor(int textColor) {
        ((TextView) findViewById(R.id.no_thanks_btn)).setTextColor(getResources().getColor(R.color.color_green_white_selector));
    }

    @Override
    public void setNoThanksButtonVisibility(int visibility) {
        findViewById(R.id.no_thanks_btn).setVisibility(View.GONE);
    }
    @Override
    public void setYearlySubsPurchaseButtonVisibility(int visibility) {
        findViewById(R.id.purchase_button_text).setVisibility(View.GONE);
    }
    @Override
    public void setWeeklyOfferSubsPurchaseButtonTextVisibility(int visibility) {
        findViewById(R.id.purchase_button_text).setVisibility(View.GONE);
    }


    /**
     * The values are only stored; they appear when closing the paywall opens the discount dialog.
     */
    @Override
    public void setOfferIds(String discountText, String originalPrice) {
        // first value is shown as the discount text, second as the struck-through original price
        this.discountText = discountText;
        this.originalPrice = originalPrice;
    }

    /**
     * Zero keeps the earlier value. Otherwise, for example, 47.4712 is stored as "47.47", and it
     * shows only once the yearly label is rebuilt.
     */
    @Override
    public void setSavePlanPriceInPercentage(double savePlanPercent) {
        if (savePlanPercent != 0) {
            this.discountPercent = String.format("%.2f", savePlanPercent);  // "47.47"

        }
    }
    @Override
    public void setSubscriptionTermsTextColor(int textColor) {

    }
    @Override
    public void setSubscriptionTermsTextTypeface(Typeface typeface) {

    }
    /**
     * Applies to this root view only, not to the inflated children.
     */
    @Override
    public void setMainBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor);
    }
    @Override
    public void setMainBackgroundResId(int backgroundResId) {
        setBackgroundResource(backgroundResId);
    }
    @Override
    public void setCloseButtonPadding(int closeButtonPadding) {

    }
    /**
     * GONE and INVISIBLE both disable the discount dialog on close.
     */
    @Override
    public void setDisCountOfferVisibility(int visibility) {
        this.discountAvailable = (visibility)==VISIBLE;
    }

    @Override
    public void setDiscountOfferPriceTextColor(int priceColor) {

    }
    @Override
    public void setDiscountOfferPricePurchaseButtonText(String priceWithText) {
        ((TextView) findViewById(R.id.purchase_button_text)).setText(priceWithText);
    }

    /**
     * The title, message and flag are not used. While autoShowDiscount is set, this starts the
     * discount purchase and then clears the flag, so later calls do nothing. If the callbacks or
     * the Activity are missing, the flag stays set and a later call tries again.
     */
    @Override
    public void handleExitOffer(String offerTitle, String offerMessage,boolean isFromBack) {
        if (autoShowDiscount) {
            if (callbackRef != null && callbackRef.get() != null &&contextRef.get() instanceof Activity) {
                callbackRef.get().onDiscountPurchase((Activity) contextRef.get());
                autoShowDiscount=false;
            }
        }
    }
}
