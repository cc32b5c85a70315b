/*
 * Shows a version label for three seconds and then routes the user. A first launch goes to
 * onboarding, premium users or a null app go to MainActivity, and everyone else goes to the
 * premium screen, whose result then leads to MainActivity. onCreate binds the layout and reads the
 * application and ad preferences before starting the timer. A back press and onDestroy cancel the
 * timer, so the routing does not run after the screen is left.
 */
package com.torrolin.videomerge;

import analytics.EventLogger;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import helper.WindowHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.ui.binding.ItemBaseBinding;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    private AdsPreferences settings;
    private CountDownTimer timer;
    private ItemBaseBinding binding;
    private MainApplication app;

    private void setupSplashTimer() {
        String versionString = String.format("V%s", "3.1");
        binding.labelText.setText(versionString);
        // May be used to control first launch behavior.
        var isFirstTime = settings.getBoolean(AdKey.IS_FIRST_TIME, true);

        // A three-second countdown with one-second ticks, in which only onFinish acts.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Nothing to do.
            }

            @Override
            public void onFinish() {
                if (isFirstTime) {
                    var onboardingIntent = new Intent(SplashActivity.this,
                            OnboardingActivity.class);
                    startActivity(onboardingIntent);
                    finish();
                } else {
                    // Premium users, and the case where no app is set, skip the premium screen.
                    if (app == null || app.isPremiumUser()) {
                        openMainActivity();
                    } else {
                        Intent premiumIntent = new Intent(SplashActivity.this,
                                PremiumActivity.class);
                        // Request code 1111 is matched in onActivityResult.
                        startActivityForResult(premiumIntent, 1111);
                    }
                }
            }
        };
        timer.start();
        // Cancels the pending timer before finishing, so onFinish cannot open another screen.
        getOnBackPressedDispatcher().addCallback(SplashActivity.this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        if (timer != null) {
                            timer.cancel();
                        }
                        SplashActivity.this.finish();
                    }
                });
    }

    private void openMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the premium screen continues to MainActivity. Only RESULT_OK together
        // with premium status also tells the ad manager.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                if (app != null && app.isPremiumUser()) {
                    app.adManager.setPremium(true);
                }
            }
            openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logScreenView(this, "SPLASH_SCREEN");
        WindowHelper.applyWindowStyle(getWindow());
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);
        // The app, settings and binding must all be set before setupSplashTimer reads them.
        app = (MainApplication) getApplication();
        settings = new AdsPreferences(this);
        setupSplashTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the window style each time the screen returns to the foreground.
        WindowHelper.applyWindowStyle(getWindow());
    }
}
