// Stand-in for the ads library (banner, native, interstitial, rewarded and app-open ads, and the
// consent form), which no registry serves: no ad is ever shown and nothing goes to the network;
// every flow goes on at once through the callback the caller hands in.
package ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;

import adcallback.ActionCallback;
import banner.BannerAdController;
import listeners.ShareListener;
import logging.ErrorLogger;
import nativead.NativeAdStyle;
import tutorial.AdFlowListener;

public class AdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String TAG = "AdManager";

    private boolean premium;

    private AdManager(boolean premium) {
        this.premium = premium;
    }

    public static Builder builder(Context context, boolean premium, String packageName) {
        return new Builder(context, premium, packageName);
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPremiumUser(boolean premium) {
        setPremium(premium);
    }

    // Consent: no consent service is reached, so no privacy options are ever required.
    public void initialize(Activity activity) {
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity) {
    }

    // Banners: the handle keeps the container; null for premium users, who get no banner.
    public BannerAdController loadBannerAd(ViewGroup container, int slot, boolean top) {
        if (premium || container == null) return null;
        return new BannerAdController(container);
    }

    public BannerAdController loadBanner(ViewGroup container, int slot, boolean top) {
        return loadBannerAd(container, slot, top);
    }

    public BannerAdController showBanner(ViewGroup container, int slot, boolean top) {
        return loadBannerAd(container, slot, top);
    }

    // Native ads: nothing is put into the container.
    public void loadNativeAd(ViewGroup container, int slot, boolean large) {
    }

    public void showNative(Activity activity, ViewGroup container, BannerStyle.Builder style) {
    }

    // Interstitials: no ad, so the flow goes on at once.
    public void showInterstitial(Activity activity, int slot, ShareListener listener) {
        listener.shareVideo();
    }

    public void showInterstitial(Activity activity, int slot, ActionCallback callback) {
        callback.openShare();
    }

    public void showInterstitial(Activity activity, int slot, AdFlowListener listener) {
        listener.startMergeFromSelection();
    }

    // Rewarded: no ad, so no reward is granted.
    public void showRewardedAd(Activity activity, int rewardType, AdFlowListener listener) {
        Log.d(TAG, "no rewarded ad available");
        listener.onRewardFailed(String.valueOf(rewardType));
    }

    // App-open ads follow the activities; none is ever shown.
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Takes the ids and look of the ads; with no ad ever shown only the premium flag is kept. */
    public static class Builder {
        private final boolean premium;

        Builder(Context context, boolean premium, String packageName) {
            this.premium = premium;
        }

        public Builder setTestDeviceId(String id) {
            return this;
        }

        public Builder setInterstitialId(String id) {
            return this;
        }

        public Builder setRewardId(String id) {
            return this;
        }

        public Builder setOpenAdId(String id, int slot) {
            return this;
        }

        public Builder setNativeSettingsId(String id) {
            return this;
        }

        public Builder setErrorLogger(ErrorLogger logger) {
            return this;
        }

        public Builder setNativeAdStyle(NativeAdStyle style) {
            return this;
        }

        public AdManager build() {
            return new AdManager(premium);
        }
    }
}
