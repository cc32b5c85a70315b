package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The offer countdown: its length, its "Xd Xh Xm Xs" ticks and how the widgets show them. */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {

    @Test
    public void formatMillisSplitsIntoUnitsAndStopsAtZero() {
        assertEquals("1d 1h 1m 1s", InstallTimeUtil.formatMillis(90061000L));
        assertEquals("0d 0h 0m 0s", InstallTimeUtil.formatMillis(0));
        assertEquals("0d 0h 0m 0s", InstallTimeUtil.formatMillis(-5));
    }

    @Test
    public void formatCountdownShowsDaysOrAClockAndExpiry() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1 days", CountdownFormatter.formatCountdown(context, "1d 2h 0m 5s"));
        assertEquals("02:03:04", CountdownFormatter.formatCountdown(context, "0d 2h 3m 4s"));
        assertEquals("01:30:00", CountdownFormatter.formatCountdown(context, "0d 0h 90m 0s"));
        assertEquals("Expired", CountdownFormatter.formatCountdown(context, "0d 0h 0m 0s"));
        assertEquals("Expired", CountdownFormatter.formatCountdown(context, " 0S "));
    }

    @Test
    public void offerRunsForOfferTimeHoursFromTheFirstRecordedInstall() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AdsPreferences prefs = new AdsPreferences(context);
        // The app start copies the remote offer time in the background: let it land first.
        for (int i = 0; i < 50 && prefs.getInt(AdKey.OFFER_TIME, 0) == 0; i++) Thread.sleep(100);
        prefs.putInt(AdKey.OFFER_TIME, 0);
        InstallTimeUtil.recordInstallTime(context);
        assertFalse(InstallTimeUtil.isOfferActive(context));

        prefs.putInt(AdKey.OFFER_TIME, 48);
        Thread.sleep(20);
        InstallTimeUtil.recordInstallTime(context);
        long remaining = InstallTimeUtil.remainingMillis(context);
        assertTrue(remaining <= TimeUnit.HOURS.toMillis(48) - 20);
        assertTrue(remaining > TimeUnit.HOURS.toMillis(47));
        assertTrue(InstallTimeUtil.isOfferActive(context));
    }
}
