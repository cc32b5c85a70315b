/*
 * Checks how InstallTimeUtil turns the first recorded install time plus OFFER_TIME hours into a
 * time left and a "Xd Xh Xm Xs" string, how CountdownFormatter shows that string, and which bound
 * callbacks CountdownManager's ticks reach when the offer ends.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The offer countdown: its length, its "Xd Xh Xm Xs" ticks and how the widgets show them. */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {

    @Test
    public void formatMillisSplitsIntoUnitsAndStopsAtZero() {
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000, so one of each unit.
        assertEquals("1d 1h 1m 1s", InstallTimeUtil.formatMillis(90061000L));
        assertEquals("0d 0h 0m 0s", InstallTimeUtil.formatMillis(0));
        assertEquals("0d 0h 0m 0s", InstallTimeUtil.formatMillis(-5));
    }

    @Test
    public void formatCountdownShowsDaysOrAClockAndExpiry() {
        Context context = RuntimeEnvironment.getApplication();
        // With a day or more left only the days show; the 2 h and 5 s drop out.
        assertEquals("1 days", CountdownFormatter.formatCountdown(context, "1d 2h 0m 5s"));
        assertEquals("02:03:04", CountdownFormatter.formatCountdown(context, "0d 2h 3m 4s"));
        // Under a day it becomes a clock, and 90 minutes carry over as 01:30:00.
        assertEquals("01:30:00", CountdownFormatter.formatCountdown(context, "0d 0h 90m 0s"));
        assertEquals("Expired", CountdownFormatter.formatCountdown(context, "0d 0h 0m 0s"));
        // Padding and an upper-case unit letter still read as zero, hence Expired.
        assertEquals("Expired", CountdownFormatter.formatCountdown(context, " 0S "));
    }

    @Test
    public void offerRunsForOfferTimeHoursFromTheFirstRecordedInstall() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AdsPreferences prefs = settledPrefs(context);
        // With zero offer hours the offer is over the moment the install is recorded.
        prefs.putInt(AdKey.OFFER_TIME, 0);
        InstallTimeUtil.recordInstallTime(context);
        assertFalse(InstallTimeUtil.isOfferActive(context));

        prefs.putInt(AdKey.OFFER_TIME, 48);
        // The sleep lets the upper bound below show that this second record kept the first
        // timestamp.
        Thread.sleep(20);
        InstallTimeUtil.recordInstallTime(context);
        long remaining = InstallTimeUtil.remainingMillis(context);
        assertTrue(remaining <= TimeUnit.HOURS.toMillis(48) - 20);
        assertTrue(remaining > TimeUnit.HOURS.toMillis(47));
        assertTrue(InstallTimeUtil.isOfferActive(context));
    }

    @Test
    public void onlyTheLatestBindOfAShownViewHearsTheOfferEnd() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        settledPrefs(context).putInt(AdKey.OFFER_TIME, 1);
        // Backdates the install so a 1-hour offer has 60 000 ms left: now − 1 h + 60 000.
        context.getSharedPreferences("install_time_pref", Context.MODE_PRIVATE).edit()
                .putLong("install_time", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1) + 60000).commit();
        int[] expired = new int[3];

        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        TextView closedView = new TextView(closed.get());
        closed.get().setContentView(closedView);
        CountdownFormatter.bindCountdownWithVisibility(context, closedView, closedView, true, () -> expired[0]++);
        // Its activity is destroyed before the countdown starts, so this callback must never run.
        closed.pause().stop().destroy();

        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(shown);
        shown.setContentView(view);
        CountdownFormatter.bindCountdownWithVisibility(context, view, view, true, () -> expired[1]++);
        // Binding the same view again replaces the earlier callback, so only the third counter may
        // rise.
        CountdownFormatter.bindCountdownWithVisibility(context, view, view, true, () -> expired[2]++);

        CountdownManager.getInstance().start(context);
        // 61 s of main-looper time passes the 60 s left, so the offer ends within this run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(0, expired[0]);
        assertEquals(0, expired[1]);
        assertTrue(expired[2] > 0);
    }

    /** The app start copies the remote offer time in the background: this lets it land first. */
    private static AdsPreferences settledPrefs(Context context) throws InterruptedException {
        AdsPreferences prefs = new AdsPreferences(context);
        // Waits at most 50 × 100 ms, about 5 s, then returns whatever is stored.
        for (int i = 0; i < 50 && prefs.getInt(AdKey.OFFER_TIME, 0) == 0; i++) Thread.sleep(100);
        return prefs;
    }
}
