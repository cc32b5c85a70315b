/*
 * Pulls ad and offer settings from Firebase Remote Config and copies them into AdsPreferences so
 * the rest of the app reads them locally. fetchConfig starts fetch-and-activate, with completion
 * handled on a private single-thread executor. It also registers a real-time update listener that
 * runs fetchConfig again when the server reports changes. On a successful fetch each known key is
 * read as a long, narrowed to int and stored; a failure is only logged and leaves earlier stored
 * values in place.
 */
package app.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RemoteConfigManager {
    private final AdsPreferences adsPrefs;
    /**
     * One background thread, so completion handlers run one at a time and off the main thread.
     */
    private final Executor fetchExecutor = Executors.newSingleThreadExecutor();

    public static boolean getRemoteBoolean(String key) {
        // Reads the active config, falling back to the library's static default of false for an
        // unknown key.
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public RemoteConfigManager(AdsPreferences adsPrefs) {
        this.adsPrefs = adsPrefs;
    }

    public void fetchConfig(FirebaseRemoteConfig remoteConfig) {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(fetchExecutor, task -> onFetchComplete(remoteConfig, task));

        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onError(@NonNull FirebaseRemoteConfigException error) {
                Log.d("Remote_Config_Log", "ConfigUpdateListener onError");
            }

            @Override
            public void onUpdate(@NonNull ConfigUpdate updatedKeys) {
                Log.d("Remote_Config_Log", "ConfigUpdateListener onUpdate");
                fetchConfig(remoteConfig);
            }
        });
    }

    private void onFetchComplete(FirebaseRemoteConfig remoteConfig, Task<Boolean> task) {
        // fetchAndActivate succeeds whether or not new values were activated, so values are copied
        // in both cases.
        if (task.isSuccessful()) {
            Log.d("Remote_Config_Log", "Config params Fetched: ");
            applyRemoteValues(remoteConfig, adsPrefs);
        } else {
            Log.d("Remote_Config_Log", "Config params Failed to Fetched: ");
        }
    }


    private void applyRemoteValues(FirebaseRemoteConfig config, AdsPreferences prefs) {
        // getLong gives 0 for a key with no remote or default value, and the int cast keeps only
        // the low 32 bits of a larger number.
        int mainActivityTopBanner = (int)config.getLong(AdKey.MAIN_ACTIVITY_TOP_BANNER.getKey());
        int mainActivityNative = (int)config.getLong(AdKey.MAIN_ACTIVITY_NATIVE.getKey());
        int shareActivityBottomBanner = (int)config.getLong(AdKey.SHARE_ACTIVITY_BOTTOM_BANNER.getKey());
        int shareActivityInterstitial = (int)config.getLong(AdKey.SHARE_ACTIVITY_INTERSTITIAL.getKey());
        int selectVideoActivityTopBanner = (int)config.getLong(AdKey.SELECT_VIDEO_ACTIVITY_TOP_BANNER.getKey());
        int savedVideosInterstitial = (int)config.getLong(AdKey.SAVED_VIDEO_INTERSTITIAL.getKey());
        int savedVideosBottomBanner = (int)config.getLong(AdKey.SAVED_VIDEOS_BOTTOM_BANNER.getKey());
        int mergeVideoInterstitial = (int)config.getLong(AdKey.MERGE_VIDEO_INTERSTITIAL.getKey());
        int openAds = (int)config.getLong(AdKey.OPEN_ADS.getKey());
        // OFFER_TIME is in hours; InstallTimeUtil adds it to the install time to get the offer
        // end.
        int offerTime = (int)config.getLong(AdKey.OFFER_TIME.getKey());
        Log.e("offer_time1",""+offerTime);
        // Each putInt applies its own write, and every value is written even when it is unchanged.
        prefs.putInt(AdKey.MAIN_ACTIVITY_TOP_BANNER, mainActivityTopBanner);
        prefs.putInt(AdKey.MAIN_ACTIVITY_NATIVE, mainActivityNative);
        prefs.putInt(AdKey.SHARE_ACTIVITY_BOTTOM_BANNER, shareActivityBottomBanner);
        prefs.putInt(AdKey.SHARE_ACTIVITY_INTERSTITIAL, shareActivityInterstitial);
        prefs.putInt(AdKey.SELECT_VIDEO_ACTIVITY_TOP_BANNER, selectVideoActivityTopBanner);
        prefs.putInt(AdKey.SAVED_VIDEO_INTERSTITIAL, savedVideosInterstitial);
        prefs.putInt(AdKey.SAVED_VIDEOS_BOTTOM_BANNER, savedVideosBottomBanner);
        prefs.putInt(AdKey.MERGE_VIDEO_INTERSTITIAL, mergeVideoInterstitial);
        prefs.putInt(AdKey.OPEN_ADS, openAds);
        prefs.putInt(AdKey.OFFER_TIME, offerTime);


        String logTag = "Remote_Config_Log";

        // apply has already updated the in-memory values, so these read-backs show the newly
        // fetched config.
        Log.d(logTag, "mainActivityTopBanner Pref : " + prefs.getInt(AdKey.MAIN_ACTIVITY_TOP_BANNER, 0));
        Log.d(logTag, "mainActivityNative Pref : " + prefs.getInt(AdKey.MAIN_ACTIVITY_NATIVE, 0));
        Log.d(logTag, "shareActivityBottomBanner Pref : " + prefs.getInt(AdKey.SHARE_ACTIVITY_BOTTOM_BANNER, 0));
        Log.d(logTag, "shareActivityInterstitial Pref : " + prefs.getInt(AdKey.SHARE_ACTIVITY_INTERSTITIAL, 0));
        Log.d(logTag, "selectVideoActivityTopBanner Pref : " + prefs.getInt(AdKey.SELECT_VIDEO_ACTIVITY_TOP_BANNER, 0));
        Log.d(logTag, "savedVideosInterstitial Pref : " + prefs.getInt(AdKey.SAVED_VIDEO_INTERSTITIAL, 0));
        Log.d(logTag, "savedVideosBottomBanner Pref : " + prefs.getInt(AdKey.SAVED_VIDEOS_BOTTOM_BANNER, 0));
        Log.d(logTag, "mergeVideoInterstitial Pref : " + prefs.getInt(AdKey.MERGE_VIDEO_INTERSTITIAL, 0));
        Log.d(logTag, "openAds Pref : " + prefs.getInt(AdKey.OPEN_ADS, 0));
        Log.d(logTag, "openAds Pref : " + prefs.getInt(AdKey.OFFER_TIME, 0));
    }
}
