/*
 * Sets up process-wide services at application start and answers premium and ad-eligibility
 * questions for the rest of the app. onCreate runs in a fixed order: Firebase, the license
 * manager, the preferences store, the old-user check, the ad manager, Remote Config, then
 * analytics. isPremiumUser dereferences the license manager, so nothing may call it before that
 * step. canShowInterstitial and needsConsentForm combine purchase state, a license-entry lookup
 * and install-time state from InstallTimeUtil. The analytics callbacks pass straight through to
 * EventLogger.
 */
package com.torrolin.videomerge;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import app.ads.InstallTimeUtil;
import app.ads.RemoteConfigManager;

import billing.LicenseManager;

import purchase.ProductInfo;

import ads.AdManager;

import nativead.NativeAdStyle;

import tracking.AnalyticsCallbacks;

import analytics.EventLogger;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import logging.ErrorLogger;

public class MainApplication extends Application implements AnalyticsCallbacks {
    /**
     * Public so activities can reach it; PremiumActivity pushes an updated premium flag into it
     * when its screen closes.
     */
    public AdManager adManager;
    /**
     * Package-private and null until onCreate runs; PremiumActivity, in the same package, reads it
     * to build its purchase view.
     */
    LicenseManager licenseManager;
    public AdsPreferences preferences;

    /**
     * Null in a fresh process, so the Remote Config block in onCreate sets it up only once.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Once the preferences mark the user as old, this returns at once and the flag is never
     * recomputed. Otherwise it compares the package's first install time with a fixed cutoff and
     * stores the result, true or false, so a user installed after the cutoff is checked again on
     * each launch. Any exception leaves the stored flag as it was.
     */
    private void checkUserType() {
        if (preferences.isOldUser()) return;

        try {
            Context context = this.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;

            // API 33 and up use the PackageInfoFlags overload and earlier versions use the
            // int-flags overload; both request no extra fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            } else {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            }

            Calendar specifiedDateCalendar = Calendar.getInstance();
            // The cutoff is local midnight in the device's default time zone.
            specifiedDateCalendar.set(2025, Calendar.AUGUST, 30, 0, 0, 0);
            // Calendar.getInstance keeps the current milliseconds and set(...) does not clear
            // them. Pinning them here fixes the cutoff to one exact instant instead of one that
            // drifts by up to 999 ms between launches.
            specifiedDateCalendar.set(Calendar.MILLISECOND, 0);
            Date targetDate = specifiedDateCalendar.getTime();

            // The comparison is strictly less than, so an install at exactly the cutoff counts as
            // new.
            boolean isOldUser = packageInfo.firstInstallTime < targetDate.getTime();

            preferences.setOldUser(isOldUser);

        } catch (SecurityException securityException) {
            // Handle cross-user access restrictions
            Log.w("UserType", "SecurityException: Cross-user access denied, skipping version check", securityException);
        } catch (PackageManager.NameNotFoundException packageNotFoundException) {
            Log.e("UserType", "Package not found while checking user type", packageNotFoundException);
        } catch (Exception unexpectedException) {
            Log.e("UserType", "Unexpected error checking user type", unexpectedException);
        }
    }

