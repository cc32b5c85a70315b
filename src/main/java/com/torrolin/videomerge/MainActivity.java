/*
 * Home screen of the video merge app: it starts a merge by opening the video picker once media
 * access is granted, opens the saved-videos list once all video permissions are granted, and shows
 * the progress of a running VideoEncodeService. In onResume it registers progressReceiver, but
 * only if that service is running; the receiver then updates the bar, deletes partial output on
 * failure and keeps success and failure counts in SharedPreferences. The screen also manages the
 * banner and native ads, the premium state and a premium offer widget. That widget ticks a
 * countdown on countdownHandler every second and flips two card frames through flipCard, with
 * animationRunning, primaryVisible and the stored Runnables as shared state. onPause, onDestroy
 * and every premium path call resetFlipState so no flip or tick outlives the visible screen.
 */
package com.torrolin.videomerge;

import analytics.EventLogger;

import app.ads.AdKey;
import app.ads.CountdownFormatter;
import app.ads.CountdownManager;

import banner.BannerAdController;

import util.DensityUtil;
import util.PermissionHelper;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.databinding.DataBindingUtil;

import app.ui.binding.StylingBaseBinding;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.torrolin.videomerge.feedback.SmartFeedbackManager;
import com.torrolin.videomerge.service.VideoEncodeService;
import com.torrolin.videomerge.video_picker.SelectVideoActivity;

import java.io.File;
import java.util.Map;

import logging.ErrorLogger;

import animation.Rotate3dAnimation;

public class MainActivity extends AppCompatActivity {
    /**
     * Id of the encoding notification; cancel only removes a notification posted under this same
     * id, and it is cancelled on user cancel, on failure and from both error dialog buttons.
     */
    private int notificationId = 112;

    /**
     * idleLayout and progressLayout are always toggled as a pair: idle shown with progress gone
     * when no encode runs, and the reverse while VideoEncodeService is running.
     */
    private LinearLayout idleLayout, cardLayout;
    /**
     * Both are registered in onCreate with RequestMultiplePermissions; their results go to
     * onPickPermissionResult and onSavePermissionResult, which re-check the real permission state
     * instead of the result map.
     */
    ActivityResultLauncher pickVideoLauncher, saveVideoLauncher;

    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private ImageView mergeIcon, saveIcon, logoImage;
    private TextView mergeText, saveText, actionText, progressText, premiumText, titleText, versionText;
    private RelativeLayout premiumButton, privacyButton;
    /**
     * prefs reads and prefsEditor writes the same "MY_PREFS_NAME" file, where the SuccessFiles and
     * FailedFiles counters live.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    Typeface typeface;
    Animation fadeAnimation;

    StylingBaseBinding binding;

    /**
     * Taken from the "pathVideo" extra of every progress broadcast; it stays null until the first
     * broadcast arrives, so cancel and failure skip the delete in that case.
     */
    String outputPath = null;
    MainApplication app = null;

    private BannerAdController bannerAd = null;

    /**
     * Passed to PermissionHelper so it knows whether a request was made before; it is set to true
     * only after each call, so the first call sees false.
     */
    private boolean permissionRequested = false;
    /**
     * Guards unregisterReceiver so the receiver is unregistered once per registration; it is set
     * only in onResume when the encode service is running.
     */
    private boolean receiverRegistered = false;
    /**
     * Set once onApplyInsets has run; checkInsetsListener and the "insets_zero" log read it to
     * report only the first missing or zero-inset case.
     */
    private boolean insetsApplied = false;

    /**
     * Flip state: primaryVisible picks which frame rotates out, and animationRunning blocks a
     * second flip while one is in progress; resetFlipState sets them back to true and false.
     */
    boolean primaryVisible = true;
    boolean animationRunning = false;

    /**
     * Runs the per-second countdown tick on the main thread; onPause removes every callback on it,
     * which ends the tick chain that setupPremiumWidget started.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields because removeCallbacks matches the exact Runnable object; a method reference
     * written again at the removal site would be a different object and remove nothing.
     */
    private final Runnable scheduleFlipTask = this::scheduleFlip, startFlipTask = this::startFlipAnimation,
            scheduledFlipTask = this::startScheduledFlip;
    /**
     * Holds the listener of the current flip so resetFlipState can call cancel on it; it is
     * replaced on each flipCard call.
     */
    private FlipAnimationListener flipListener = null;

