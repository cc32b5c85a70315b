/*
 * Shows the purchase screen, a view built by PremiumViewBuilder from the application's license
 * manager, SKUs, prices and styling resources. If the application is not a MainApplication, there
 * is no license manager to use, so an error dialog is shown instead; it offers to close or to send
 * an email report. Back, the close callback, the dialog's close button and the email composer's
 * return all finish through finishWithResult, which refreshes the helper and sets RESULT_OK.
 * Window and inset handling differ above and below API 35, and the ad manager's premium flag is
 * synced on back.
 */
package com.torrolin.videomerge;

import premium.PremiumCallbacks;
import premium.PremiumViewBuilder;

import util.DensityUtil;

import logging.ErrorLogger;

import analytics.EventLogger;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.List;

public class PremiumActivity extends Activity implements PremiumCallbacks.Listener {
    /**
     * Filled from the isClickUpgrade extra, false when absent, and passed on to the builder.
     */
    Boolean upgradeClicked = Boolean.FALSE;
    /**
     * The request code for the email composer; onActivityResult finishes the screen when 4444
     * comes back.
     */
    private final int requestCode = 4444;

    /**
     * Stays null when the application is not a MainApplication, and every use checks for null
     * first.
     */
    private PremiumCallbacks adHelper = null;
    private MainApplication app = null;

    /**
     * RESULT_OK is set on every exit, so the result code alone does not tell the caller whether
     * anything was bought.
     */
    private void finishWithResult() {
        if (adHelper != null) {
            adHelper.refresh();
        }
        setResult(RESULT_OK);
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        upgradeClicked = intent.getBooleanExtra("isClickUpgrade", false);
    }

    /**
     * Applies the system-bar insets as padding only when both the top and bottom insets are
     * positive. With top 63 and bottom 0, the 24 dp / 16 dp padding set in onCreate stays. The
     * insets are returned unconsumed, so child views still see them.
     */
    private static WindowInsetsCompat applySystemBarInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

        int topPadding = systemBarInsets.top;
        int bottomPadding = systemBarInsets.bottom;

        // Only apply insets when both are greater than 0
        if (topPadding > 0 && bottomPadding > 0) {
            view.setPadding(systemBarInsets.left, topPadding, systemBarInsets.right, bottomPadding);
        }

