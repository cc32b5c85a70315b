/*
 * Walks the launcher path screen by screen. SplashActivity waits about three seconds, then opens
 * onboarding on the first launch, the premium screen on a later unpaid launch, or the main screen
 * for a paid user. Onboarding stores IS_FIRST_TIME as false and opens main, which opens the
 * picker, saved videos, the privacy page, premium and an offer widget, and follows encode
 * broadcasts. Each test builds one activity, advances the paused main looper with idle and reads
 * the next started intent from the shadow. Screens share state through AdsPreferences and
 * MainApplication.licenseManager, which tests replace with the licence subclasses at the end
 * before building a screen.
 */
package com.torrolin.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import app.ads.InstallTimeUtil;
import purchase.ProductInfo;
import billing.LicenseManager;
import com.torrolin.videomerge.service.VideoEncodeService;

/** The start path as the launcher runs it: splash, onboarding, main screen, premium screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Built anew on each call over the current application, so a read after a click sees what the
     * screen stored.
     */
    private static AdsPreferences prefs() {
        return new AdsPreferences(RuntimeEnvironment.getApplication());
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the given time and runs the tasks due within it,
        // which is how timer-driven screens move on.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(Activity activity, int id) {
        // The view with the given id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsVersionThenOnboardingOnFirstLaunch() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version label is expected to read exactly V3.1.
        assertEquals("V3.1", text(splash, R.id.splash_version));
        // At 2900 ms nothing has started and at 3100 ms onboarding has, so the splash delay lies
        // between those two values.
        idle(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(Duration.ofMillis(200));
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Splash finishes itself once it moves on.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchShowsPremiumToUnpaidUserThenMain() {
        // Marks onboarding as seen so the splash skips it.
        prefs().putBoolean(AdKey.IS_FIRST_TIME, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Duration.ofSeconds(3));
        ShadowActivity.IntentForResult premium = shadowOf(splash).getNextStartedActivityForResult();
        // With the default, unpaid licence, premium is started for a result with request code
        // 1111.
        assertEquals(1111, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // Returning RESULT_OK from premium is what makes splash go on to main.
        shadowOf(splash).receiveResult(premium.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnSplashCancelsTheTimer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed before the timer fires.
        splash.onBackPressed();
        idle(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        // Four seconds is past the three-second delay, so a null intent shows the pending start
        // was cancelled, not merely late.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void onboardingContinuesThroughSlidesThenStoresAndOpensMain() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager2 pager = onboarding.findViewById(R.id.pager);
        // Three slides: the first two continue clicks move from page 0 to page 2.
        assertEquals(3, pager.getAdapter().getItemCount());
        onboarding.findViewById(R.id.button_continue).performClick();
        onboarding.findViewById(R.id.button_continue).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The read defaults to true, so true here means the flag is still unset or true while a
        // slide remains.
        assertTrue(prefs().getBoolean(AdKey.IS_FIRST_TIME, true));
        // Continue on the last slide stores the flag and starts main.
        onboarding.findViewById(R.id.button_continue).performClick();
        assertFalse(prefs().getBoolean(AdKey.IS_FIRST_TIME, true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingSkipStoresAndOpensMain() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // Skip from the first slide stores the same flag as finishing the slides.
        onboarding.findViewById(R.id.button_skip).performClick();
        assertFalse(prefs().getBoolean(AdKey.IS_FIRST_TIME, true));
        assertTrue(onboarding.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainButtonsOpenTheirScreens() {
        // With both media permissions held, the merge button is expected to open the picker
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.merge_text).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals("com.torrolin.videomerge.video_picker.SelectVideoActivity", picker.getComponent().getClassName());
        // "comingActivity" tells the picker which screen opened it.
        assertEquals("Main", picker.getStringExtra("comingActivity"));

        main.findViewById(R.id.save_icon).performClick();
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedVideos.class.getName(), saved.getComponent().getClassName());
        // "way" is "mainActivity" here and "notification" from the progress panel below, the two
        // ways SavedVideos is reached in these tests.
        assertEquals("mainActivity", saved.getStringExtra("way"));

        main.findViewById(R.id.privacy_button).performClick();
        assertEquals(main.getString(R.string.privacy_policy_url),
                shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.premium_button).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(main).getNextStartedActivityForResult();
        // Premium opened from main uses request code 9761, distinct from the splash's 1111.
        assertEquals(9761, premium.requestCode);
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
    }

    @Test
    public void mainBackShowsExitDialogAndNoDismissesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on main asks first rather than finishing.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_no).performClick();
        // Answering no closes the dialog and leaves main running.
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void premiumShowsPlansAndCloseFinishesWithResult() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // The yearly button's label begins with the yearly string, and the weekly button's label
        // holds the price_monthly string.
        assertTrue(text(premium, R.id.yearly_plan_gradient_button).startsWith(premium.getString(R.string.yearly)));
        assertTrue(text(premium, R.id.weekly_plan_gradient_button).contains(premium.getString(R.string.price_monthly)));
        premium.findViewById(R.id.close_button).performClick();
        assertTrue(premium.isFinishing());
        // With the default licence, close finishes at once with RESULT_OK, unlike the licensed
        // case further down.
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
    }

    @Test
    public void appStartCopiesRemoteConfigDefaultsIntoAdsPreferences() throws InterruptedException {
        // Polls up to 50 times at 100 ms, about 5 s at most, while OFFER_TIME still reads 0, then
        // expects the copied values.
        for (int i = 0; i < 50 && prefs().getInt(AdKey.OFFER_TIME, 0) == 0; i++) Thread.sleep(100);
        assertEquals(48, prefs().getInt(AdKey.OFFER_TIME, 0));
        assertEquals(1, prefs().getInt(AdKey.MAIN_ACTIVITY_TOP_BANNER, 0));
    }

    @Test
    public void paidUserGoesFromSplashStraightToMain() {
        prefs().putBoolean(AdKey.IS_FIRST_TIME, false);
        ((MainApplication) RuntimeEnvironment.getApplication()).licenseManager = new PaidLicence();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(Duration.ofSeconds(3));
        // A paid user skips premium, so the next plain started activity is main.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainProgressPanelFollowsEncodeBroadcastsAndPlayOpensSavedVideos() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), VideoEncodeService.class);
        // Reports the encode service as running, so main opens with the progress panel shown
        // instead of the idle one.
        shadowOf(am).setServices(Collections.singletonList(running));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.progressLayout).isShown());

        main.sendBroadcast(progress(40, "00:00:12"));
        // A zero-length idle still runs tasks already due, which delivers the broadcast to main's
        // receiver.
        idle(Duration.ZERO);
        // Below 100 percent, the time extra is shown as the progress text.
        assertEquals("00:00:12", text(main, R.id.progressText));
        main.sendBroadcast(progress(100, main.getString(R.string.video_encoded)));
        idle(Duration.ZERO);
        // At 100 percent, the cancel button becomes a play button.
        assertEquals(main.getString(R.string.play), text(main, R.id.cancel_button));
        main.findViewById(R.id.cancel_button).performClick();
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedVideos.class.getName(), saved.getComponent().getClassName());
        assertEquals("notification", saved.getStringExtra("way"));

        // An errorMessage extra marks the broadcast as a failure.
        Intent failed = progress(0, "Failed").putExtra("errorMessage", "Conversion failed");
        main.sendBroadcast(failed);
        idle(Duration.ZERO);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The error dialog offers to send mail, and main falls back to its idle panel.
        assertTrue(dialog.findViewById(R.id.send_mail).isShown());
        assertTrue(main.findViewById(R.id.idleLayout).isShown());
    }

    private static Intent progress(int percent, String time) {
        // The action and package must match what main listens for; setPackage keeps the broadcast
        // inside the app.
        return new Intent("myBroadcastMergeVideo").setPackage("com.torrolin.videomerge")
                .putExtra("progress", percent).putExtra("time", time);
    }

    @Test
    public void premiumStartBuysTheSelectedPlanAndAPurchaseClosesWithResult() {
        RecordingLicence licence = new RecordingLicence();
        ((MainApplication) RuntimeEnvironment.getApplication()).licenseManager = licence;
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.start_button).performClick();
        // With no plan chosen, start buys the package_sku product; paid is still false, so premium
        // stays open.
        assertEquals(premium.getString(R.string.package_sku), licence.bought);
        premium.findViewById(R.id.weekly_plan_gradient_button).performClick();
        // Set before the second purchase so the listener reports success and isPurchased agrees.
        licence.paid = true;
        premium.findViewById(R.id.start_button).performClick();
        // The weekly plan's sku is the weekly string.
        assertEquals(premium.getString(R.string.weekly), licence.bought);
        // A paid purchase finishes premium with RESULT_OK.
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
    }

    @Test
    public void licensedUnpaidUserSeesTheOfferWidgetWhoseCardsFlip() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // LicensedLicence reports the approved_sku entry, so main sees a licensed but unpaid user.
        app.licenseManager = new LicensedLicence();
        // OFFER_TIME is awaited as above and the install time recorded, both before main is built.
        for (int i = 0; i < 50 && prefs().getInt(AdKey.OFFER_TIME, 0) == 0; i++) Thread.sleep(100);
        InstallTimeUtil.recordInstallTime(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.offer_widget).isShown());
        // Robolectric runs a view animation through at once: the first flip has swapped the cards.
        assertFalse(main.primaryVisible);
        assertTrue(main.findViewById(R.id.offer_front).isShown());
        // By 3100 ms the next flip has run and the primary card is back.
        idle(Duration.ofMillis(3100));
        assertTrue(main.primaryVisible);

        main.findViewById(R.id.offer_widget).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // isClickUpgrade marks premium as opened from the offer widget.
        assertTrue(premium.getBooleanExtra("isClickUpgrade", false));
    }

    @Test
    public void offerCountdownTicksStopOnceMainIsDestroyed() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.licenseManager = new LicensedLicence();
        for (int i = 0; i < 50 && prefs().getInt(AdKey.OFFER_TIME, 0) == 0; i++) Thread.sleep(100);
        InstallTimeUtil.recordInstallTime(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs the lifecycle through a second pause and on to destroy before the countdown is
        // checked.
        controller.pause().resume().pause().stop().destroy();
        // The texts are set after destroy; a tick within the next 2 s would overwrite hoursText.
        main.binding.hoursText.setText("-");
        main.binding.offerCountdown.setText("01:02:03");
        idle(Duration.ofSeconds(2));
        assertEquals("-", main.binding.hoursText.getText().toString());
    }

    @Test
    public void premiumCloseOffersTheDiscountToLicensedUsersThenFinishesWithResult() {
        ((MainApplication) RuntimeEnvironment.getApplication()).licenseManager = new LicensedLicence();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.close_button).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The discount dialog shows price_package_sku as the original price.
        assertEquals(premium.getString(R.string.price_package_sku), ((TextView) offer.findViewById(R.id.originalPrice)).getText().toString());
        // For a licensed user, close first offers the discount and does not finish.
        assertFalse(premium.isFinishing());
        offer.findViewById(R.id.btnClose).performClick();
        assertFalse(offer.isShowing());
        // Closing the offer finishes premium with RESULT_OK.
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
    }

    /** Test-only licence holding the approved licence entry, unpaid. */
    private static class LicensedLicence extends LicenseManager {
        /**
         * Ignores sku and secret and returns a product holding only approved_sku mapped to "yes".
         */
        @Override
        public ProductInfo findProduct(String sku, String secret) {
            return new ProductInfo(Collections.singletonMap(
                    RuntimeEnvironment.getApplication().getString(R.string.approved_sku), "yes"));
        }
    }

    /** Test-only licence that counts as paid: the stand-in itself never is. */
    private static class PaidLicence extends LicenseManager {
        @Override
        public boolean isPurchased(String sku) {
            // Every sku counts as bought.
            return true;
        }
    }

    /** Test-only licence that records the purchase and ends it paid once told so. */
    private static class RecordingLicence extends LicenseManager {
        /**
         * Sku passed to the last purchase call; null before any purchase.
         */
        String bought;
        /**
         * Outcome the next purchase reports; false until the test sets it.
         */
        boolean paid;

        @Override
        public boolean isPurchased(String sku) {
            // Only the sku last bought counts, and only once paid is set.
            return paid && sku.equals(bought);
        }

        @Override
        public void purchase(Activity activity, String sku, PurchaseListener listener) {
            // The listener is called at once on the caller's thread, so the screen reacts before
            // performClick returns.
            bought = sku;
            listener.onPurchaseFinished(sku, paid);
        }
    }
}