    /**
     * Partial access counts as enough: the picker opens if full visual access or
     * READ_MEDIA_VISUAL_USER_SELECTED is granted; otherwise the helper either shows its rationale
     * path or launches the request directly.
     */
    View.OnClickListener mergeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MainActivity.this, "MAIN_MERGE_VIDEO_CLICK", null);
            if (!PermissionHelper.hasVisualAccess(MainActivity.this, PermissionHelper.PermissionType.VIDEO) && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) != PackageManager.PERMISSION_GRANTED) {
                if (PermissionHelper.shouldShowVisualRationale(MainActivity.this, PermissionHelper.PermissionType.VIDEO)) {
                    PermissionHelper.requestVisualAccess(MainActivity.this, getString(R.string
                            .app_name), permissionRequested, PermissionHelper.PermissionType.VIDEO, pickVideoLauncher);
                    // Updated after the call so the helper saw the value from before this request.
                    permissionRequested = true;
                } else {
                    PermissionHelper.launchVisualAccess(pickVideoLauncher, PermissionHelper.PermissionType.VIDEO);
                }
            } else {
                openVideoPicker();
            }
        }
    };

    /**
     * Opening saved videos needs every video permission, a stricter check than the merge path; a
     * denial loops back through onSavePermissionResult.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MainActivity.this, "MAIN_SAVE_VIDEO_CLICK", null);
            if (PermissionHelper.hasAllPermissions(MainActivity.this, PermissionHelper.PermissionType.VIDEO)) {
                openSavedVideos();
            } else if (PermissionHelper.shouldShowAllRationale(MainActivity.this, PermissionHelper.PermissionType.VIDEO)) {
                PermissionHelper.requestAllPermissions(MainActivity.this, getString(R.string.app_name),
                        permissionRequested, PermissionHelper.PermissionType.VIDEO, saveVideoLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.launchAllPermissions(saveVideoLauncher, PermissionHelper.PermissionType.VIDEO);
            }
        }
    };

    View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MainActivity.this, "MAIN_PRIVACY_POLICY_CLICK", null);
            // When the ad consent flow needs a privacy options form, that form replaces the policy
            // page; otherwise the policy URL opens in a viewer activity.
            if (app != null && app.adManager.isPrivacyOptionsRequired()) {
                app.adManager.showPrivacyOptionsForm(MainActivity.this);
            } else {
                String url = getResources().getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        }
    };

    /**
     * Cancel restores the idle layout, stops the encode service, stops listening for progress,
     * clears the notification and deletes the partial output named by the last broadcast.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            idleLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            Intent stopIntent = new Intent(MainActivity.this, VideoEncodeService.class);
            stopService(stopIntent);
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch records it instead of crashing the click.
            try {
                if (receiverRegistered) {
                    getApplicationContext().unregisterReceiver(progressReceiver);
                    receiverRegistered = false;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                new ErrorLogger().recordException(e, "Exception");
            }
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            if (outputPath != null) {
                deleteVideoFile(Uri.parse(outputPath));
            }
        }
    };

    /**
     * Request code 9761 is the one onActivityResult checks to refresh the premium state and drop
     * the banner when the user returns.
     */
    View.OnClickListener premiumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MainActivity.this, "MAIN_PREMIUM_CLICK", null);
            resetFlipState();
            Intent i = new Intent(MainActivity.this, PremiumActivity.class);
            // Result is handled in onActivityResult
            startActivityForResult(i, 9761);
        }
    };

    /**
     * Deletes the file at the URI's path and broadcasts a media scan of it so the media index
     * drops the entry; for example "/storage/emulated/0/Movies/x.mp4" parses to the same path.
     * Returns false when no file exists there.
     */
    private boolean deleteVideoFile(Uri uri) {
        File file = new File(uri.getPath());
        if (file.exists()) {
            boolean deleted = file.delete();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return deleted;
        } else {
            return false;
        }
    }

    /**
     * Each broadcast carries progress (0 to 100), a time text and the output path; the time text
     * "Failed" marks a failure, and any other text is shown as the status line.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                int progress = bundle.getInt("progress");
                String time = bundle.getString("time");
                outputPath = bundle.getString("pathVideo");
                progressBar.setProgress(progress);

                // time must be present in every broadcast with extras, since equals is called on
                // it directly.
                if (time.equals("Failed")) {
                    String errorMessage = bundle.getString("errorMessage");
                    if (outputPath != null) {
                        deleteVideoFile(Uri.parse(outputPath));
                    }
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);

                    // The no-space failure shows a short dialog without a mail button and does not
                    // touch the failure counter.
                    if (errorMessage.contains("No space left on device")) {
                        actionText.setText(getResources().getString(R.string.cancel));
                        idleLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.error_no_space);
                        showErrorDialog(message, "", false);
                    } else {
                        // Any other failure bumps FailedFiles and saves it with commit, which
                        // writes synchronously, before the counts are copied into the diagnostic
                        // message.
                        int failedCount = prefs.getInt("FailedFiles", 0);
                        int successCount = prefs.getInt("SuccessFiles", 0);
                        failedCount = failedCount + 1;
                        prefsEditor.putInt("FailedFiles", failedCount);
                        prefsEditor.commit();
                        actionText.setText(getResources().getString(R.string.cancel));
                        idleLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.GONE);
                        String message;

                        // The diagnostic reports on the public Movies folder joined with
                        // folder_name, including whether it exists and is readable and writable.
                        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getResources().getString(R.string.folder_name));
                        message = " Output Dir: " + storageDir.getAbsolutePath() + "\n";
                        if (storageDir.exists()) {
                            message = message + "\n Output Directory Exists: " + storageDir.exists() + "\n Output Directory is Readable: " +
                                    storageDir.canRead() + "\n Output Directory is Writable: " + storageDir.canWrite();
                        } else {
                            message = message + "\n Output Directory not Exists: " + storageDir.getAbsolutePath();
                        }
                        // With 3 failures and 10 successes the message ends with the two counter
                        // lines reading 3 and 10, a blank line, then the service's raw error text,
                        // which also goes into the mail body.
                        message = message + "\n" + getResources().getString(R.string.failed_files) + " " + failedCount + "\n" + getResources().getString(R.string.succeess_files) + " " + successCount + "\n\n" + errorMessage;
                        new ErrorLogger().recordException(new RuntimeException(), message);

                        String subject = getResources().getString(R.string.app_failed_files) + " " + getResources().getString(R.string
                                .please_fix) + " " + getResources().getString(R.string.app_failed_files_info);
                        showErrorDialog(subject, message, true);
                    }
                } else {
                    progressText.setText(time);
                    // Completion needs both the localized completed text and progress 100;
                    // SuccessFiles is then incremented and the action button turns into Play,
                    // opening SavedVideos; onResume puts the cancel listener back when an encode
                    // is running again.
                    if (time.equals(getResources().getString(R.string.completed)) && progress == 100) {
                        actionText.setText(getResources().getString(R.string.play));
                        progressText.setText(getResources().getString(R.string.completed));
                        int successCount = prefs.getInt("SuccessFiles", 0);
                        successCount = successCount + 1;
                        prefsEditor.putInt("SuccessFiles", successCount);
                        prefsEditor.commit();
                        actionText.setText(getResources().getString(R.string.play));
                        progressText.setText(getResources().getString(R.string.completed));
                        actionText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(MainActivity.this, SavedVideos.class);
                                i.putExtra("way", "notification");
                                startActivity(i);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Runs from onResume only when interstitials are allowed; the check is repeated here so a
     * direct call still hides the widget and stops flips when they are not allowed.
     */
    private void setupPremiumWidget() {
        // Track the display of the widget.
        EventLogger.logEvent(this, "MAIN_PREMIUM_WIDGET_SHOW", null);

        if (!app.canShowInterstitial()) {
            binding.innerPanel.setVisibility(View.GONE);
            resetFlipState();
            return;
        }

        // Countdown binding + expiry behavior
        CountdownFormatter.bindCountdownWithVisibility(
                this,
                binding.offerCountdown,                 // TextView for countdown
                binding.rightFrame,              // Widget container
                app.canShowInterstitial(),
                this::hidePremiumWidgetSafely
        );

        // Update the time components every second
        countdownHandler.post(new Runnable() {
            // Reads the text the countdown formatter put in offerCountdown: "Expired" hides the
            // widget and stops the chain, a days value shows the overlay, and "05:12:09" splits
            // into 05, 12 and 09 for the three boxes. Any other shape leaves the views as they
            // are.
            @Override
            public void run() {
                String text = binding.offerCountdown.getText().toString().trim();
                if (text.equals("Expired")) {
                    resetFlipState();
                    binding.innerPanel.setVisibility(View.GONE);
                    return;
                }

                if (text.contains(getString(R.string.days))) {
                    binding.footerRow.setVisibility(View.GONE);
                    binding.overlayFrame.setVisibility(View.VISIBLE);
                } else {
                    String[] parts = text.split(":");
                    if (parts.length == 3) {
                        String h = parts[0];
                        String m = parts[1];
                        String s = parts[2];

                        binding.offerLabel.setVisibility(View.GONE);
                        binding.offerCountdown.setVisibility(View.GONE);
                        binding.hoursText.setText(h);
                        binding.minutesText.setText(m);
                        binding.secondsText.setText(s);
                        binding.footerRow.setVisibility(View.VISIBLE);
                        binding.overlayFrame.setVisibility(View.GONE);
                    }
                }
                // Reposts itself every 1000 ms; each onResume starts a new chain, and onPause
                // clears the old one first, so only one chain runs.
                countdownHandler.postDelayed(this, 1000);
            }
        });
        // Start flip animation for premium card
        resetPremiumCard();
        // Opens PremiumActivity with isClickUpgrade and no result request, so unlike the premium
        // button this path does not go through onActivityResult.
        binding.innerPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFlipState();
                EventLogger.logEvent(MainActivity.this, "MAIN_PREMIUM_WIDGET_CLICK", null);
                Intent i = new Intent(getApplicationContext(), PremiumActivity.class);
                i.putExtra("isClickUpgrade", true);
                startActivity(i);
            }
        });
    }

    private void hidePremiumWidget() {
        binding.innerPanel.setVisibility(View.GONE);
        resetFlipState();
    }

    /**
     * Used as the countdown expiry callback; runOnUiThread makes it safe to call from any thread
     * because it changes views.
     */
    private void hidePremiumWidgetSafely() {
        runOnUiThread(this::hidePremiumWidget);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the text and
     * icon of each action share one listener so either one starts the same flow.
     */
    private void init() {
        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        idleLayout = findViewById(R.id.idleLayout);
        cardLayout = findViewById(R.id.card);
        logoImage = findViewById(R.id.logo);
        titleText = findViewById(R.id.title_text);
        versionText = findViewById(R.id.text_version);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressBar);
        actionText = findViewById(R.id.cancel_button);
        mergeText = findViewById(R.id.merge_text);
        mergeIcon = findViewById(R.id.merge_icon);
        saveIcon = findViewById(R.id.save_icon);
        saveText = findViewById(R.id.save_text);
        progressText = findViewById(R.id.progressText);
        premiumText = findViewById(R.id.premium_text);
        fadeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_zoom_in);

        privacyButton = findViewById(R.id.privacy_button);
        premiumButton = findViewById(R.id.premium_button);

        versionText.setText(String.format("V %s", "3.1"));

        mergeText.setOnClickListener(mergeClickListener);
        mergeIcon.setOnClickListener(mergeClickListener);
        saveText.setOnClickListener(saveClickListener);
        saveIcon.setOnClickListener(saveClickListener);
        privacyButton.setOnClickListener(privacyClickListener);
        actionText.setOnClickListener(cancelClickListener);
        premiumButton.setOnClickListener(premiumClickListener);
    }

    public void showExitDialog() {
        EventLogger.logEvent(MainActivity.this, "MAIN_EXIT_ALERT_SHOW", null);

        final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_Transparent);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(true);

        try {
            if (app != null) {
                // The native ad slot comes from the stored preference for
                // AdKey.MAIN_ACTIVITY_NATIVE (0 when unset); any failure while loading hides the
                // container so the dialog still shows.
                int key = app.preferences.getInt(AdKey.MAIN_ACTIVITY_NATIVE, 0);
                ViewGroup adContainer = dialog.findViewById(R.id.ad_container);
                app.adManager.loadNativeAd(adContainer, key, true);
            } else {
                dialog.findViewById(R.id.ad_container).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog.findViewById(R.id.ad_container).setVisibility(View.GONE);
            new ErrorLogger().recordException(e, "Exception");
        }

        TextView titleTv = dialog.findViewById(R.id.exit_title_text);
        TextView cancelTv = dialog.findViewById(R.id.cancel_text_view);
        titleTv.setTypeface(typeface);
        cancelTv.setTypeface(typeface);

        // The exit_no button only dismisses, while the button held as cancel ends the process with
        // System.exit(0).
        Button ok = dialog.findViewById(R.id.exit_no);
        Button cancel = dialog.findViewById(R.id.cancel);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(MainActivity.this, "MAIN_EXIT_NO_CLICK", null);
                dialog.dismiss();
            }
        });

        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(MainActivity.this, "MAIN_EXIT_YES_CLICK", null);
                System.exit(0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Scans the running services for a class name equal to the given class; VideoEncodeService
     * running is what onResume uses to decide between the progress and idle screens.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After PremiumActivity returns, a now-premium user gets the ad manager switched to
        // premium, the banner released and the premium label set; otherwise nothing changes.
        if (requestCode == 9761) {
            if (app != null && app.isPremiumUser()) {
                app.adManager.setPremium(app.isPremiumUser());
                if (bannerAd != null) {
                    bannerAd.release();
                    bannerAd = null;
                }
                premiumText.setText(getResources().getString(R.string.premium));
            }
        }
    }

    @Override
    public void onBackPressed() {
        EventLogger.logEvent(MainActivity.this, "MAIN_BACK_CLICK", null);
        showExitDialog();
    }

    /**
     * Pads the root with the system bar insets only when both top and bottom are positive,
     * replacing the fixed padding from onCreate; all-zero insets log once, and a mix of zero and
     * nonzero leaves the padding alone. The insets are returned unconsumed.
     */
    private WindowInsetsCompat onApplyInsets(final View view, WindowInsetsCompat insets) {
        Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (sys.top == 0 && sys.bottom == 0) {
            if (!insetsApplied) new ErrorLogger().recordEvent(this, "insets_zero");
        } else if (sys.top > 0 && sys.bottom > 0) {
            view.setPadding(sys.left, sys.top, sys.right, sys.bottom);
            new ErrorLogger().recordEvent(this, "insets_not_zero");
        }
        insetsApplied = true;
        return insets;
    }

    /**
     * Posted 1000 ms after requesting insets; if the listener has not run by then an event is
     * recorded.
     */
    private void checkInsetsListener() {
        if (!insetsApplied) {
            new ErrorLogger().recordEvent(this, "insets_listener_not_called");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and bar styling are applied before setContentView, because
        // requestWindowFeature must come before the content is set.
        super.onCreate(savedInstanceState);
        animationRunning = false;
        primaryVisible = true;
        Window window = getWindow();
        window.setNavigationBarColor(
                ContextCompat.getColor(this, R.color.app_secondary_color)
        );

        // On API 35 and up the layout draws edge to edge with light bars; older versions use a
        // fullscreen window without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Enable edge-to-edge
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.app_secondary_color));
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsController.setAppearanceLightStatusBars(true); // Dark text
            windowInsetsController.setAppearanceLightNavigationBars(true); // Dark icons
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        EventLogger.logScreenView(MainActivity.this, "MAIN_SCREEN");

        // The data binding inflates activity_main and owns the frames used by the premium widget
        // and flip methods.
        binding = DataBindingUtil.setContentView(MainActivity.this, R.layout.activity_main);

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        CountdownManager.getInstance().start(this);
        
        init();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View rootView = findViewById(R.id.root);

            // The 24 dp top and 16 dp bottom padding stays in place unless onApplyInsets receives
            // positive top and bottom insets.
            rootView.setPadding(0, DensityUtil.dpToPx(this, 24), 0, DensityUtil.dpToPx(this, 16));
            // Apply insets
            ViewCompat.setOnApplyWindowInsetsListener(rootView, this::onApplyInsets);
            ViewCompat.requestApplyInsets(rootView);

            // Log if never called
            rootView.postDelayed(this::checkInsetsListener, 1000);
        }

        prefsEditor = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // The ad manager is initialized only for non-premium users; when privacy options are
        // required, the privacy label shows the menu_exit string.
        if (app != null && !app.isPremiumUser()) {
            app.adManager.initialize(this);
            if (app.adManager.isPrivacyOptionsRequired()) {
                TextView privacyLabel = findViewById(R.id.label_privacy);
                privacyLabel.setText(R.string.menu_exit);
            }
        }
        // Both launchers are registered in onCreate because registerForActivityResult must be
        // called before the activity is started.
        saveVideoLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onSavePermissionResult(result));
        pickVideoLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPickPermissionResult(result));

        // The banner loads for any user here; onResume releases it again for premium users.
        if (app != null) {
            int key = app.preferences.getInt(AdKey.MAIN_ACTIVITY_TOP_BANNER, 0);
            bannerAd = app.adManager.loadBannerAd(findViewById(R.id.banner_container), key, true);
        }

        // Runs FFmpeg build and filter queries synchronously on the main thread; the filter names
        // are matched with surrounding spaces so only a whole name in the listing counts.
        FFmpegKit.execute("-buildconf");
        FFmpegSession session = FFmpegKit.execute("-buildconf");
        Log.i("session", session.getLogs().toString());

        FFmpegSession filtersSession = FFmpegKit.execute("-filters");
        String filters = filtersSession.getAllLogsAsString();

        boolean hasZscale = filters.contains(" zscale ");
        boolean hasTonemap = filters.contains(" tonemap ");
        boolean hasColorspace = filters.contains(" colorspace ");
        Log.i("HAS_ZSCALE", String.valueOf(hasZscale));
        Log.i("HAS_TONEMAP", String.valueOf(hasTonemap));
        Log.i("HAS_COLORSPACE", String.valueOf(hasColorspace));
        // The async run repeats the filter query and logs its output from the session callback.
        FFmpegKit.executeAsync("-filters", filterSession -> logFfmpegOutput(filterSession));
    }

    /**
     * Ignores the result map and re-checks the granted state, so partial media access also opens
     * the picker; a denial asks again with permissionRequested already true.
     */
    private void onPickPermissionResult(Map<String, Boolean> result) {
        if (PermissionHelper.hasVisualAccess(MainActivity.this, PermissionHelper.PermissionType.VIDEO) || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
            openVideoPicker();
        } else {
            PermissionHelper.requestVisualAccess(MainActivity.this, getString(R.string
                    .app_name), permissionRequested, PermissionHelper.PermissionType.VIDEO, pickVideoLauncher);
            permissionRequested = true;
        }
    }

    private static void logFfmpegOutput(FFmpegSession session) {
        Log.d("FILTERS", session.getOutput());
    }

    /**
     * Same pattern as the pick path, but all video permissions must be granted before saved videos
     * open.
     */
    private void onSavePermissionResult(Map<String, Boolean> results) {
        if (PermissionHelper.hasAllPermissions(MainActivity.this, PermissionHelper.PermissionType.VIDEO)) {
            openSavedVideos();
        } else {
            PermissionHelper.requestAllPermissions(MainActivity.this, getString(R.string.app_name),
                    permissionRequested, PermissionHelper.PermissionType.VIDEO, saveVideoLauncher);
            permissionRequested = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetFlipState();
        try {
            if (receiverRegistered) {
                getApplicationContext().unregisterReceiver(progressReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            new ErrorLogger().recordException(e, "Exception");
        }
        if (bannerAd != null) bannerAd.destroy();
    }

    /**
     * Pausing stops any flip, the countdown ticks and the banner; onResume restarts the widget,
     * its ticks and flip.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resetFlipState();
        // A null token removes every pending callback and message on the handler, including the
        // countdown tick.
        countdownHandler.removeCallbacksAndMessages(null);
        if (bannerAd != null) bannerAd.pause();
    }

    /**
     * Flips around the centre of rightFrame; the size is only known after layout, which is why
     * this and startScheduledFlip run from posted Runnables.
     */
    private void startFlipAnimation() {
        flipCardIfIdle(binding.rightFrame.getWidth() / 2f, binding.rightFrame.getHeight() / 2f);
    }

    private void startScheduledFlip() {
        flipCardIfIdle(binding.rightFrame.getWidth() / 2f, binding.rightFrame.getHeight() / 2f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && app.isPremiumUser()) {
            premiumText.setText(getResources().getString(R.string.premium));
        }

        if (app != null && app.isPremiumUser()) {
            if (bannerAd != null) {
                bannerAd.release();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null) bannerAd.resume();
        }

        if (isServiceRunning(VideoEncodeService.class)) {
            // The receiver is registered as not exported on the application context, so only
            // broadcasts from this app's own package reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getApplicationContext().registerReceiver(progressReceiver, new IntentFilter(
                        "myBroadcastMergeVideo"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(getApplicationContext(), progressReceiver, new IntentFilter(
                        "myBroadcastMergeVideo"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
            receiverRegistered = true;
            actionText.setText(getResources().getString(R.string.cancel));
            idleLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            actionText.setOnClickListener(cancelClickListener);
        } else {
            actionText.setText(getResources().getString(R.string.cancel));
            idleLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            idleLayout.invalidate();
            idleLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Grows from zero to full size about the centre of the idle layout over 500
                    // ms; it is posted so the width and height are measured, and one instance
                    // drives several views.
                    ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, idleLayout.getWidth() / 2f, idleLayout.getHeight() / 2f);
                    anim.setDuration(500);
                    anim.setStartOffset(0);
                    anim.setInterpolator(getApplicationContext(), android.R.interpolator.accelerate_decelerate);
                    idleLayout.startAnimation(anim);
                    cardLayout.startAnimation(anim);
                    logoImage.startAnimation(fadeAnimation);
                    titleText.startAnimation(anim);
                    premiumButton.startAnimation(fadeAnimation);
                    privacyButton.startAnimation(fadeAnimation);
                }
            });
        }
        // app is read here without a null check, so onResume expects onCreate to have obtained
        // MainApplication.
        if (app.canShowInterstitial()) {
            binding.innerPanel.setVisibility(View.VISIBLE);
            setupPremiumWidget();
        } else {
            binding.innerPanel.setVisibility(View.GONE);
            resetFlipState();
        }
        SmartFeedbackManager.showFeedbackIfEligible(this);
    }

    private void openSavedVideos() {
        Intent mainIntent = new Intent(MainActivity.this, SavedVideos.class);
        mainIntent.putExtra("way", "mainActivity");
        startActivity(mainIntent);
    }

    private void openVideoPicker() {
        Intent mainIntent = new Intent(MainActivity.this, SelectVideoActivity.class);
        mainIntent.putExtra("comingActivity", "Main");
        startActivity(mainIntent);
    }

    /**
     * Rotates the visible frame from 0 to 90 degrees about the given centre over 1500 ms;
     * fillAfter keeps it edge-on at the end. The front is rightFrame while primaryVisible is true,
     * otherwise leftFrame, and the listener receives both frames.
     */
    final void flipCard(float centerX, float centerY) {
        if (!animationRunning) animationRunning = true;

        final View front;
        if (primaryVisible) {
            front = binding.rightFrame;
        } else {
            front = binding.leftFrame;
        }

        final FrameLayout back = primaryVisible ? binding.leftFrame : binding.rightFrame;

        final Rotate3dAnimation rot = new Rotate3dAnimation(0, 90, centerX, centerY);
        rot.setDuration(1500);
        rot.setInterpolator(new AccelerateDecelerateInterpolator());
        rot.setFillAfter(true);
        rot.setAnimationListener(flipListener = new FlipAnimationListener(this, front, back, centerX, centerY));
        front.startAnimation(rot);
    }

    /**
     * Two posts run in order: scheduleFlip sees no flip and queues scheduledFlipTask, then
     * startFlipTask starts the flip and sets animationRunning, so the queued task finds a flip
     * running and skips it. Exactly one flip starts.
     */
    private void resetPremiumCard() {
        resetFlipState();
        // Show the right card first (no animation), then flip to the other card.
        binding.rightFrame.setVisibility(View.VISIBLE);
        binding.leftFrame.setVisibility(View.GONE);

        binding.rightFrame.post(scheduleFlipTask);
        binding.rightFrame.post(startFlipTask);
    }

    /**
     * message fills the dialog body, and error is only used in the mail text, which is sent only
     * when sendMail shows the mail button.
     */
    private void showErrorDialog(String message, String error, boolean sendMail) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_error_dialog);

        TextView headertitletext = dialog.findViewById(R.id.title_text_view);

        headertitletext.setTypeface(typeface);
        TextView contenttitletext = dialog.findViewById(R.id.title_text_small);
        contenttitletext.setTypeface(typeface);
        contenttitletext.setText(message);
        Button ok = dialog.findViewById(R.id.ok);
        ok.setTypeface(typeface);
        ok.setText(getResources().getString(R.string.ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
        });

        Button sendMail2Dev = dialog.findViewById(R.id.send_mail);
        if (sendMail) {
            sendMail2Dev.setTypeface(typeface);
            sendMail2Dev.setText(getResources().getString(R.string.send_mail));

            sendMail2Dev.setVisibility(View.VISIBLE);
            sendMail2Dev.setOnClickListener(view -> {
                dialog.dismiss();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
                // ACTION_SENDTO with a mailto URI targets mail apps only; when none is installed
                // the ActivityNotFoundException is recorded instead of crashing the click.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.app_mail)});
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V3.1 23");
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.mail_text_start) + "\n\n" + error + "\n\n" +
                        getResources().getString(R.string.mail_text_end) + "\n" + DensityUtil.getDeviceInfo(MainActivity.this));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    new ErrorLogger().recordException(ex, "Exception");
                }
            });
        } else {
            sendMail2Dev.setVisibility(View.GONE);
        }

        dialog.show();
    }

    // Schedule a flip unless one is already running
    private void scheduleFlip() {
        if (!animationRunning) {
            binding.rightFrame.post(scheduledFlipTask);
        }
    }

    /**
     * Every flip entry point goes through here, so flipCard never starts a second rotation while
     * animationRunning is true.
     */
    private void flipCardIfIdle(float centerX, float centerY) {
        if (!animationRunning) {           // skip if already flipping
            flipCard(centerX, centerY);
        }
    }

    /**
     * Clears the flag first, then drops animations, the three pending flip Runnables (all posted
     * on rightFrame), and the listener, before forcing left visible and right hidden with
     * primaryVisible true.
     */
    private void resetFlipState() {
        // Stop any running flip
        animationRunning = false;

        // Clear animations and pending callbacks
        if (binding.rightFrame != null) binding.rightFrame.clearAnimation();
        if (binding.leftFrame != null) binding.leftFrame.clearAnimation();
        if (binding.rightFrame != null) {
            binding.rightFrame.removeCallbacks(scheduleFlipTask);
            binding.rightFrame.removeCallbacks(startFlipTask);
            binding.rightFrame.removeCallbacks(scheduledFlipTask);
        }
        if (flipListener != null) flipListener.cancel();

        // Snap visibility to {left visible, right hidden}
        if (binding.rightFrame != null && binding.leftFrame != null) {
            binding.rightFrame.setVisibility(View.GONE);
            binding.leftFrame.setVisibility(View.VISIBLE);
        }
        primaryVisible = true;
    }

}
