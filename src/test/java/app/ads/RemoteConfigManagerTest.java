/*
 * Checks that RemoteConfigManager.fetchConfig copies remote config values into AdsPreferences,
 * with the bundled XML defaults as their source, and that getRemoteBoolean reads them as well.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torrolin.videomerge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void fetchCopiesTheXmlDefaultsIntoAdsPreferences() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Remote config needs a default FirebaseApp before getInstance.
        FirebaseApp.initializeApp(app);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        AdsPreferences prefs = new AdsPreferences(app);
        // Seeds 7 so the poll below can tell when the copy has overwritten the value.
        prefs.putInt(AdKey.OFFER_TIME, 7);

        new RemoteConfigManager(prefs).fetchConfig(remoteConfig);

        // The copy runs on the manager's own executor once the fetch completes.
        for (int i = 0; i < 100 && prefs.getInt(AdKey.OFFER_TIME, 7) == 7; i++) Thread.sleep(20);
        // Reached with the copied value only if the copy landed within the poll's 100 × 20 ms,
        // about 2 s.
        assertEquals(48, prefs.getInt(AdKey.OFFER_TIME, 0));
        assertEquals(1, prefs.getInt(AdKey.MERGE_VIDEO_INTERSTITIAL, 0));
        assertEquals(1, prefs.getInt(AdKey.OPEN_ADS, 0));
        assertTrue(RemoteConfigManager.getRemoteBoolean("show_feedback"));
    }
}
