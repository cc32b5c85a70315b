/*
 * Plays a merged or opened video on loop with a mute toggle, offers share, home, back and
 * more-apps actions, and collects a three-level rating with optional written feedback. onCreate
 * styles the window, resolves the application, opens the shared preferences and calls setupViews.
 * setupViews picks the video URI from the intent, wires the click listeners and uses the stored
 * feedBack flag to choose between the rating panel and the ad container. Share clicks go through
 * the app's ad manager when it is available, with this activity passed as the ShareListener, and
 * the premium screen's OK result also leads to shareVideo. The lifecycle methods pause and resume
 * playback and the banner, and release the player on destroy.
 */
package com.torrolin.videomerge;

import analytics.EventLogger;

import listeners.ShareListener;

import banner.BannerAdController;
import ads.BannerStyle;

import util.DensityUtil;
import utils.ShareHelper;
import utils.ShareMedia;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.ads.AdKey;

import com.torrolin.videomerge.feedback.FeedbackSubmitter;
import com.torrolin.videomerge.feedback.ReviewPrompter;

import logging.ErrorLogger;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, ShareListener {
    private VideoView videoView;
    private Button volumeButton;
    private MediaController mediaController;
    private Uri videoUri = null;
    /**
     * Saved in onPause and read in onResume and onPrepared to decide whether playback restarts.
     * setupViews sets it to true so that the first prepare starts the video.
     */
    private boolean wasPlaying = false;
    /**
     * Carried across re-prepares so that onPrepared can reapply the volume and the button icon.
     */
    private boolean muted = false;
    /**
     * Index 0 is bad or sad, 1 is good or ok and 2 is excellent or happy, and ratingOptions and
     * ratingLabels follow the same order as filled in setupViews.
     */
    View[] ratingIcons = new View[3];
    RelativeLayout[] ratingOptions = new RelativeLayout[3];
    TextView[] ratingLabels = new TextView[3];
    /**
     * Package-visible so that the feedback callbacks can write the feedBack flag through it.
     */
    SharedPreferences.Editor prefsEditor;
    String whichActivity;
    /**
     * Used together with the tag "video" to cancel a notification when the screen is opened from
     * the merge process.
     */
    int notificationId = 112;
    LinearLayout ratingLayout, feedbackFormLayout;
    private ActivityResultLauncher<Intent> resultLauncher;
    SharedPreferences prefs;
    ErrorLogger logger;
    /**
     * Handed over in onPrepared and null until the video is prepared, so the mute listeners check
     * it before use.
     */
    MediaPlayer mediaPlayer;
    private Typeface typeface;
    private MainApplication app = null;
    private BannerAdController adBanner = null;
    /**
     * Holds the draft typed in either feedback box, so switching between the good and bad forms
     * keeps the text.
     */
    private String feedbackText = "";

    /**
     * Returns true only when an active network exists and reports itself connected. It gates every
     * feedback submission and the review request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * Trims the input and sends it with the source tag "fromShare". The rating panel is hidden
     * right after the submit call rather than in the callback; the callback stores the feedBack
     * flag on success. Empty text or a missing network only shows a toast and leaves the panel as
     * it is.
     */
    private void submitGoodFeedback(EditText edtTxt, View view) {
        if (isNetworkAvailable()) {
            String feedbackTxt = edtTxt.getText().toString().trim();
            if (!feedbackTxt.isEmpty()) {
                FeedbackSubmitter.submit(this,
                        feedbackTxt,
                        "fromShare",
                        new GoodFeedbackCallback(this));
                ratingLayout.setVisibility(View.GONE);
                findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.empty_feedback, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same flow as submitGoodFeedback but uses BadFeedbackCallback. For example, input
     * "  slow " is sent as "slow", while "   " trims to empty and only shows the empty-feedback
     * toast.
     */
    private void submitBadFeedback(EditText edtTxt, View view) {
        if (isNetworkAvailable()) {
            String feedbackTxt = edtTxt.getText().toString().trim();
            if (!feedbackTxt.isEmpty()) {
                FeedbackSubmitter.submit(this,
                        feedbackTxt,
                        "fromShare",
                        new BadFeedbackCallback(this));
                ratingLayout.setVisibility(View.GONE);
                findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, R.string.empty_feedback, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the feedBack flag right after asking for the review, not in a callback, so the rating
     * panel stays hidden on later visits. Without a network nothing is stored.
     */
    private void rateExcellent(View view) {
        if (isNetworkAvailable()) {
            ReviewPrompter.requestReview(this);
            prefsEditor.putBoolean("feedBack", true);
            prefsEditor.commit();
            ratingLayout.setVisibility(View.GONE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pads the view by the system-bar insets only when both the top and bottom insets are
     * positive, and returns the insets unchanged. For example, top 63 with bottom 0 keeps the
     * fixed 24dp top and 16dp bottom padding set in onCreate.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Insets systemBarsInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        int topInset = systemBarsInsets.top;
        int bottomInset = systemBarsInsets.bottom;
        if ((topInset > 0) && (bottomInset > 0)) {
            view.setPadding(systemBarsInsets.left, topInset,
                    systemBarsInsets.right, bottomInset);
        }
        return windowInsetsCompat;
    }

    /**
     * Shares only when the premium screen returns RESULT_OK, and any other result does nothing.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            shareVideo();
        }
    }

    /**
     * Builds a non-cancelable dialog with the negative button hidden. Its only button dismisses
     * the dialog and also finishes the activity, so the user leaves the screen.
     */
    private void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialogue);
        dialog.setCancelable(false);
        TextView txtTitle = dialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(typeface);
        TextView txtMessage = dialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setText(message);
        txtMessage.setTypeface(typeface);
        Button btnPositiveButton = dialog.findViewById(R.id.btn_positive_dia);
        Button btnNegativeButton = dialog.findViewById(R.id.btn_negative_dia);
        btnNegativeButton.setVisibility(View.GONE);
        btnPositiveButton.setTypeface(typeface);
        btnPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    public void setupViews() {
        // Loaded first because showErrorDialog, which may be called a few lines below, applies
        // this typeface.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        videoView = findViewById(R.id.videoviewShare);
        volumeButton = findViewById(R.id.vol_icon);

        // From the merge process the URI arrives as a string extra, and an empty or missing string
        // leaves videoUri null. Otherwise the intent's data URI is used.
        whichActivity = getIntent().getStringExtra("WhichActivity");
        if (whichActivity != null && whichActivity.equals("mergeProcess")) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("video", notificationId);
            String url = getIntent().getStringExtra("uri");
            if (url != null && !url.isEmpty()) {
                videoUri = Uri.parse(url);
            }
        } else {
            videoUri = getIntent().getData();
        }
        // Makes onPrepared start playback on the first prepare.
        wasPlaying = true;
        // A null URI shows the blocking error dialog, but setup still continues, so the rest of
        // the screen is wired before the user dismisses it.
        if (videoUri != null) {
            videoView.setVideoURI(videoUri);
        } else {
            showErrorDialog(ContextCompat.getString(this, R.string.error_occurred));
        }

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Runs on each prepare. It keeps the player for volume control, loops and rewinds to the
        // start, then plays only if the screen is on and playback was active; with the screen off
        // it stays paused, and otherwise the controller is shown.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(true);
                videoView.seekTo(0);
                final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    if (!powerManager.isScreenOn()) {
                        if (videoView != null) {
                            videoView.pause();
                        }
                    } else if (wasPlaying) {
                        videoView.start();
                    } else {
                        mediaController.show();
                    }
                }
                // The volume and button listener are set only while the video is playing, so the
                // toggle matches muted after each prepare that starts playback.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (muted) {
                        mediaPlayer.setVolume(0f, 0f);
                        volumeButton.setBackgroundResource(R.drawable.vol_mute);
                        volumeButton.setOnClickListener(unmuteClickListener);
                    } else {
                        mediaPlayer.setVolume(1f, 1f);
                        volumeButton.setBackgroundResource(R.drawable.volume_icon);
                        volumeButton.setOnClickListener(muteClickListener);
                    }
                }
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.more_app).setOnClickListener(this);
        RelativeLayout ratingGood = findViewById(R.id.show_good);
        RelativeLayout ratingBad = findViewById(R.id.show_bad);
        RelativeLayout ratingExcellent = findViewById(R.id.show_excellent);
        RelativeLayout ratingGoodRate = findViewById(R.id.show_good_rate);
        RelativeLayout ratingBadRate = findViewById(R.id.show_bad_rate);
        RelativeLayout ratingExcellentRate = findViewById(R.id.show_excellent_rate);
        ratingGood.setOnClickListener(this);
        ratingBad.setOnClickListener(this);
        ratingExcellent.setOnClickListener(this);
        ratingGoodRate.setOnClickListener(this);
        ratingBadRate.setOnClickListener(this);
        ratingExcellentRate.setOnClickListener(this);
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        ratingIcons[0] = findViewById(R.id.showSelectSad);
        ratingIcons[1] = findViewById(R.id.showSelectOk);
        ratingIcons[2] = findViewById(R.id.showSelectHappy);

        ratingLabels[0] = findViewById(R.id.showBadRating);
        ratingLabels[1] = findViewById(R.id.showGoodRating);
        ratingLabels[2] = findViewById(R.id.showExcellentRatingRate);

        ratingOptions[0] = findViewById(R.id.show_bad_layout);
        ratingOptions[1] = findViewById(R.id.show_good_layout);
        ratingOptions[2] = findViewById(R.id.show_excellent_layout);
        ratingOptions[0].setOnClickListener(this);
        ratingOptions[1].setOnClickListener(this);
        ratingOptions[2].setOnClickListener(this);

        ratingLayout = findViewById(R.id.layout_rating);
        feedbackFormLayout = findViewById(R.id.feedBackFormLayout);
        // When the feedBack flag is stored, the rating panel is hidden and the ad container shown;
        // otherwise it is the reverse.
        if (prefs.getBoolean("feedBack", false)) {
            ratingLayout.setVisibility(View.GONE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
        } else {
            ratingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.GONE);
        }
        // The native ad is requested only when the application is a MainApplication. It is styled
        // with colors from theme resources and fonts given by asset file names.
        if (app != null) {
            BannerStyle.Builder builder = new BannerStyle.Builder();
            builder.backgroundColor = getResources().getColor(R.color.primary_theme);
            builder.boldFontName = "ROBOTO-MEDIUM_0.TTF";
            builder.accentColor = getResources().getColor(R.color.accent_theme);
            builder.fontName = "ROBOTO-REGULAR_0.TTF";
            builder.textColor = getResources().getColor(R.color.white_theme);
            builder.secondaryTextColor = getResources().getColor(R.color.white_theme);
            app.adManager.showNative(this,
                    findViewById(R.id.adviewShareFrag), builder);
        }

        // The bottom banner is created only once feedback has been given. Its position comes from
        // the app preferences, defaulting to 0, and the returned controller is kept for pause,
        // resume, remove and destroy.
        if (prefs.getBoolean("feedBack", false)) {
            ratingLayout.setVisibility(View.GONE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
            if (app != null) {
                int position = app.preferences.getInt(AdKey.SHARE_ACTIVITY_BOTTOM_BANNER, 0);
                adBanner = app.adManager.showBanner(findViewById(R.id.layout_banner_ad_Featured), position, false);
            }
        } else {
            ratingLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.GONE);
        }
        // Clears show_feedback in the same preferences file, and apply writes it asynchronously.
        SharedPreferences prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_feedback", false);
        editor.apply();
    }

    /**
     * Shows only the option panel whose view id equals id and hides the other two. An id matching
     * none of them hides all three.
     */
    public void showOptionPanel(int id) {
        for (int i = 0; i < ratingOptions.length; i++) {
            if (ratingOptions[i].getId() == id) {
                ratingOptions[i].setVisibility(View.VISIBLE);
            } else {
                ratingOptions[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colors the label with the matching id in the selected color and resets the other labels to
     * white.
     */
    public void highlightRatingLabel(int id) {
        for (int i = 0; i < ratingLabels.length; i++) {
            if (ratingLabels[i].getId() == id) {
                ratingLabels[i].setTextColor(ContextCompat.getColor(this, R.color.rating_selected_text));
            } else {
                ratingLabels[i].setTextColor(ContextCompat.getColor(this, R.color.white_theme));
            }
        }
    }

    /**
     * The mute and unmute listeners swap each other onto the volume button, so a single button
     * toggles. Taps while the player is paused or not yet prepared change nothing.
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(0f, 0f);
                volumeButton.setBackgroundResource(R.drawable.vol_mute);
                volumeButton.setOnClickListener(unmuteClickListener);
                muted = true;
            }
        }
    };

    View.OnClickListener unmuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.setVolume(1f, 1f);
                volumeButton.setBackgroundResource(R.drawable.volume_icon);
                volumeButton.setOnClickListener(muteClickListener);
                muted = false;
            }
        }
    };

    /**
     * Goes through resultLauncher, so the result reaches onPremiumResult. resultLauncher is
     * assigned at the end of onCreate, so this must not be called before then.
     */
    @Override
    public void openPremium() {
        Intent premiumActivity = new Intent(this, PremiumActivity.class);
        resultLauncher.launch(premiumActivity);
    }

    @Override
    public void shareVideo() {
        if (videoUri != null) {
            String msg = getResources().getString(R.string.txt_use_app) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.text_download_app) + "\n\n";
            boolean isPremium = (app != null && app.isPremiumUser());
            ShareHelper.share(this, videoUri,
                    getResources().getString(R.string.app_name),
                    msg, isPremium, ShareMedia.Kind.VIDEO,
                    logger);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the rating panel and shows the native ad, styled the same way as in setupViews.
        if (requestCode == 2299) {
            ratingLayout.setVisibility(View.GONE);
            findViewById(R.id.adviewShareFrag).setVisibility(View.VISIBLE);
            if (app != null) {
                BannerStyle.Builder builder = new BannerStyle.Builder();
                builder.backgroundColor = getResources().getColor(R.color.primary_theme);
                builder.boldFontName = "ROBOTO-MEDIUM_0.TTF";
                builder.accentColor = getResources().getColor(R.color.accent_theme);
                builder.fontName = "ROBOTO-REGULAR_0.TTF";
                builder.textColor = getResources().getColor(R.color.white_theme);
                builder.secondaryTextColor = getResources().getColor(R.color.white_theme);
                app.adManager.showNative(this,
                        findViewById(R.id.adviewShareFrag), builder);

            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window setup must come before setContentView, because requestWindowFeature cannot be
        // called once content has been added.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_theme));

        // From Android 15 the content draws edge to edge with light bar appearance, while older
        // versions use a fullscreen window without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_theme));
            WindowInsetsControllerCompat insetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        EventLogger.logScreenView(this, "SHARE_SCREEN");

        setContentView(R.layout.activity_share);

        // Sets a default of 24dp top and 16dp bottom padding, which applyWindowInsets replaces
        // only when both system-bar insets are positive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View root = findViewById(R.id.share_frame);
            root.setPadding(0, DensityUtil.dpToPx(this, 24f), 0,
                    DensityUtil.dpToPx(this, 16f));
            ViewCompat.setOnApplyWindowInsetsListener(root,
                    (view, windowInsetsCompat) ->
                            applyWindowInsets(view, windowInsetsCompat));
            ViewCompat.requestApplyInsets(root);
        }

        // app stays null for any other Application class, and every ad and premium path checks for
        // this.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        // The preferences and the editor must be ready before setupViews reads the feedBack flag.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        setupViews();
        // Created after setupViews, so the logger is still null while setupViews runs. It is used
        // later by shareVideo and onDestroy.
        logger = new ErrorLogger();
        // Registered during onCreate, as the activity result API requires registration before the
        // activity is started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onPremiumResult);

    }

    /**
     * Destroys the banner and releases the player. Errors during release are logged and printed
     * rather than thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
            adBanner.destroy();
        }
        try {
            if (videoView != null) {
                videoView = null;
            }
            if (mediaController != null) {
                mediaController = null;
            }

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception | Error ex) {
            if (logger != null) {
                logger.recordException(ex, "Exception");
            }
            ex.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Dispatches by view id. Each of the three rating choices hides the general form, marks its
     * own icon and label as selected, shows its option panel and reveals its feedback layout.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_home) {
            EventLogger.logEvent(ShareActivity.this, "SHARE_HOME_CLICK", null);
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity instead of
            // stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (id == R.id.tv_back) {
            EventLogger.logEvent(ShareActivity.this, "SHARE_BACK_CLICK", null);
            finish();
        } else if (id == R.id.share) {
            EventLogger.logEvent(ShareActivity.this, "SHARE_SHARE_CLICK", null);
            // When the app is available, the share goes through the interstitial slot read from
            // the ad preferences, defaulting to 0. Otherwise the video is shared directly.
            if (app != null) {
                int slot = app.preferences.getInt(AdKey.SHARE_ACTIVITY_INTERSTITIAL, 0);
                app.adManager.showInterstitial(this, slot, this);
            } else {
                shareVideo();
            }
        } else if (id == R.id.more_app) {
            EventLogger.logEvent(ShareActivity.this, "SHARE_MORE_CLICK", null);
            // Opens the store developer page named by the more_app_name resource.
            String url = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.more_app_name);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } else if (id == R.id.show_excellent_rate || id == R.id.show_excellent) {
            feedbackFormLayout.setVisibility(View.GONE);
            ratingIcons[0].setBackgroundResource(R.drawable.rating__sad);
            ratingIcons[1].setBackgroundResource(R.drawable.rating_ok);
            ratingIcons[2].setBackgroundResource(R.drawable.rating_hapy_select);
            highlightRatingLabel(R.id.showExcellentRatingRate);
            showOptionPanel(R.id.show_excellent_layout);

            EventLogger.logEvent(ShareActivity.this, "SHARE_ACTIVITY_FEEDBACK_EXCELLENT", null);
            findViewById(R.id.feedbackLayoutExcellent).setVisibility(View.VISIBLE);
            Button btnSubmitFeedbackExcellent = findViewById(R.id.btn_submit_feedBack_excellent);
            // The submit listener is replaced on each selection, so the button has only one
            // handler.
            btnSubmitFeedbackExcellent.setOnClickListener(v1 -> rateExcellent(v1));

        } else if (id == R.id.show_bad_rate || id == R.id.show_bad) {
            feedbackFormLayout.setVisibility(View.GONE);
            ratingIcons[0].setBackgroundResource(R.drawable.rating_sad_select);
            ratingIcons[1].setBackgroundResource(R.drawable.rating_ok);
            ratingIcons[2].setBackgroundResource(R.drawable.rating_hapy);
            highlightRatingLabel(R.id.showBadRating);
            showOptionPanel(R.id.show_bad_layout);

            EventLogger.logEvent(ShareActivity.this, "SHARE_ACTIVITY_FEEDBACK_BAD", null);
            findViewById(R.id.feedBackLayoutBad).setVisibility(View.VISIBLE);

            EditText badFeedbackTxtInput = findViewById(R.id.plain_txt_input_bad_Activity);
            // Prefills the shared draft, so text typed in the good form appears here too.
            badFeedbackTxtInput.setText(feedbackText);
            badFeedbackTxtInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    feedbackText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            Button btnSubmitFeedbackBad = findViewById(R.id.btn_submit_feedBack_bad);
            // The text is read from the field when the button is clicked, not when the listener is
            // set.
            btnSubmitFeedbackBad.setOnClickListener(view -> submitBadFeedback(badFeedbackTxtInput, view));
        } else if (id == R.id.show_good_rate || id == R.id.show_good) {
            feedbackFormLayout.setVisibility(View.GONE);
            ratingIcons[0].setBackgroundResource(R.drawable.rating__sad);
            ratingIcons[1].setBackgroundResource(R.drawable.rating_ok_select);
            ratingIcons[2].setBackgroundResource(R.drawable.rating_hapy);
            highlightRatingLabel(R.id.showGoodRating);
            showOptionPanel(R.id.show_good_layout);

            EventLogger.logEvent(ShareActivity.this, "SHARE_ACTIVITY_FEEDBACK_GOOD", null);
            findViewById(R.id.feedbackLayoutGood).setVisibility(View.VISIBLE);
            EditText goodFeedbackTxtInput = findViewById(R.id.plain_txt_input_good_Activity);
            // Prefills the shared draft, so text typed in the bad form appears here too.
            goodFeedbackTxtInput.setText(feedbackText);
            goodFeedbackTxtInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    feedbackText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            Button btnSubmitFeedbackGood = findViewById(R.id.btn_submit_feedBack_good);
            // The click passes this field to submitGoodFeedback, which reads and trims its current
            // text.
            btnSubmitFeedbackGood.setOnClickListener(view -> submitGoodFeedback(goodFeedbackTxtInput, view));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Records whether the video was playing before pausing it, so onResume restarts only
            // what was running.
            wasPlaying = videoView.isPlaying();
            videoView.pause();
        }
        if (adBanner != null) {
            adBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who has become premium, for example through the premium screen, loses the banner
        // here, while other users get it resumed.
        if (app != null && app.isPremiumUser()) {
            if (adBanner != null) {
                adBanner.remove();
                adBanner = null;
            }
        } else if (adBanner != null) {
            adBanner.resume();
        }
        // Restarts playback only if it was active at the last pause.
        if (wasPlaying) {
            if (videoView != null) {
                videoView.start();
            }
        }
    }
}