        return windowInsetsCompat;
    }

    /**
     * The dialog is non-cancelable, so only its two buttons can close it.
     */
    private void showReportDialog(String title, String message, String errorCode) {
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_base);
        TextView textViewDialogMsg = dialog.findViewById(R.id.dialog_message);
        TextView textViewDialogTitle = dialog.findViewById(R.id.dialog_msg);
        Button buttonDo = dialog.findViewById(R.id.do_button);
        Button buttonNot = dialog.findViewById(R.id.not_button);
        textViewDialogTitle.setText(title);
        textViewDialogMsg.setText(message);
        buttonDo.setText(getResources().getString(R.string.close_ok));
        buttonDo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                // Closing the dialog this way also finishes the activity with a result.
                finishWithResult();
                EventLogger.logEvent(PremiumActivity.this, "PREMIUM_CLOSE_REPORT_OK", null);
            }
        });
        buttonNot.setText(getResources().getString(R.string.report_error));
        buttonNot.setVisibility(View.VISIBLE);
        // The report button leaves the activity open, and it finishes only when the composer
        // returns through onActivityResult. If no app can handle the intent, the exception is
        // recorded and the activity is not finished here.
        buttonNot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                EventLogger.logEvent(PremiumActivity.this, "PREMIUM_CLOSE_REPORT_CLICK", null);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps. The body
                // carries the error code and the device details.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.my_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V3.1 23");
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.please) + "\n" + "\n" + errorCode + "\n" + "\n" + getResources().getString(R.string.device_i_am_using) + "\n" + DensityUtil.getDeviceInfo(PremiumActivity.this));
                try {
                    startActivityForResult(emailIntent, requestCode);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    ErrorLogger errorLogger = new ErrorLogger();
                    errorLogger.recordException(activityNotFoundException, "Exception");
                    activityNotFoundException.printStackTrace();
                }
            }
        });
        if (dialog.getWindow() != null) {
            // The transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void onCloseRequested() {
        onBackPressed();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The composer's result code is ignored, and any return finishes the screen.
        if (requestCode == 4444) {
            finishWithResult();
        }
    }

    /**
     * Does not call the superclass. The current premium status is pushed to the ad manager first,
     * so a purchase made here reaches it, and then the screen finishes through finishWithResult.
     */
    public void onBackPressed() {
        if (app != null) {
            app.adManager.setPremiumUser(app.isPremiumUser());
        }
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge setup
        Window window = getWindow();

        // Always set navigation bar color
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));

        // API 35 and up draw edge to edge with white, light-styled bars. Older versions request no
        // title and fullscreen, which must happen before setContentView below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        EventLogger.logScreenView(this, "PREMIUM_SCREEN");
        setContentView(R.layout.activity_premium);
        // Read before the builder uses upgradeClicked.
        readIntentExtras();

        // Handle window insets for Android 15 AFTER setContentView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View rootView = findViewById(R.id.rootLayout);

            // Sets a default padding of 24 dp at the top and 16 dp at the bottom; the inset
            // padding replaces it once the listener sees both bars.
            int defaultPadding = DensityUtil.dpToPx(this, 24);
            rootView.setPadding(0, defaultPadding, 0, DensityUtil.dpToPx(this, 16));

            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsetsCompat) -> applySystemBarInsets(v, windowInsetsCompat));

            // Request an insets pass so the listener runs
            ViewCompat.requestApplyInsets(rootView);
        }

        // Portrait is locked in code only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        List<String> arrayList = new ArrayList();
        // A one-item list built from a string resource referenced by its numeric id.
        arrayList.add(getResources().getString(2131886486));
        if (app != null) {
            // The activity is passed in twice, and it is also the PremiumCallbacks.Listener whose
            // onCloseRequested routes to onBackPressed. The SKUs, secret and prices all come from
            // string resources.
            adHelper = PremiumViewBuilder.create(this, this, app.licenseManager).setUpgradeClicked(upgradeClicked).setMonthlySku(getResources().getString(R.string.monthly)).setWeeklySku(getResources().getString(R.string.weekly)).setPackageSku(getResources().getString(R.string.package_sku)).setPackageSecret(getResources().getString(R.string.package_secret)).setMonthlyPrice(getResources().getString(R.string.price_monthly)).setPackagePrice(getResources().getString(R.string.price_package_sku)).setApprovedSku(getResources().getString(R.string.approved_sku)).setTitle(getResources().getString(R.string.title_activity_premium)).setImageScaleType(ImageView.ScaleType.FIT_CENTER).setAccentColor(getResources().getColor(R.color.color_accent)).setCloseIcon("ic_close").setCloseIconSize(20, 20).setCloseIconPadding(5, 5, 5, 5).setCloseIconMargin(5).setBackgroundColor(getResources().getColor(R.color.white)).setHeaderTextColor(getResources().getColor(R.color.color_title)).setHeaderTextSize(20).setHeaderFont("ROBOTO-MEDIUM_0.TTF").setDefaultFont("ROBOTO-REGULAR_0.TTF").setTextColor(getResources().getColor(R.color.color_title)).setTextFont("ROBOTO-REGULAR_0.TTF").setDescriptionColor(getResources().getColor(R.color.color_desc)).setPrimaryDarkColor(getResources().getColor(R.color.colorPrimaryDark)).setBulletIcon("ic_dot").setBulletColor(getResources().getColor(R.color.color_title)).setOfferBackgroundColor(getResources().getColor(R.color.color_accent_very_light)).setOfferBanner("offer_banner").setOfferTextColor(getResources().getColor(R.color.color_desc)).setOriginalPriceColor(getResources().getColor(R.color.color_desc)).setOfferSubtextColor(getResources().getColor(R.color.color_desc)).setPriceColor(getResources().getColor(R.color.color_title)).setPlanBackgroundColor(getResources().getColor(R.color.color_accent_very_light)).setPlanTitleColor(getResources().getColor(R.color.color_title)).setPlanPriceColor(getResources().getColor(R.color.color_title)).setPlanPriceSize(18).setPlanDurationColor(getResources().getColor(R.color.color_title)).setPlanTitleSize(16).setPlanDurationSize(14).setPlanCornerRadius(30).setSelectedPlanBackground("header_shadow_background").setPlanBackground("header_shadow_background").setPlanShadowBackground("header_shadow_background").setPlanPadding(10, 10, 10, 10).setPlanGravity(17).setPlanMarginLeft(5).setPlanMarginTop(5).setPlanMarginRight(5).setPlanMarginBottom(5).setButtonTextSize(22).setButtonTextColor(getResources().getColor(R.color.color_title)).setAnimationEnabled(true).setButtonBackgroundColor(getResources().getColor(R.color.color_accent_very_light)).setButtonPressedColor(getResources().getColor(R.color.color_accent)).setFooterTextColor(getResources().getColor(R.color.color_title)).setSupportEmail(getResources().getString(R.string.my_email)).build();
            adHelper.setItems(arrayList);
            ((RelativeLayout) findViewById(R.id.premiumBase)).addView(this.adHelper.getView());
            // Returning here skips the error dialog, which is only for the case without a
            // MainApplication.
            return;
        }
        // Reached only when app is null, so there is no license manager to build the purchase view
        // from.
        EventLogger.logEvent(this, "PREMIUM_SHOW_REPORT_DIALOG", null);
        showReportDialog(getResources().getString(R.string.error), getResources().getString(R.string.please), "ERROR CODE:4444");
    }

    protected void onDestroy() {
        // The helper is destroyed before the activity's own teardown.
        if (adHelper != null) {
            adHelper.onDestroy();
        }
        super.onDestroy();
    }
}