    /**
     * Looks up the product by the package SKU and secret, then checks it for an entry keyed by the
     * approved SKU. A missing license manager, product or entry each give false.
     */
    private boolean hasLicenseEntry() {
        String licenseName = getResources().getString(R.string.package_sku);
        boolean hasLicense = false;
        if (licenseManager != null) {
            ProductInfo currentProduct = licenseManager.findProduct(licenseName, getResources().getString(R.string.package_secret));
            if (currentProduct != null) {
                hasLicense = currentProduct.findEntry(getResources().getString(R.string.approved_sku)) != null;
            }
        }
        return hasLicense;
    }
    @Override
    public void logScreenView(Context context, String screenName) {
        EventLogger.logScreenView(context, screenName);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void logEvent(Context context, String eventName, Map eventParams) {
        EventLogger.logEvent(context, eventName, eventParams);
    }

    /**
     * Checks in order: premium status or no license entry gives false, then no recorded install
     * time gives false. Otherwise the result is whether the offer is active.
     */
    public boolean canShowInterstitial() {
        if (isPremiumUser() || !hasLicenseEntry()) {
            return false;
        }
        if (!InstallTimeUtil.hasInstallTime(this)) {
            return false;
        }
        if (InstallTimeUtil.isOfferActive(this)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same guards as canShowInterstitial, except that a missing install time gives true
     * here. So the form is needed before any install time is recorded and again while the offer is
     * active.
     */
    public boolean needsConsentForm() {
        if (isPremiumUser() || !hasLicenseEntry()) {
            return false;
        }
        if (!InstallTimeUtil.hasInstallTime(this)) {
            return true;
        }
        if (InstallTimeUtil.isOfferActive(this)) {
            return true;
        }
        return false;
    }

    /**
     * True if any of the four SKUs is purchased. It requires licenseManager, which onCreate
     * creates before anything else reads it.
     */
    public boolean isPremiumUser() {
        return (licenseManager.isPurchased(getResources().getString(R.string.testing_some))
                || licenseManager.isPurchased(getResources().getString(R.string.monthly))
                || licenseManager.isPurchased(getResources().getString(R.string.weekly))
                || licenseManager.isPurchased(getResources().getString(R.string.package_sku)));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Firebase
        FirebaseApp.initializeApp(this);

        // License check setup
        licenseManager = LicenseManager.create(
                this,
                new String[]{getResources().getString(R.string.testing_some)},
                new String[]{
                        getResources().getString(R.string.monthly),
                        getResources().getString(R.string.weekly),
                        getResources().getString(R.string.package_sku)},
                null,
                getResources().getString(R.string.public_key));

        // Initialize preferences
        preferences = new AdsPreferences(this);

        // Runs after preferences exist, since it reads and writes the old-user flag there.
        checkUserType();

        // Defaults to 0 when the key was never stored.
        int openAds = preferences.getInt(AdKey.OPEN_ADS, 0);

        // The premium flag is captured once here; later changes reach the ad manager only through
        // setPremiumUser.
        adManager = AdManager.builder(this, isPremiumUser(), getPackageName())
                .setTestDeviceId(getString(R.string.test_device_id))
                .setInterstitialId(getString(R.string.interstitial_key))
                .setRewardId(getString(R.string.reward_key))
                .setOpenAdId(getString(R.string.open_key), openAds)
                .setNativeSettingsId(getString(R.string.native_settings_key))
                .setErrorLogger(new ErrorLogger())
                .setNativeAdStyle(
                        new NativeAdStyle(
                                R.drawable.ic_adchoices,
                                2131689473,
                                getResources().getString(R.string.app_name),
                                ContextCompat.getColor(this, R.color.white),
                                ContextCompat.getColor(this, R.color.color_title),
                                ContextCompat.getColor(this, R.color.color_grey_400),
                                ContextCompat.getColor(this, R.color.color_green_500),
                                ContextCompat.getColor(this, R.color.btnDefaultColor))
                )
                .build();

        // When the stored count is 0 or less, the ad manager is never registered for activity or
        // process lifecycle events, so it receives none of them this launch.
        if (openAds > 0) {
            registerActivityLifecycleCallbacks(adManager);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(adManager);
        }

        // Initialize Firebase Remote Config
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600) // Fetch every hour
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // The local XML defaults answer lookups until fetched values are activated.
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Fetch remote config values
            RemoteConfigManager configManager = new RemoteConfigManager(preferences);
            configManager.fetchConfig(remoteConfig);
        }

        // Analytics starts last and records the premium status as computed at this point.
        EventLogger.initialize(this);
        EventLogger.setUserPremium(this, isPremiumUser());
    }
}
