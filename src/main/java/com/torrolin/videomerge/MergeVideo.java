/*
 * Runs a screen that combines two or more picked videos into one output file and lets the user add
 * extra audio tracks before encoding. Each clip's tracks and metadata are read into a shared list
 * of AudioInfo entries. That list feeds the duration total, the clip timeline, the audio list
 * adapter and the live canvas preview. Style, play-mode and canvas-ratio choices all pass through
 * applyModeUi and applyCanvasRatio, which recompute times and rebuild the preview. In
 * picture-in-picture style the overlay geometry dragged in the preview is kept in fields and
 * copied into the encode request. startMerge packs everything into a VideoProperty, starts
 * VideoEncodeService and listens to its progress broadcasts, which lead to the share screen or a
 * report dialog.
 */
package com.torrolin.videomerge;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import app.ads.NetworkUtil;
import app.overlay.OverlayItem;
import app.overlay.WatermarkCallback;
import app.overlay.WatermarkContainerView;
import app.overlay.WatermarkController;
import app.overlay.WatermarkOverlay;
import app.ui.TextListAdapter;

import analytics.EventLogger;

import callbacks.PremiumStateListener;
import callbacks.TutorialTargetProvider;

import common.AudioSelectionResult;
import util.DensityUtil;

import guide.TutorialActionType;
import guide.TutorialStep;

import util.PermissionHelper;

import merge.MergeUtil;
import merge.StartTimeListener;

import model.TimelineItem;

import parcel.ParcelableUris;

import popup.OptionAdapter;

import timeline.ItemSize;
import timeline.TimelineBuilder;
import timeline.TimelineView;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.audioeditor.AudioInfo;
import com.fennotro.audioeditor.AudioListAdapter;
import com.fennotro.audioeditor.ItemViewHolder;
import com.fennotro.audioeditor.audioSelection.SelectAudio;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.fennotro.libffmpeg.FFprobe;
import com.torrolin.videomerge.service.PlayMode;
import com.torrolin.videomerge.service.VideoEncodeService;
import com.torrolin.videomerge.service.VideoInfo;
import com.torrolin.videomerge.service.VideoProperty;
import com.torrolin.videomerge.video_picker.SelectVideoActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tutorial.AdFlowListener;
import tutorial.TutorialBuilder;
import tutorial.TutorialListener;

import logging.ErrorLogger;

public class MergeVideo extends AppCompatActivity implements AdFlowListener, PremiumStateListener, TutorialTargetProvider {
    TextView styleLabel;
    TextView playModeLabel;
    TextView canvasLabel;
    private LinearLayout audioPanel;
    private LinearLayout audioTab;
    TextView audioTabLabel;
    private LinearLayout videoPanel;
    private ImageView addVideoButton;
    private RelativeLayout rootLayout;
    private RelativeLayout addAudioButton;
    private LinearLayout videoTab;
    TextView videoTabLabel;
    private RelativeLayout playModeButton;
    private RelativeLayout styleButton;
    private RelativeLayout canvasButton;
    private RelativeLayout timelineContainer;
    private TimelineView timeline;
    /**
     * Current merge style, compared against the MergeUtil.STYLE_* constants. applyModeUi picks its
     * label with styleNames[style - 1], so the value must stay between 1 and the four entries of
     * styleNames.
     */
    private int style = 1;
    /**
     * Raw list of AudioInfo entries, holding video clips and added audio tracks alike; every read
     * casts. Most methods walk it and filter on isVideo(). The timeline links to it through
     * AudioInfo ids, not positions.
     */
    private ArrayList infoList;
    /**
     * Start offset of the audio stream, in ms, from the most recent ffprobe query. New clip
     * entries are seeded with it before their own probe answers. Each query resets it to 0 before
     * running.
     */
    long audioStartOffsetMs = 0L;
    View dialogView;
    /**
     * Index in infoList of the clip being replaced, or -1 for none. replaceListener sets it before
     * opening the picker, and onActivityResult reads it when requestChangeVideo returns. It is
     * saved and restored across recreation.
     */
    private int pendingIndex = -1;
    private AudioListAdapter adapter;
    private TextView totalDurationText;
    /**
     * Output length in ms as last computed. addVideoInfo also uses it as a running end time while
     * appending clips, and audio end times are capped by it.
     */
    private long totalDuration;
    private RecyclerView recyclerView;
    private Typeface typeface;
    ErrorLogger crashReporter;
    private ImageView backButton;
    private ImageView tutorialButton;
    /**
     * Null until applyStyle, a state restore or the play-mode menu sets it. computeTotalDuration
     * dereferences it only while walking video entries, so it must be set before any video entry
     * is counted.
     */
    private PlayMode playMode;
    private final int notificationId = 112;
    /**
     * Highest id given to an AudioInfo entry and its timeline item. loadVideoInfos leaves it at
     * the last uri index, and every later add pre-increments it. Example: three initial clips get
     * ids 0, 1 and 2, leaving 2 here, so the next picked clip or audio track gets id 3.
     */
    private int lastInfoId = 0;
    private TextView progressText;
    private ProgressBar progressBar;
    private Dialog progressDialog;
    private LinearLayout saveButton;
    private FFmpeg ffmpeg;
    /**
     * Output file path reported by each progress broadcast. It is used to open ShareActivity on
     * success and to delete the partial file on failure or cancel.
     */
    private String pendingOutputPath = null;
    private ImageView resetPipButton;
    /**
     * Index into canvasRatios. Index 0 is the source-aspect entry, which applyCanvasRatio maps to
     * a canvasSize of {-1, -1}.
     */
    private int ratioPos = 0;
    /**
     * Chosen aspect pair parsed from canvasRatios, such as {9, 16}, or {-1, -1} for source aspect.
     * The initial {0, 0} lasts only until applyCanvasRatio first runs.
     */
    private int[] canvasSize = new int[2];
    private OptionAdapter popupAdapter;
    private ListView popupList;
    private RelativeLayout canvasContainer;
    /**
     * Preview controller for the current clips. computeOverlayLayout detaches the previous one and
     * replaces it on every rebuild.
     */
    private WatermarkOverlay watermark;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    View popupContainerView = null;
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these, plus 0x300
     * for the audio picker and 1111 for the premium screen.
     */
    private final int requestPickVideo = 1180;
    private final int requestChangeVideo = 1178;
    private final int requestTrimAudio = 1077;
    private final int requestCropTutorial = 1078;
    /**
     * Loaded from the "showTutorialVideo" and "showTutorialAudio" preferences. The tutorial
     * listeners clear the stored flags when a tutorial completes, so each tutorial keeps
     * auto-showing until then.
     */
    private boolean showVideoTutorial;
    private boolean showAudioTutorial;
    private TutorialBuilder videoTutorial, audioTutorial, cropTutorial;
    private TutorialListener videoTutorialListener, audioTutorialListener, cropTutorialListener;
    private String[] styleNames, playModeNames, canvasRatios;
    /**
     * Type tags handed to OptionAdapter. The shared popup's click handler reads the tag back to
     * tell which menu produced the click: style, play mode or canvas.
     */
    private final int videoStyleFlag = 1;
    private final int audioStyleFlag = 2;
    private final int bothStyleFlag = 4;
    /**
     * Selects the tab shown when the screen opens; restored from the saved "isVideo" flag.
     * videoTabClick rebuilds the popup once and sets this to true when it was false.
     */
    private boolean startOnVideoTab = true;
    /**
     * On-screen size of the preview, reported by onWatermarkShown. It scales dragged PIP positions
     * into preview pixels and gives the default overlay its aspect. Both values stay 0 until the
     * first callback.
     */
    int containerWidth = 0, containerHeight = 0;
    int rewardAdType = 1;
    /**
     * Canvas size sent with a PIP encode request. It is set to the even-trimmed canvas when a
     * default overlay is placed, and to the preview size after each drag.
     */
    int canvasWidth = 0, canvasHeight = 0;
    /**
     * PIP overlay rectangle in preview pixels, plus rotation in degrees. A width or height of -1
     * means no overlay is stored yet. computeOverlayLayout then places a centred default, and
     * startMerge sends no overlay values.
     */
    private float overlayX = -1, overlayY = -1, overlayWidth = -1, overlayHeight = -1, overlayRotation = 0f;
    /**
     * Cached default PIP overlay size, computed once from 40% of the canvas height. A value of -1
     * forces it to be computed again.
     */
    private int defaultOverlayWidth = -1, defaultOverlayHeight = -1;
    /**
     * Scratch values from the last drag: the four corners of the unrotated overlay, and the
     * bounding box of its rotated corners.
     */
    float topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY, minX, maxX, minY, maxY;
    /**
     * PIP geometry read by startMerge: the overlay centre, the unrotated size, and the
     * axis-aligned box that encloses the rotated overlay. All are written by the drag listener.
     */
    private float savedOverlayWidth = 0, savedOverlayHeight = 0, centerX = 0, centerY = 0, overlayFinalWidth = 0, overlayFinalHeight = 0, overlayFinalX = 0, overlayFinalY = 0;

    /**
     * Listens for VideoEncodeService progress on the "myBroadcastMergeVideo" action. startMerge
     * registers it; cancel and onDestroy unregister it. receiverRegistered records the state, so
     * unregistering is attempted only after a registration.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries progress from 0 to 100, a time text and the output path. A
            // time of "Failed" marks a failed encode; the completion text together with progress
            // 100 marks success; anything else just updates the dialog.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int progress = extras.getInt("progress");
                String time = extras.getString("time");
                pendingOutputPath = extras.getString("pathVideo");
                progressBar.setProgress(progress);
                if (time.equals("Failed")) {
                    String errorMessage = extras.getString("errorMessage");
                    // An out-of-space failure only shows the no-space dialog. The failure counter
                    // is not bumped, nothing is logged and the output file is left in place.
                    if (errorMessage.contains("No space left on device")) {
                        showReportDialog(getResources().getString(R.string.no_space), "", errorMessage, false);
                    } else {
                        // The failure count is incremented and stored with commit(). Both counters
                        // are later printed into the report text.
                        int fail = prefs.getInt("FailedFiles", 0);
                        int success = prefs.getInt("SuccessFiles", 0);
                        fail++;
                        prefsEditor.putInt("FailedFiles", fail);
                        prefsEditor.commit();
                        progressDialog.dismiss();
                        // The diagnostic message lists the output folder path and whether it
                        // exists, is readable and is writable. The counters, the service's error
                        // text and the current style, play mode and canvas pair follow. The
                        // message is logged and becomes the body of the report email.
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getResources().getString(R.string.folder_name));
                        String msg = " Output Dir: " + dir.getAbsolutePath() + "\n";
                        if (dir.exists()) {
                            msg += "\n Output Directory Exists: " + dir.exists() + "\n Output Directory is Readable: " + dir.canRead() + "\n Output Directory is Writable: " + dir.canWrite();
                        } else {
                            msg += "\n Output Directory not Exists: " + dir.getAbsolutePath();
                        }
                        String settings = "Style " + style + "\nPlay Mode " + playMode + "\nCanvas Style " + canvasSize[0] + ": " + canvasSize[1] + "\n";
                        msg += "\n" + getResources().getString(R.string.failed_Files) + " " + fail + "\n" + getResources().getString(R.string.success_Files) + " " + success + "\n\n" + errorMessage + settings;
                        new ErrorLogger().recordException(new RuntimeException(), msg);
                        // The partial output is deleted before the report dialog appears.
                        deleteFile(Uri.parse(pendingOutputPath));
                        String title = getResources().getString(R.string.report) + " " + getResources().getString(R.string.new1) + " " + getResources().getString(R.string.file_processing_issue);
                        showReportDialog(title, getResources().getString(R.string.report_description), msg, true);
                    }
                } else {
                    progressText.setText(time);
                    // Success needs both the exact completion string and progress 100. Any other
                    // broadcast only refreshes the text.
                    if (time.equals(getResources().getString(R.string.progress_complete)) && progress == 100) {
                        int successCount = prefs.getInt("SuccessFiles", 0);
                        successCount++;
                        prefsEditor.putInt("SuccessFiles", successCount);
                        prefsEditor.commit();
                        // A finished PIP encode uses up one free trial, whether or not the user is
                        // premium.
                        if (style == MergeUtil.STYLE_PIP) {
                            incrementPipTrial();
                        }
                        progressText.setText(getResources().getString(R.string.progress_complete));
                        progressDialog.dismiss();
                        // The output path goes to ShareActivity, tagged with "mergeProcess" as the
                        // calling flow.
                        Intent newIntent = new Intent(MergeVideo.this, ShareActivity.class);
                        newIntent.putExtra("WhichActivity", "mergeProcess");
                        newIntent.putExtra("uri", pendingOutputPath);
                        startActivity(newIntent);
                    }
                }
            }
        }
    };

    /**
     * Returns the output length in ms and writes it to totalDurationText. Outside
     * one-after-another, the first two videos overlap, so the longer one wins. One-after-another
     * style or play mode sums them instead, and videos after the second add only in
     * one-after-another style. Example: clips of 5000, 8000 and 3000 ms give 8000 side by side,
     * 13000 with one-after-another play mode, and 16000 in one-after-another style. Audio entries
     * never count.
     */
    private long computeTotalDuration(ArrayList infoList) {
        long total = 0L;
        int vc = 0;
        for (int i = 0; i < infoList.size(); i++) {
            AudioInfo audioInfo = (AudioInfo) infoList.get(i);
            if (audioInfo.isVideo()) {
                long duration = audioInfo.getDuration();
                // only the first two videos count, except in one-after-another style
                if (vc < 2) {
                    if (style != MergeUtil.STYLE_ONE_AFTER_ANOTHER && !playMode.equals(PlayMode.ONEAFTERANOTHER)) {
                        if (total < duration) {
                            total = duration;
                        }
                    } else {
                        total += duration;
                    }
                    vc++;
                } else if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                    total += duration;
                }
            }
        }
        totalDurationText.setText(MergeUtil.formatTime(total));
        return total;
    }

    /**
     * Returns a two-slot array holding the first two video entries in list order. A slot stays
     * null when fewer videos exist, so callers test result[1] before merging or previewing.
     */
    private AudioInfo[] getVideoInfos(ArrayList infoList) {
        AudioInfo[] result = new AudioInfo[2];
        int vc = 0;
        for (int i = 0; i < infoList.size(); i++) {
            AudioInfo audioInfo = (AudioInfo) infoList.get(i);
            if (audioInfo.isVideo()) {
                result[vc] = audioInfo;
                vc++;
                // Setting i to the list size ends the loop once both slots are filled. Without it,
                // a third video would be written past the end of the array.
                if (vc == 2) i = infoList.size();
            }
        }
        return result;
    }

    private HandlerThread workerThread = new HandlerThread("AudioInfoThread");
    private Handler workerHandler;
    private boolean audioPermissionAsked = false;
    private ActivityResultLauncher permissionLauncher;
    private ActivityResultLauncher notificationPermissionLauncher;
    private ActivityResultLauncher premiumLauncher;
    private AdsPreferences trialStore;
    private boolean receiverRegistered = false;
    private boolean hdrFirstSource, hdrSecondSource;
    /**
     * Opens the video picker to add clips. onActivityResult uses the result only in
     * one-after-another style, and applyModeUi shows addVideoButton only in that style.
     */
    View.OnClickListener addVideoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_CHANGE_VIDEO", null);
            Intent intent = new Intent(MergeVideo.this, SelectVideoActivity.class);
            intent.putExtra("comingActivity", "Merge");
            startActivityForResult(intent, requestPickVideo);
        }
    };
    /**
     * Replays the tutorial for whichever panel is visible. Neither tutorial is shown when both
     * panels are hidden.
     */
    View.OnClickListener tutorialClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_SHOW_TUTORIAL", null);
            if (videoPanel.getVisibility() == View.VISIBLE) {
                if (videoTutorial != null) {
                    videoTutorial.show();
                }
            } else if (audioPanel.getVisibility() == View.VISIBLE) {
                if (audioTutorial != null) {
                    audioTutorial.show();
                }
            }
        }
    };
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_BACK_CLICK", null);
            showBackDialog();
        }
    };
    /**
     * Saving needs two videos. With an app instance, the interstitial is shown and this activity
     * is passed as its AdFlowListener, so no merge starts in this method. Without an app instance,
     * startMergeFromSelection runs at once.
     */
    View.OnClickListener saveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_SAVE_VIDEO_CLICK", null);
            AudioInfo[] audioInfos = getVideoInfos(infoList);
            if (audioInfos[1] != null) {
                if (app != null) {
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SHOW_ADS", null);
                    int adId = app.preferences.getInt(AdKey.MERGE_VIDEO_INTERSTITIAL, 0);
                    app.adManager.showInterstitial(MergeVideo.this, adId, MergeVideo.this);
                } else {
                    startMergeFromSelection();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_CLOSE_ADS", null);
                }
            } else {
                Toast.makeText(MergeVideo.this, getResources().getString(R.string.select_two_files), Toast.LENGTH_SHORT).show();
                EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_SAVE_VIDEO_CLICK_ERROR", null);
            }
        }
    };
    /**
     * Stays null when the Application is not a MainApplication. saveClick and shouldShowWatermark
     * check for that; the popup and reward paths read it directly.
     */
    MainApplication app = null;

    /**
     * Trial counters live in AdsPreferences. The remaining count reads as 30 when it has never
     * been written.
     */
    private int getPipTrialCount() {
        return trialStore.getInt(AdKey.PIP_TRIAL_COUNT, 0);
    }

    private int getPipTrialRemaining() {
        return trialStore.getInt(AdKey.PIP_TRIAL_REMAINING, 30);
    }

    /**
     * Records one used PIP trial. The remaining count is recomputed as 30 minus the new count,
     * floored at 0, instead of decrementing the stored value. Example: a count of 29 becomes 30
     * with 0 remaining; a count of 35 becomes 36 and remaining stays 0.
     */
    private void incrementPipTrial() {
        int count = getPipTrialCount();
        int remaining = getPipTrialRemaining();
        count++;
        remaining = Math.max(0, 30 - count);
        // update storage
        trialStore.putInt(AdKey.PIP_TRIAL_COUNT, count);
        trialStore.putInt(AdKey.PIP_TRIAL_REMAINING, remaining);
        Log.d("PipTrial", "Trial count: " + count + ", Remaining: " + remaining);
    }

    /**
     * Wires the screen: preferences, trial counters, view lookups, click handlers, the option
     * popup, the clip list and the tutorials. Clips come from the saved state on recreation, or
     * else from the launch intent's uris read on the worker thread. initListeners must run before
     * setupPopup, because setupPopup ends in refreshTimeline, which hands those listeners to the
     * timeline builder.
     */
    private void initViews(Bundle savedInstanceState) {
        prefs = getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        trialStore = new AdsPreferences(this);
        // Seeds the trial counters before anything reads them.
        initPipTrialCounter();

        showVideoTutorial = prefs.getBoolean("showTutorialVideo", true);
        showAudioTutorial = prefs.getBoolean("showTutorialAudio", true);

        infoList = new ArrayList();
        // Loaded once from assets and applied to every dialog this activity builds.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (LinearLayout) findViewById(2131361957);
        addVideoButton = findViewById(R.id.replace_container);
        totalDurationText = (TextView) findViewById(R.id.total_duration);
        recyclerView = (RecyclerView) findViewById(R.id.audioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        rootLayout = findViewById(R.id.layout_main);
        addAudioButton = findViewById(R.id.add_audio);
        videoTab = (LinearLayout) findViewById(R.id.tab_video);
        audioTab = (LinearLayout) findViewById(R.id.tab_audio);
        videoPanel = (LinearLayout) findViewById(R.id.layout_video);
        audioPanel = (LinearLayout) findViewById(R.id.layout_audio);
        timelineContainer = (RelativeLayout) findViewById(R.id.layout_video_container);
        canvasButton = (RelativeLayout) findViewById(R.id.canvas_button);
        playModeButton = (RelativeLayout) findViewById(R.id.play_mode_button);
        styleButton = (RelativeLayout) findViewById(R.id.style_button);
        touchBlocker = findViewById(R.id.no_touch);
        tutorialButton = (ImageView) findViewById(R.id.tutorial);
        resetPipButton = (ImageView) findViewById(R.id.reset_overlay);
        canvasContainer = findViewById(R.id.structure_one_over_one);

        backButton.setOnClickListener(backClick);
        saveButton.setOnClickListener(saveClick);
        addAudioButton.setOnClickListener(addAudioClick);
        videoTab.setOnClickListener(videoTabClick);
        audioTab.setOnClickListener(audioTabClick);
        addVideoButton.setOnClickListener(addVideoClick);
        tutorialButton.setOnClickListener(tutorialClick);
        resetPipButton.setOnClickListener(resetPipClick);

        styleNames = new String[]{getResources().getString(R.string.style_side), getResources().getString(R.string.style_up), getResources().getString(R.string.one_after_one), getResources().getString(R.string.style_pip)};
        // Premium flags aligned with styleNames. Only the fourth entry, PIP, is flagged.
        final boolean[] premiumFlags = new boolean[]{false, false, false, true}; // pip true
        playModeNames = new String[]{getResources().getString(R.string.sequence), getResources().getString(R.string.one_after_one)};
        // Every entry after the first must read "W:H" with integer parts, because applyCanvasRatio
        // splits it on ':' and parses both halves. Entry 0 is the source-aspect label and is never
        // parsed.
        canvasRatios = new String[]{getResources().getString(R.string.srcAspectRatio), getResources().getString(R.string.am_9_16), getResources().getString(R.string.am_3_4), getResources().getString(R.string.am_9_18), getResources().getString(R.string.am_1_1), getResources().getString(R.string.am_4_3), getResources().getString(R.string.am_19_9), getResources().getString(R.string.am_16_9)};
        styleLabel = (TextView) findViewById(R.id.style_label);
        playModeLabel = (TextView) findViewById(R.id.play_mode_label);
        canvasLabel = (TextView) findViewById(R.id.canvas_label);
        videoTabLabel = (TextView) findViewById(R.id.video_tab_label);
        audioTabLabel = (TextView) findViewById(R.id.audio_tab_label);
        Drawable dropdown = ContextCompat.getDrawable(this, R.drawable.dropdown);
        if (dropdown != null) {
            styleLabel.setBackground(dropdown);
            canvasLabel.setBackground(dropdown);
        }
        ffmpeg = JniUtils.printLogJni(MergeVideo.this, ffmpeg, "Print this log");
        initListeners();
        Intent intent = getIntent();
        // The launch intent must carry a "bundle" extra. It is read without a check, and only a
        // missing ParcelableUris inside it leads to the error dialog below.
        Bundle args = intent.getBundleExtra("bundle");
        ParcelableUris parcelable = args.getParcelable("ParcelableUri");
        setupPopup();
        // Each option button toggles the shared popup. A second tap hides it. Otherwise a new
        // OptionAdapter tagged with the menu's flag replaces the list's adapter, and the list
        // moves just below the button, using screen coordinates taken relative to the list's
        // parent.
        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                    return;
                }
                // The style menu also gets the premium flags and the user's status, so app must be
                // non-null when this runs.
                popupAdapter = new OptionAdapter(MergeVideo.this, videoStyleFlag, styleNames, premiumFlags, app.isPremiumUser());
                popupList.setAdapter(popupAdapter);
                popupContainerView.setVisibility(View.VISIBLE);
                int[] styleLoc = new int[2];
                styleButton.getLocationOnScreen(styleLoc);
                int[] rootLoc = new int[2];
                ((View) popupList.getParent()).getLocationOnScreen(rootLoc);
                popupList.setX(styleLoc[0] - rootLoc[0]);
                popupList.setY(styleLoc[1] - rootLoc[1] + styleButton.getHeight());
            }
        });
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                    return;
                }
                popupAdapter = new OptionAdapter(MergeVideo.this, audioStyleFlag, playModeNames);

                popupList.setAdapter(popupAdapter);
                popupContainerView.setVisibility(View.VISIBLE);
                int[] styleLoc = new int[2];
                playModeButton.getLocationOnScreen(styleLoc);
                int[] rootLoc = new int[2];
                ((View) popupList.getParent()).getLocationOnScreen(rootLoc);
                popupList.setX(styleLoc[0] - rootLoc[0]);
                popupList.setY(styleLoc[1] - rootLoc[1] + playModeButton.getHeight());
            }
        });
        canvasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                    return;
                }
                popupAdapter = new OptionAdapter(MergeVideo.this, bothStyleFlag, canvasRatios);
                popupList.setAdapter(popupAdapter);
                popupContainerView.setVisibility(View.VISIBLE);
                // The canvas menu positions its list in a posted runnable. That runs after the
                // next layout pass with the new adapter; the other two menus position theirs
                // immediately.
                popupList.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] styleLoc = new int[2];
                        canvasButton.getLocationOnScreen(styleLoc);
                        int[] rootLoc = new int[2];
                        ((View) popupList.getParent()).getLocationOnScreen(rootLoc);
                        popupList.setX(styleLoc[0] - rootLoc[0]);
                        popupList.setY(styleLoc[1] - rootLoc[1] + canvasButton.getHeight());
                    }
                });
            }
        });
        if (parcelable != null) {
            ArrayList uris = parcelable.getUris();
            try {
                // On recreation, the saved list and choices are restored without reading the media
                // again, and the worker thread is never started on this path.
                if (savedInstanceState != null) {
                    infoList = savedInstanceState.getParcelableArrayList("infoList");
                    style = savedInstanceState.getInt("mode");
                    // Play mode is saved as its ordinal, or -1 when it was null. Any value other
                    // than 0 restores as ONEAFTERANOTHER.
                    int i = savedInstanceState.getInt("playMode");
                    if (i == 0) {
                        playMode = PlayMode.SEQUENCE;
                    } else {
                        playMode = PlayMode.ONEAFTERANOTHER;
                    }
                    ratioPos = savedInstanceState.getInt("ratioPos");
                    lastInfoId = savedInstanceState.getInt("infoId");
                    pendingIndex = savedInstanceState.getInt("indexUpdate");
                    startOnVideoTab = savedInstanceState.getBoolean("isVideo");

                    // Refreshes the labels, times, timeline and preview from the restored values.
                    applyModeUi(style, playMode, ratioPos);
                } else {
                    // Media is read off the UI thread. The adapter created just below starts with
                    // whatever infoList holds now, and loadMediaInfoAsync replaces it once reading
                    // finishes.
                    startWorkerThread();
                    loadMediaInfoAsync(uris);
                }
                totalDuration = computeTotalDuration(infoList);
                adapter = new AudioListAdapter(MergeVideo.this, infoList, totalDuration);
                recyclerView.setAdapter(adapter);

            } catch (Exception | Error e) {
                if (crashReporter != null) {
                    crashReporter.recordException(e, "Exception");
                }
                e.printStackTrace();
                showErrorDialog(getResources().getString(R.string.warning), getResources().getString(R.string.cannot_read_file));
            }
        } else {
            showErrorDialog(getResources().getString(R.string.warning), getResources().getString(R.string.cannot_read_file));
        }
        // initTutorials may show the video tutorial at once, and its target lookup reads
        // popupContainerView. The popup must therefore exist before this call.
        initTutorials();
        // Any touch on the popup's backdrop hides the popup and consumes the event, so the touch
        // does not reach the views beneath.
        RelativeLayout clickSpace = (RelativeLayout) popupContainerView.findViewById(R.id.parent_view);
        clickSpace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
        if (startOnVideoTab) {
            EventLogger.logEvent(this, "MERGE_VIDEO_SCREEN_TAB_VIDEO_CLICK", null);
            showVideoTab();
        } else {
            EventLogger.logEvent(this, "MERGE_VIDEO_SCREEN_TAB_AUDIO_CLICK", null);
            showAudioTab();
        }
        // Stores "show_feedback" as true in the same preferences file each time the screen is set
        // up.
        SharedPreferences p = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("show_feedback", true);
        editor.apply();
    }

    /**
     * A HandlerThread can be started only once, so the isAlive check skips the call while it runs.
     * workerHandler stays null until this method runs, so loadMediaInfoAsync must come after it.
     */
    private void startWorkerThread() {
        if (workerThread != null && !workerThread.isAlive()) {
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    /**
     * Reads the media on the worker thread, then continues on the UI thread. There it applies the
     * current style, which rebuilds times, timeline and preview, and creates a fresh adapter over
     * the filled list. Any exception or error shows the cannot-read dialog on the UI thread.
     */
    private void loadMediaInfoAsync(ArrayList uris) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadVideoInfos(uris);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyStyle(style);
                            totalDuration = computeTotalDuration(infoList);
                            adapter = new AudioListAdapter(MergeVideo.this, infoList, totalDuration);
                            recyclerView.setAdapter(adapter);
                        }
                    });
                } catch (Exception | Error e) {
                    if (crashReporter != null) {
                        crashReporter.recordException(e, "Exception");
                    }
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getResources().getString(R.string.warning), getResources().getString(R.string.cannot_read_file));
                        }
                    });
                }
            }
        });
    }

    /**
     * quitSafely stops the looper after handling messages already due, so a read that is in
     * progress finishes first.
     */
    private void stopWorkerThread() {
        if (workerThread != null && workerThread.isAlive()) {
            workerThread.quitSafely();
        }
    }

    /**
     * Pads the root by the system bar insets, but only when both the top and bottom insets are
     * positive. Otherwise the padding set in onCreate stays. The insets are returned unconsumed.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int top = systemBars.top;
        int bottom = systemBars.bottom;
        if (top > 0 && bottom > 0) {
            v.setPadding(systemBars.left, top, systemBars.right, bottom);
        }
        return insets;
    }

    /**
     * The result map is ignored and the permission is checked again. On denial, the rationale is
     * shown, and audioPermissionAsked is passed first so the helper knows whether the user was
     * already asked.
     */
    private void onAudioPermissionResult(Map perms) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.AUDIO)) {
            openAudioPicker();
        } else {
            PermissionHelper.showRationale(this, getString(R.string.app_name), audioPermissionAsked, PermissionHelper.PermissionType.AUDIO, permissionLauncher);
            audioPermissionAsked = true;
        }
    }

    /**
     * With the permission granted and the encode service running, the service is sent an intent
     * with "Notification" set to true. The user is then taken home; openHomeAndFinish does nothing
     * when the service has already stopped.
     */
    private void onNotificationPermissionResult(Map perms) {
        if (PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.NOTIFICATION) && isServiceRunning(VideoEncodeService.class)) {
            Intent serviceIntent = new Intent(this, VideoEncodeService.class);
            serviceIntent.putExtra("Notification", true);
            startService(serviceIntent);
        }
        openHomeAndFinish();
    }

    /**
     * Result of the premium screen opened through premiumLauncher. Only RESULT_OK with "isPremium"
     * set to true starts the merge; any other outcome leaves the screen as it is.
     */
    private void onPremiumResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                boolean status = data.getBooleanExtra("isPremium", false);
                if (status) {
                    startMergeFromSelection();
                }
            }
        }
    }

    /**
     * Opens the premium screen with request code 1111. onActivityResult then removes the preview
     * watermark or keeps it.
     */
    private void onGoPremiumClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_GO_PREMIUM", null);
        Intent intent = new Intent(MergeVideo.this, PremiumActivity.class);
        intent.putExtra("showRewardVideoDialog", false);
        startActivityForResult(intent, 1111);
    }

    /**
     * A rewarded ad is requested only when a network is available. Offline, a toast is shown and
     * the dialog stays open.
     */
    private void onRewardAdsClick(AlertDialog dialog, View v) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_REWARD_ADS_CLICK", null);
            dialog.dismiss();
            app.adManager.showRewardedAd(this, rewardAdType, this);
        } else {
            Toast.makeText(this, getString(R.string.internet_connection_unavailable), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ttl is the remaining trial count read when the PIP dialog opened. With trials left, PIP is
     * applied with the canvas reset to source aspect, and applyModeUi relabels the canvas from
     * ratioPos. With none left, the premium screen opens through premiumLauncher, whose premium
     * result starts the merge.
     */
    private void onFreeTrialClick(AlertDialog dialog, int ttl, View v) {
        dialog.dismiss();
        if (ttl > 0) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_STYLE_3_FREE_TRIAL", null);
            style = MergeUtil.STYLE_PIP;
            ratioPos = 0;
            applyStyle(style);
        } else {
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_PIP_STYLE_PREMIUM_CLICK", null);
            Intent intent = new Intent(MergeVideo.this, PremiumActivity.class);
            premiumLauncher.launch(intent);
        }
    }

    /**
     * Returns to MainActivity, clearing the activities above it, but only while the encode service
     * is running. Otherwise the call does nothing apart from logging.
     */
    private void openHomeAndFinish() {
        EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_NOTIFY_ME_CLICK", null);
        if (isServiceRunning(VideoEncodeService.class)) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * 0x300 is the request code that onActivityResult matches for a picked audio track.
     */
    private void openAudioPicker() {
        EventLogger.logEvent(MergeVideo.this, "SELECT_AUDIO_SCREEN", null);
        Intent intent = new Intent(MergeVideo.this, SelectAudio.class);
        startActivityForResult(intent, 0x300);
    }

    /**
     * Opens the audio picker when the permission is held. Otherwise it shows the rationale or asks
     * directly, and onAudioPermissionResult opens the picker once the permission is granted.
     */
    View.OnClickListener addAudioClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventLogger.logEvent(MergeVideo.this, "MERGE_AUDIO_ADD_NEW", null);
            if (PermissionHelper.hasPermission(MergeVideo.this, PermissionHelper.PermissionType.AUDIO)) {
                openAudioPicker();
                return;
            }

            if (PermissionHelper.shouldShowRationale(MergeVideo.this, PermissionHelper.PermissionType.AUDIO)) {
                PermissionHelper.showRationale(MergeVideo.this, getString(R.string.app_name), audioPermissionAsked, PermissionHelper.PermissionType.AUDIO, permissionLauncher);
                audioPermissionAsked = true;
            } else {
                PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.AUDIO);
            }
        }
    };

    /**
     * The audio tutorial auto-shows on every switch to the audio tab until it is completed once.
     */
    View.OnClickListener audioTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (showAudioTutorial) {
                if (audioTutorial != null) {
                    audioTutorial.show();
                }
            }
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_TAB_AUDIO_CLICK", null);
            showAudioTab();
        }
    };
    /**
     * When the screen started on the audio tab, the popup and the timeline are rebuilt once on the
     * first switch to videos.
     */
    View.OnClickListener videoTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!startOnVideoTab) {
                setupPopup();
                startOnVideoTab = true;
            }
            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_TAB_VIDEO_CLICK", null);
            showVideoTab();
        }
    };
    /**
     * Given a touch-consuming listener in one-after-another style, and released in all other
     * styles, by applyModeUi.
     */
    private View touchBlocker;
    /**
     * Acts only in PIP style. It drops the stored overlay and the cached default size, then
     * returns the canvas to source aspect, which places a fresh centred default overlay.
     */
    View.OnClickListener resetPipClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (style == MergeUtil.STYLE_PIP) {
                EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_RESET_PIP", null);
                resetOverlay();
                Log.d("MergeVideo", "Reset picture-in-picture overlay to center and set canvas to fit frame");
            }
        }
    };

    /**
     * The two tab methods mirror each other, so their colours and backgrounds must be changed
     * together.
     */
    private void showAudioTab() {
        audioPanel.setVisibility(View.VISIBLE);
        videoPanel.setVisibility(View.GONE);
        videoTabLabel.setTextColor(getResources().getColor(R.color.app_theme_8));
        audioTabLabel.setTextColor(getResources().getColor(R.color.white));
        audioTab.setBackgroundResource(R.drawable.tab_bg);
        videoTab.setBackgroundResource(R.drawable.empty_bg);
    }

    private void showVideoTab() {
        audioTabLabel.setTextColor(getResources().getColor(R.color.app_theme_8));
        videoTabLabel.setTextColor(getResources().getColor(R.color.white));
        audioTab.setBackgroundResource(R.drawable.empty_bg);
        videoTab.setBackgroundResource(R.drawable.tab_bg);
        videoPanel.setVisibility(View.VISIBLE);
        audioPanel.setVisibility(View.GONE);
    }

    /**
     * Creates the timeline callbacks. They match timeline items to infoList entries by AudioInfo
     * id, because the timeline holds only video items while infoList also holds audio tracks.
     */
    private void initListeners() {
        replaceListener = new TimelineView.ReplaceListener() {
            @Override
            public void onItemReplace(int itemId) {
                // Finds the clip's index in the list, then opens the picker. If no id matches,
                // pendingIndex keeps its previous value.
                for (int i = 0; i < infoList.size(); i++) {
                    AudioInfo h = (AudioInfo) infoList.get(i);
                    if (h.getId() == itemId) {
                        pendingIndex = i;
                        i = infoList.size();
                    }
                }
                Intent intent = new Intent(MergeVideo.this, SelectVideoActivity.class);
                intent.putExtra("comingActivity", "ChangeVideo");
                startActivityForResult(intent, requestChangeVideo);
            }
        };
        // Swaps the two moved clips' entries in infoList by id and leaves all other entries in
        // place. Example: [A(id 0), audio, B(id 1)] with clips 0 and 1 swapped becomes [B, audio,
        // A]. Times are then rebuilt.
        swapListener = new TimelineView.MoveListener() {
            @Override
            public void onItemMoved(int fromIndex, int toIndex) {
                ArrayList<TimelineItem> items = timeline.getItems();
                int toItemId = items.get(toIndex).getId();
                int fromItemId = items.get(fromIndex).getId();
                AudioInfo a = null, b = null;
                for (int j = 0; j < infoList.size(); j++) {
                    AudioInfo h = (AudioInfo) infoList.get(j);
                    if (toItemId == h.getId()) {
                        b = h;
                    }
                    if (fromItemId == h.getId()) {
                        a = h;
                    }
                }
                for (int j = 0; j < infoList.size(); j++) {
                    AudioInfo h = (AudioInfo) infoList.get(j);
                    if (toItemId == h.getId()) {
                        infoList.set(j, a);
                        adapter.notifyItemChanged(j);
                    }
                    if (fromItemId == h.getId()) {
                        infoList.set(j, b);
                        adapter.notifyItemChanged(j);
                    }
                }
                totalDuration = computeTotalDuration(infoList);
                recalculateTimes(totalDuration, style, infoList);
                // The preview is rebuilt only when position 0 takes part in the move.
                if (fromIndex == 0 || toIndex == 0) {
                    applyCanvasRatio(ratioPos);
                }
            }
        };
        selectListener = new TimelineView.SelectListener() {
            @Override
            public void onItemSelected(int itemId, TimelineItem selectedItems) {
            }
        };
        // Removes the entry with the given id from both infoList and the timeline, then recomputes
        // the times. The preview is rebuilt only when the removed entry was first in the list.
        removeListener = new TimelineView.RemoveListener() {
            @Override
            public void onItemRemoved(int itemId) {
                int pos = -1;
                for (int i = 0; i < infoList.size(); i++) {
                    AudioInfo h = (AudioInfo) infoList.get(i);
                    if (itemId == h.getId()) {
                        pos = i;
                        i = infoList.size();
                    }
                }
                if (pos >= 0) {
                    infoList.remove(pos);
                    timeline.removeItem(itemId);
                    totalDuration = computeTotalDuration(infoList);
                    recalculateTimes(totalDuration, style, infoList);
                    if (pos == 0) {
                        applyCanvasRatio(ratioPos);
                    }

                    int vc = 0;
                    for (int j = 0; j < infoList.size(); j++) {
                        if (((AudioInfo) infoList.get(j)).isVideo()) {
                            vc++;
                        }
                    }
                    // With two or fewer videos left, the timeline's add option is switched off.
                    if (vc <= 2) {
                        timeline.setAddEnabled(false);
                    }
                }
            }
        };
    }

    /**
     * Derives the play mode from the style. One-after-another style forces ONEAFTERANOTHER, and
     * every other style resets it to SEQUENCE, discarding an earlier play-mode choice. applyModeUi
     * then redraws everything.
     */
    private void applyStyle(int newStyle) {
        if (newStyle == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
            playMode = PlayMode.ONEAFTERANOTHER;
        } else {
            playMode = PlayMode.SEQUENCE;
        }
        applyModeUi(newStyle, playMode, ratioPos);
    }

    /**
     * Builds three tutorials with the same look, then their step lists. Step keys are the strings
     * findTutorialTarget switches on, so a new step needs a matching case there. The video
     * tutorial shows at once while its preference flag is set.
     */
    private void initTutorials() {
        videoTutorialListener = new TutorialListener() {
            @Override
            public void onTutorialDone() {
                // Clears the stored flag once. The in-memory showVideoTutorial field is left as it
                // is; the audio listener also clears showAudioTutorial.
                if (prefs.getBoolean("showTutorialVideo", true)) {
                    prefsEditor.putBoolean("showTutorialVideo", false);
                    prefsEditor.commit();
                }
            }

            @Override
            public void onTargetClicked(TutorialStep step) {
                // Clicking a target dismisses the tutorial. When a step is passed, a report dialog
                // follows with the step's action, type and message as its text.
                if (videoTutorial != null && videoTutorial.isShowing()) {
                    videoTutorial.dismiss();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_DONE_TUTORIAL", null);
                }
                if (step != null) {
                    String description = " Target Action: " + step.getAction() + "\n Target Type: " + step.getType() + "\n Target Message: " + step.getMessage() + "\n";
                    String title = getResources().getString(R.string.report) + " " + getResources().getString(R.string.incorrect) + " " + getResources().getString(R.string.file_processing_issue);
                    showReportDialog(title, getResources().getString(R.string.ok), description, true);
                }

            }
        };

        audioTutorialListener = new TutorialListener() {
            @Override
            public void onTutorialDone() {
                if (prefs.getBoolean("showTutorialAudio", true)) {
                    showAudioTutorial = false;
                    prefsEditor.putBoolean("showTutorialAudio", false);
                    prefsEditor.commit();
                }
            }

            @Override
            public void onTargetClicked(TutorialStep step) {
                if (audioTutorial != null && audioTutorial.isShowing()) {
                    audioTutorial.dismiss();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_DONE_TUTORIAL", null);
                }
                if (step != null) {
                    String description = " Target Action: " + step.getAction() + "\n Target Type: " + step.getType() + "\n Target Message: " + step.getMessage() + "\n";
                    String title = getResources().getString(R.string.report) + " " + getResources().getString(R.string.incorrect) + " " + getResources().getString(R.string.file_processing_issue);
                    showReportDialog(title, getResources().getString(R.string.ok), description, true);
                }
            }
        };

        // The crop tutorial only logs on completion and stores no flag, so it can be shown again
        // on every crop request.
        cropTutorialListener = new TutorialListener() {
            @Override
            public void onTutorialDone() {
                EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_SKIP_TUTORIAL", null);
            }

            @Override
            public void onTargetClicked(TutorialStep step) {
                if (cropTutorial != null && cropTutorial.isShowing()) {
                    cropTutorial.dismiss();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_DONE_TUTORIAL", null);
                }
                if (step != null) {
                    String description = " Target Action: " + step.getAction() + "\n Target Type: " + step.getType() + "\n Target Message: " + step.getMessage() + "\n";
                    String title = getResources().getString(R.string.report) + " " + getResources().getString(R.string.incorrect) + " " + getResources().getString(R.string.file_processing_issue);
                    showReportDialog(title, getResources().getString(R.string.ok), description, true);
                }
            }
        };

        videoTutorial = TutorialBuilder.create(MergeVideo.this, videoTutorialListener, this).setEnterAnimation(AnimationUtils.loadAnimation(MergeVideo.this, R.anim.zoom_in_tutorial)).setFontName("ROBOTO-REGULAR_0.TTF").setTextSize(20).setPadding(12).setTextColor(ContextCompat.getColor(this, R.color.black)).setStrokeWidth(1f).setLayoutBackground("tutorial_text_layout_bg").setButtonBackground("control_button_bg").build();
        audioTutorial = TutorialBuilder.create(MergeVideo.this, audioTutorialListener, this).setEnterAnimation(AnimationUtils.loadAnimation(MergeVideo.this, R.anim.zoom_in_tutorial)).setFontName("ROBOTO-REGULAR_0.TTF").setTextSize(20).setPadding(12).setTextColor(ContextCompat.getColor(this, R.color.black)).setStrokeWidth(1f).setLayoutBackground("tutorial_text_layout_bg").setButtonBackground("control_button_bg").build();
        cropTutorial = TutorialBuilder.create(MergeVideo.this, cropTutorialListener, this).setEnterAnimation(AnimationUtils.loadAnimation(MergeVideo.this, R.anim.zoom_in_tutorial)).setFontName("ROBOTO-REGULAR_0.TTF").setTextSize(20).setPadding(12).setTextColor(ContextCompat.getColor(this, R.color.black)).setStrokeWidth(1f).setLayoutBackground("tutorial_text_layout_bg").setButtonBackground("control_button_bg").build();

        ArrayList<TutorialStep> videoSteps = new ArrayList<>();
        ArrayList<TutorialStep> audioSteps = new ArrayList<>();
        ArrayList<TutorialStep> cropSteps = new ArrayList<>();

        TutorialStep videoStep1 = new TutorialStep("CANVAS", TutorialActionType.CLICK, false, true, getResources().getString(R.string.video_click));
        TutorialStep videoStep2 = new TutorialStep("CANVAS_SELECT", TutorialActionType.TOUCH, false, true, getResources().getString(R.string.touch));
        videoStep2.setOffset(0);
        TutorialStep videoStep3 = new TutorialStep("STYLE", TutorialActionType.CLICK, false, true, getResources().getString(R.string.video_click_2));
        TutorialStep videoStep4 = new TutorialStep("STYLE_SELECT", TutorialActionType.TOUCH, false, true, getResources().getString(R.string.touch_select));
        videoStep4.setOffset(0);
        TutorialStep videoStep5 = new TutorialStep("PLAY_MODE", TutorialActionType.CLICK, false, true, getResources().getString(R.string.video_click_1));
        TutorialStep videoStep6 = new TutorialStep("PLAY_MODE_SELECT", TutorialActionType.TOUCH, false, true, getResources().getString(R.string.touch_play));
        videoStep6.setOffset(0);
        TutorialStep audioStep1 = new TutorialStep("CROP_AUDIO", TutorialActionType.CLICK, false, true, getResources().getString(R.string.audio_click_3));
        audioStep1.setOffset(10);
        videoSteps.add(videoStep1);
        videoSteps.add(videoStep2);
        videoSteps.add(videoStep3);
        videoSteps.add(videoStep4);
        videoSteps.add(videoStep5);
        videoSteps.add(videoStep6);
        audioSteps.add(audioStep1);

        TutorialStep cropStep1 = new TutorialStep("ENABLE_AUDIO", TutorialActionType.NEXT, false, true, getResources().getString(R.string.enable_preview));
        cropStep1.setOffset(10);
        cropSteps.add(cropStep1);

        // One restart step closes all three tutorials; findTutorialTarget points it at
        // tutorialButton.
        TutorialStep restartStep = new TutorialStep("RESTART_TUTORIAL", TutorialActionType.DONE, false, true, getResources().getString(R.string.tutorial_restart));
        videoTutorial.setSteps(videoSteps, restartStep);
        audioTutorial.setSteps(audioSteps, restartStep);
        cropTutorial.setSteps(cropSteps, restartStep);

        if (showVideoTutorial) {
            if (videoTutorial != null) {
                videoTutorial.show();
            }
        }
    }

    /**
     * Writes only when the count key is absent, so existing counters survive app restarts.
     */
    private void initPipTrialCounter() {
        // If counter not set, initialize the trial counter and the remaining trials
        if (!trialStore.contains(AdKey.PIP_TRIAL_COUNT)) {
            trialStore.putInt(AdKey.PIP_TRIAL_COUNT, 0);
            trialStore.putInt(AdKey.PIP_TRIAL_REMAINING, 30);
        }
    }

    /**
     * Rebuilds the preview only when two videos exist. Passing -1, -1 means source aspect.
     */
    public void updateCanvasPreview(int requestedWidth, int requestedHeight) {
        AudioInfo[] infos = getVideoInfos(infoList);

        if (infos != null && infos.length >= 2) {
            AudioInfo audioInfoOne = infos[0];
            AudioInfo audioInfoTwo = infos[1];

            if (audioInfoOne != null && audioInfoTwo != null) {
                // The work is posted to canvasContainer so that its measured width and height are
                // available when buildVideoProperty reads them.
                canvasContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoProperty vp = buildVideoProperty(audioInfoOne, audioInfoTwo, requestedWidth, requestedHeight);
                        if (vp != null) {
                            int previewWidth = vp.getVideo_width();
                            int previewHeight = vp.getVideo_height();
                            computeOverlayLayout(vp, previewWidth, previewHeight);
                        }
                    }
                });
            }
        }
    }

    /**
     * Computes preview geometry for two clips. With -1, -1 the JNI helper returns sizes without
     * black bars, read here as {w1, h1, w2, h2, canvasW, canvasH}. Otherwise the requested pair is
     * fitted into canvasContainer, and source sizes are computed for that canvas. Returns null
     * after logging any failure.
     */
    public VideoProperty buildVideoProperty(AudioInfo audioInfoOne, AudioInfo audioInfoTwo, int requestedWidth, int requestedHeight) {
        VideoProperty videoProperty = new VideoProperty();
        try {
            int video1Width = audioInfoOne.getVideoWidth();
            int video1Height = audioInfoOne.getVideoHeight();

            int video2Width = audioInfoTwo.getVideoWidth();
            int video2Height = audioInfoTwo.getVideoHeight();

            videoProperty.setSource_Path1(audioInfoOne.getPath());
            videoProperty.setSource_Path2(audioInfoTwo.getPath());
            videoProperty.setMode(style);
            // computeTotalDuration also rewrites totalDurationText as a side effect.
            videoProperty.setTotal_duration(computeTotalDuration(infoList));

            int[] sourceDimens;
            // This local array shadows the field: the field holds the aspect pair, while this
            // holds the resized canvas in pixels.
            int[] canvasSize = new int[2];
            if (requestedWidth == -1 && requestedHeight == -1) {
                sourceDimens = JniUtils.getInputDimensionsWithoutBlackBarsJni(MergeVideo.this, style, video1Width, video1Height, video2Width, video2Height);
            } else {
                canvasSize = JniUtils.getResizeDimensJni(MergeVideo.this, requestedWidth, requestedHeight, canvasContainer.getWidth(), canvasContainer.getHeight());
                sourceDimens = JniUtils.getInputDimensionsJni(MergeVideo.this, style, video1Width, video1Height, video2Width, video2Height, canvasSize[0], canvasSize[1]);
            }
            videoProperty.setSource_width1(sourceDimens[0]);
            videoProperty.setSource_height1(sourceDimens[1]);

            videoProperty.setSource_width2(sourceDimens[2]);
            videoProperty.setSource_height2(sourceDimens[3]);

            if (requestedWidth == -1 && requestedHeight == -1) {
                // A one-after-another preview is sized to the first clip alone.
                if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                    videoProperty.setVideo_width(sourceDimens[0]);
                    videoProperty.setVideo_height(sourceDimens[1]);
                } else {
                    videoProperty.setVideo_width(sourceDimens[4]);
                    videoProperty.setVideo_height(sourceDimens[5]);
                }
            } else {
                videoProperty.setVideo_width(canvasSize[0]);
                videoProperty.setVideo_height(canvasSize[1]);
            }

            return videoProperty;

        } catch (Exception | Error e) {
            e.printStackTrace();
            new ErrorLogger().recordException(e, "Exception");
        }
        return null;

    }

    /**
     * Places preview overlays in a new WatermarkController. One-after-another style shows only the
     * first clip, fitted and centred. Other styles place both clips on the canvas: side by side,
     * stacked, PIP with a draggable second clip, or both at the origin for any other style. The
     * HDR flags of both sources are refreshed on each call.
     */
    private void computeOverlayLayout(VideoProperty videoProperty, int previewWidth, int previewHeight) {
        int s1w, s1h, s2w, s2h, videoWidth1, videoHeight1;

        s1w = videoProperty.getSource_width1();
        s1h = videoProperty.getSource_height1();
        s2w = videoProperty.getSource_width2();
        s2h = videoProperty.getSource_height2();

        videoWidth1 = videoProperty.getVideo_width();
        videoHeight1 = videoProperty.getVideo_height();
        if (videoProperty.getSource_Path1() != null) {
            hdrFirstSource = isHdrUri(Uri.fromFile(new File(videoProperty.getSource_Path1())));
        }
        if (videoProperty.getSource_Path2() != null) {
            hdrSecondSource = isHdrUri(Uri.fromFile(new File(videoProperty.getSource_Path2())));
        }

        if (this.style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
            int videoWidth = videoProperty.getSource_width1();
            int videoHeight = videoProperty.getSource_height1();
            // The smaller of the two ratios keeps the whole clip visible. Example: a 1080x1920
            // clip in a 540x540 preview gives min(0.5, 0.28125) = 0.28125, a 303x540 size, a left
            // padding of 118 and a top padding of 0.
            float scale = Math.min(previewWidth / (float) videoWidth, previewHeight / (float) videoHeight);
            int scaledWidth = (int) (videoWidth * scale);
            int scaledHeight = (int) (videoHeight * scale);
            int overlayTopPadding = (previewHeight - scaledHeight) / 2;
            int overlayLeftPadding = (previewWidth - scaledWidth) / 2;
            if (watermark != null) watermark.detach();
            // The preview gets a callback that records its on-screen size and routes watermark
            // taps to the removal dialog.
            watermark = new WatermarkController(canvasContainer, previewWidth, previewHeight, getResources().getColor(R.color.overlay_blue), new WatermarkCallback() {
                @Override
                public void onWatermarkRemoved() {
                    Log.d("MergeVideo", "Watermark removed from ParentView");
                }

                @Override
                public void onWatermarkShown(boolean isShown, int shownWidth, int shownHeight) {
                    // PIP drag scaling and the default overlay aspect both depend on this size.
                    containerWidth = shownWidth;
                    containerHeight = shownHeight;
                }

                @Override
                public void onWatermarkClick() {
                    MergeVideo.this.onWatermarkClick();
                }
            }, shouldShowWatermark(), this.style);
            // The final argument is true only in MergeUtil.STYLE_FLIP.
            OverlayItem firstOverlay = new OverlayItem(0, videoProperty.getSource_Path1(), null, overlayLeftPadding, overlayTopPadding, scaledWidth, scaledHeight, 0f, this.style == MergeUtil.STYLE_FLIP);
            watermark.addOverlay(firstOverlay);
        } else {

            int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

            // By default each clip is centred on the canvas; the style branches below override one
            // axis or both.
            y1 = (videoHeight1 - s1h) / 2;
            y2 = (videoHeight1 - s2h) / 2;
            x1 = (videoWidth1 - s1w) / 2;
            x2 = (videoWidth1 - s2w) / 2;
            if (this.style == MergeUtil.STYLE_SIDE_BY_SIDE) {
                // Side by side, the pair is centred horizontally as one block. Example: a
                // 1000-wide canvas with clips 400 and 500 wide gives x1 = 50 and x2 = 450.
                x1 = (videoWidth1 - (s1w + s2w)) / 2;
                x2 = x1 + s1w;
            } else if (this.style == MergeUtil.STYLE_TOP_BOTTOM) {
                // Stacked, the pair is centred vertically as one block. Example: a 1000-high
                // canvas with clips 300 and 500 high gives y1 = 100 and y2 = 400.
                y1 = (videoHeight1 - (s1h + s2h)) / 2;
                y2 = y1 + s1h;
            } else if (this.style == MergeUtil.STYLE_PIP) {
                int canvasW = videoWidth1;
                int canvasH = videoHeight1;
                // The canvas is trimmed to even sizes, matching the even sizes that startMerge
                // sends to the encoder.
                if (canvasW % 2 != 0) canvasW -= 1;
                if (canvasH % 2 != 0) canvasH -= 1;
                // the first video is fitted into the canvas
                float ar = (float) s1w / s1h;
                // Fits the first clip inside the canvas at its own aspect: a clip wider than the
                // canvas fills the width, otherwise the height. Example: 1920x1080 into 720x1280
                // gives 720x405, centred at y = 437.
                if (ar > (float) canvasW / canvasH) {
                    s1h = (int) (canvasW / ar);
                    s1w = canvasW;
                } else {
                    s1w = (int) (ar * canvasH);
                    s1h = canvasH;
                }
                x1 = (canvasW - s1w) / 2;
                y1 = (canvasH - s1h) / 2;
                // A stored overlay keeps its position and size, with the size trimmed down to
                // even. The visible-portion values are only logged.
                if (overlayWidth > 0 && overlayHeight > 0) {
                    float ow = overlayWidth;
                    float oh = overlayHeight;
                    if (ow % 2 != 0) ow -= 1;
                    if (oh % 2 != 0) oh -= 1;
                    float visibleX = Math.max(0, overlayX);
                    float visibleY = Math.max(0, overlayY);
                    float visibleWidth = Math.min(ow, canvasW - visibleX);
                    float visibleHeight = Math.min(oh, canvasH - visibleY);
                    visibleWidth = Math.max(0, visibleWidth);
                    visibleHeight = Math.max(0, visibleHeight);
                    if (visibleWidth % 2 != 0) visibleWidth -= 1;
                    if (visibleHeight % 2 != 0) visibleHeight -= 1;
                    x2 = (int) overlayX;
                    y2 = (int) overlayY;
                    s2w = (int) ow;
                    s2h = (int) oh;
                    Log.d("OverlayPositioning", "Original overlay: X=" + overlayX + ", Y=" + overlayY + ", W=" + ow + ", H=" + oh);
                    Log.d("OverlayPositioning", "Visible portion: X=" + visibleX + ", Y=" + visibleY + ", W=" + visibleWidth + ", H=" + visibleHeight);
                } else {
                    // Without a stored overlay, a default is computed once: 40% of the canvas
                    // height, at the on-screen container's aspect, and centred. Example: a
                    // 720x1280 canvas and a 360x640 container give h = 512 and w = 288, placed at
                    // x 216, y 384.
                    if (defaultOverlayWidth <= 0 || defaultOverlayHeight <= 0) {
                        float containerAspectRatio = (float) containerWidth / containerHeight;
                        int h = (int) (canvasH * 0.40f);
                        int w = (int) (h * containerAspectRatio);
                        if (w % 2 != 0) w -= 1;
                        if (h % 2 != 0) h -= 1;
                        defaultOverlayWidth = w;
                        defaultOverlayHeight = h;
                        Log.d("MergeVideo", "Calculated overlay size: " + w + "x" + h + " (40% of canvas " + canvasW + "x" + canvasH + ")");
                    }
                    s2w = defaultOverlayWidth;
                    x2 = (canvasW - s2w) / 2;
                    s2h = defaultOverlayHeight;
                    y2 = (canvasH - s2h) / 2;
                    // Writing the default into the overlay fields makes later rebuilds take the
                    // stored-overlay branch with these values.
                    overlayX = x2;
                    overlayY = y2;
                    overlayWidth = s2w;
                    overlayHeight = s2h;
                    overlayRotation = 0;
                    canvasWidth = canvasW;
                    canvasHeight = canvasH;
                    Log.d("MergeVideo", "Centered overlay at: X=" + x2 + ", Y=" + y2);
                }
            } else {
                // Any other style places both clips at the origin.
                y2 = 0;
                x2 = 0;
                x1 = 0;
                y1 = 0;
            }
            if (watermark != null) watermark.detach();
            WatermarkController controller = new WatermarkController(canvasContainer, previewWidth, previewHeight, getResources().getColor(R.color.overlay_blue), new WatermarkCallback() {
                @Override
                public void onWatermarkRemoved() {
                    Log.d("MergeVideo", "Watermark removed from ParentView");
                }

                @Override
                public void onWatermarkShown(boolean isShown, int shownWidth, int shownHeight) {
                    containerWidth = shownWidth;
                    containerHeight = shownHeight;
                }

                @Override
                public void onWatermarkClick() {
                    MergeVideo.this.onWatermarkClick();
                }
            }, shouldShowWatermark(), this.style);
            watermark = controller;
            // Only PIP listens for overlay drags.
            if (this.style == MergeUtil.STYLE_PIP && controller instanceof WatermarkController) {
                WatermarkContainerView.OverlayPositionListener positionListener = new WatermarkContainerView.OverlayPositionListener() {
                    @Override
                    public void onPositionChanged(float x, float y, float width, float height, float rotation) {
                        // Drags are ignored until both the container and preview sizes are known,
                        // because they are divisors below.
                        if (containerWidth <= 0 || containerHeight <= 0 || previewWidth <= 0 || previewHeight <= 0) {
                            Log.e("MergeVideo", "Invalid dimensions - container: " + containerWidth + "x" + containerHeight + ", video: " + previewWidth + "x" + previewHeight);
                            return;
                        }

                        // Converts container pixels to preview pixels. Example: a 720-wide preview
                        // shown in a 360-wide container gives a ratio of 2, so a drag to x = 100
                        // stores overlayX = 200.
                        float canvasRatioX = previewWidth / (float) containerWidth;
                        float canvasRatioY = previewHeight / (float) containerHeight;
                        Log.e("value height width", "container_width=" + containerWidth + ",container_Height=" + containerHeight);
                        Log.e("value canvas Ratio", "canvasRatioX=" + canvasRatioX + ",canvasRatioY=" + canvasRatioY);
                        overlayX = x * canvasRatioX;
                        overlayY = y * canvasRatioY;
                        // The size is floored at 1 pixel.
                        overlayWidth = Math.max(1, width * canvasRatioX);
                        overlayHeight = Math.max(1, height * canvasRatioY);
                        overlayRotation = rotation;

                        Log.e("value first time", "Custom Overlay values -> customOverlayX=" + overlayX + ", customOverlayY=" + overlayY +
                                ", customOverlayWidth=" + overlayWidth + ", customOverlayHeight=" + overlayHeight +
                                ", customOverlayRotation=" + overlayRotation);

                        // Corners of the unrotated overlay. Each corner is then rotated about the
                        // centre with x' = (x - cx)·cos θ - (y - cy)·sin θ + cx and y' = (x -
                        // cx)·sin θ + (y - cy)·cos θ + cy.
                        topLeftX = overlayX;
                        topLeftY = overlayY;

                        topRightX = overlayX + overlayWidth;
                        topRightY = overlayY;

                        bottomLeftX = overlayX;
                        bottomLeftY = overlayY + overlayHeight;

                        bottomRightX = overlayX + overlayWidth;
                        bottomRightY = overlayY + overlayHeight;
                        Log.d("value cal xy", "Overlay Corners -> " + "TopLeft=(" + topLeftX + "," + topLeftY + "), " + "TopRight=(" + topRightX + "," + topRightY + "), " + "BottomLeft=(" + bottomLeftX + "," + bottomLeftY + "), " + "BottomRight=(" + bottomRightX + "," + bottomRightY + ")");

                        float cx = overlayX + overlayWidth / 2f;
                        float cy = overlayY + overlayHeight / 2f;
                        Log.e("value radians", "CX = " + cx + "CY =" + cy);
                        double RadRot = Math.toRadians(overlayRotation);
                        Log.e("value radians", "" + RadRot);
                        float ulX = (float) ((topLeftX - cx) * Math.cos(RadRot) - (topLeftY - cy) * Math.sin(RadRot) + cx);
                        float ulY = (float) ((topLeftX - cx) * Math.sin(RadRot) + (topRightY - cy) * Math.cos(RadRot) + cy);

                        float urX = (float) ((topRightX - cx) * Math.cos(RadRot) - (topRightY - cy) * Math.sin(RadRot) + cx);
                        float urY = (float) ((topRightX - cx) * Math.sin(RadRot) + (topRightY - cy) * Math.cos(RadRot) + cy);

                        float blX = (float) ((bottomLeftX - cx) * Math.cos(RadRot) - (bottomLeftY - cy) * Math.sin(RadRot) + cx);
                        float blY = (float) ((bottomLeftX - cx) * Math.sin(RadRot) + (bottomLeftY - cy) * Math.cos(RadRot) + cy);

                        float brX = (float) ((bottomRightX - cx) * Math.cos(RadRot) - (bottomRightY - cy) * Math.sin(RadRot) + cx);
                        float brY = (float) ((bottomRightX - cx) * Math.sin(RadRot) + (bottomRightY - cy) * Math.cos(RadRot) + cy);
                        Log.e("value", "ULX=" + ulX + "," + " ULY=" + ulY + "," + " URX=" + urX + "," + " URY=" + urY + "," + " BLX=" + blX + "," + " BLY=" + blY + "," + " BRX=" + brX + "," + " BRY=" + brY);
                        // Axis-aligned bounds of the four rotated corners.
                        minX = Math.min(Math.min(ulX, urX), Math.min(blX, brX));
                        minY = Math.min(Math.min(ulY, urY), Math.min(blY, brY));
                        maxX = Math.max(Math.max(ulX, urX), Math.max(blX, brX));
                        maxY = Math.max(Math.max(ulY, urY), Math.max(blY, brY));
                        Log.e("value min and max", minX + "," + maxX + "," + minY + "," + maxY);

                        float ofm, ofn, ofx, ofy;

                        // The final box is the rotated bounds, never smaller than the unrotated
                        // size, and shares the overlay's centre. Example: a 200x100 overlay at (0,
                        // 0) rotated 90 degrees has bounds of 100x200, so the box is 200x200 at
                        // (0, -50).
                        ofm = Math.max(maxX - minX, overlayWidth);
                        ofn = Math.max(maxY - minY, overlayHeight);
                        ofx = overlayX - (ofm / 2f - overlayWidth / 2f);
                        ofy = overlayY - (ofn / 2f - overlayHeight / 2f);
                        Log.e("value ofm", ofm + " " + ofn + " " + ofx + " " + ofy);

                        // The values go both into the fields that startMerge reads and into this
                        // VideoProperty; the canvas becomes the preview size.
                        centerX = cx;
                        centerY = cy;
                        savedOverlayWidth = overlayWidth;
                        savedOverlayHeight = overlayHeight;
                        overlayFinalWidth = ofm;
                        overlayFinalHeight = ofn;
                        overlayFinalX = ofx;
                        overlayFinalY = ofy;

                        // updated video property values
                        videoProperty.setCenterX(centerX);
                        videoProperty.setCenterY(centerY);
                        videoProperty.setOverlayWidth(savedOverlayWidth);
                        videoProperty.setOverlayHeight(savedOverlayHeight);
                        videoProperty.setOverlayFinalWidth(overlayFinalWidth);
                        videoProperty.setOverlayFinalHeight(overlayFinalHeight);
                        videoProperty.setOverlayFinaX(overlayFinalX);
                        videoProperty.setOverlayFinaY(overlayFinalY);
                        videoProperty.setOverlayRotation(overlayRotation);
                        canvasWidth = previewWidth;
                        canvasHeight = previewHeight;
                        videoProperty.setCanvasWidth(canvasWidth);
                        videoProperty.setCanvasHeight(canvasHeight);
                        Log.d("MergeVideo", "Updated videoProperty with overlay values - centerX: " + centerX + ", centerY: " + centerY + ", rotation: " + overlayRotation);
                    }
                };
                controller.setPositionListener(positionListener);
            }
            // The first clip is added before the second.
            OverlayItem firstOverlay = new OverlayItem(0, videoProperty.getSource_Path1(), null, x1, y1, s1w, s1h, 0f, this.style == MergeUtil.STYLE_FLIP);
            watermark.addOverlay(firstOverlay);
            OverlayItem secondOverlay = new OverlayItem(0, videoProperty.getSource_Path2(), null, x2, y2, s2w, s2h, 0f, this.style == MergeUtil.STYLE_FLIP);
            watermark.addOverlay(secondOverlay);
        }
    }

    /**
     * True for PQ or HLG, as reported by getHdrTransferType.
     */
    private boolean isHdrUri(Uri sourceUri) {
        return getHdrTransferType(sourceUri) != 0;
    }

    /**
     * Builds the non-cancelable progress dialog. progressText and progressBar are the views
     * progressReceiver writes to, so the dialog must exist before a broadcast is handled.
     */
    private void showProgressDialog() {
        progressDialog = new Dialog(this, R.style.dialog_theme);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        TextView timeRemaining = ((TextView) progressDialog.findViewById(R.id.btn_message_header));
        timeRemaining.setTypeface(typeface);
        progressText = ((TextView) progressDialog.findViewById(R.id.percentage));
        progressText.setTypeface(typeface);
        timeRemaining.setText(getResources().getString(R.string.time_remaining));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressText.setLayoutParams(params);
        progressBar = ((ProgressBar) progressDialog.findViewById(R.id.progress_bar));
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Button gotIt = ((Button) progressDialog.findViewById(2131361960));
        TextView cancel = ((TextView) progressDialog.findViewById(2131361981));

        gotIt.setTypeface(typeface);
        // This button lets encoding continue and sends the user home. When the notification
        // permission is missing, it shows the rationale or asks first, and the permission paths
        // end in openHomeAndFinish.
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionHelper.hasPermission(MergeVideo.this, PermissionHelper.PermissionType.NOTIFICATION)) {
                    openHomeAndFinish();
                } else if (PermissionHelper.shouldShowRationale(MergeVideo.this, PermissionHelper.PermissionType.NOTIFICATION)) {
                    showPermissionRationale();
                    audioPermissionAsked = true;
                } else {
                    requestNotificationPermission();
                }
                progressDialog.dismiss();
            }
        });
        // Cancelling stops the service, unregisters the receiver, cancels the notification and
        // deletes any partial output already reported by a broadcast.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent(MergeVideo.this, "MERGE_CANCEL_VIDEO_CLICK", null);
                progressDialog.dismiss();
                Intent serviceIntent = new Intent(MergeVideo.this, VideoEncodeService.class);
                stopService(serviceIntent);
                try {
                    if (receiverRegistered) {
                        getApplicationContext().unregisterReceiver(progressReceiver);
                        receiverRegistered = false;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    if (crashReporter != null) {
                        crashReporter.recordException(e, "Exception");
                    }
                }

                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
                if (pendingOutputPath != null) {
                    deleteFile(Uri.parse(pendingOutputPath));
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Resets each entry's play window and crop to start at 0 and end at its duration, capped at
     * totalDuration. Videos after the second show their info only in one-after-another style.
     */
    private void recalculateTimes(long totalDuration, int mergeStyle, ArrayList infoList) {
        int vc = 0;
        for (int i = 0; i < infoList.size(); i++) {
            if (((AudioInfo) infoList.get(i)).isVideo()) {
                vc++;
                ((AudioInfo) infoList.get(i)).setShowInfo(true);
                if (vc > 2) {
                    ((AudioInfo) infoList.get(i)).setShowInfo(mergeStyle == MergeUtil.STYLE_ONE_AFTER_ANOTHER);
                }
            }
        }
        long currentTime = 0;
        for (int i = 0; i < infoList.size(); i++) {
            AudioInfo media = (AudioInfo) infoList.get(i);
            media.setStartTime(0);
            media.setCropStartTime(0);
            if (media.getDuration() > totalDuration) {
                media.setEndTime(totalDuration);
                media.setCropEndTime(totalDuration);
            } else {
                media.setEndTime(media.getDuration());
                media.setCropEndTime(media.getDuration());
            }
            infoList.set(i, media);
        }
        // In one-after-another style or play mode, each later video starts where the previous one
        // ended. Example: clips of 4000, 3000 and 5000 ms get windows of 0-4000, 4000-7000 and
        // 7000-12000.
        if (mergeStyle == MergeUtil.STYLE_ONE_AFTER_ANOTHER || playMode == PlayMode.ONEAFTERANOTHER) {
            for (int i = 0; i < infoList.size(); i++) {
                AudioInfo media = (AudioInfo) infoList.get(i);
                if (media.isVideo()) {
                    // The first video is recognised by list index 0, so this chaining expects a
                    // video in the first slot.
                    if (i == 0) {
                        currentTime = media.getDuration();
                    } else {
                        media.setStartTime(currentTime);
                        currentTime += media.getEndTime();
                        media.setEndTime(currentTime);
                        infoList.set(i, media);
                    }
                }
            }
        }
        // Reuses the adapter when there is one; otherwise it creates one only for a non-empty
        // list.
        if (adapter != null) {
            adapter.setMaxDuration(totalDuration);
            adapter.notifyDataSetChanged();
        } else {
            if (infoList.size() > 0) {
                adapter = new AudioListAdapter(MergeVideo.this, infoList, totalDuration);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Replaces the shared popup. It removes any previous one from rootLayout, then inflates a
     * full-screen container that starts invisible. One click handler routes every menu by its
     * adapter's type flag. The method ends by rebuilding the timeline.
     */
    private void setupPopup() {
        if (popupContainerView != null) {
            rootLayout.removeView(popupContainerView);
            popupContainerView = null;
        }
        popupContainerView = LayoutInflater.from(this).inflate(R.layout.overlay, null, false);
        RelativeLayout.LayoutParams fullscreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        popupContainerView.setLayoutParams(fullscreenParams);
        popupList = (ListView) popupContainerView.findViewById(R.id.pop_up_list);
        rootLayout.addView(popupContainerView);
        popupContainerView.setVisibility(View.INVISIBLE);
        // After layout, the list width is set to styleButton's width, so all three menus share
        // that width.
        styleButton.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = popupList.getLayoutParams();
                params.width = styleButton.getWidth();
                popupList.setLayoutParams(params);
            }
        });
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local is the menu's type flag, not the merge style; the merge style is
                // written through MergeVideo.this.style.
                int style = ((OptionAdapter) parent.getAdapter()).getType();
                popupContainerView.setVisibility(View.INVISIBLE);
                if (style == videoStyleFlag) {
                    // Position 3 is PIP. Premium users get it directly; others see the trial
                    // dialog.
                    if (position == 3) {
                        // checking pip style
                        EventLogger.logEvent(MergeVideo.this, "pip_click", null);

                        if (app.isPremiumUser()) {
                            MergeVideo.this.style = MergeUtil.STYLE_PIP;
                            applyStyle(MergeVideo.this.style);
                        } else {
                            EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_STYLE_PIP_POPUP", null);
                            showPipDialog();
                        }
                    } else {
                        // Other positions map to style numbers 1 to 3 as position + 1, following
                        // the order of styleNames.
                        MergeVideo.this.style = position + 1;
                        applyStyle(MergeVideo.this.style);
                    }
                } else if (style == audioStyleFlag) {
                    // The first play-mode entry still forces ONEAFTERANOTHER while the style is
                    // one-after-another; the second entry always selects it.
                    if (position == 0) {
                        if (MergeVideo.this.style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                            playMode = PlayMode.ONEAFTERANOTHER;
                        } else {
                            playMode = PlayMode.SEQUENCE;
                        }
                    } else {
                        playMode = PlayMode.ONEAFTERANOTHER;
                    }
                    totalDuration = computeTotalDuration(infoList);
                    recalculateTimes(totalDuration, MergeVideo.this.style, infoList);
                    playModeLabel.setText(playModeNames[playMode.ordinal()]);
                } else if (style == bothStyleFlag) {
                    ratioPos = position;
                    applyCanvasRatio(position);
                    canvasLabel.setText(canvasRatios[MergeVideo.this.ratioPos]);
                }
            }
        });
        refreshTimeline(infoList);
    }

    /**
     * Discards the old timeline and builds a new one from the video entries in infoList. Outside
     * one-after-another style, only the first two videos are added. With two or fewer items, the
     * add option is switched off.
     */
    private void refreshTimeline(ArrayList infoList) {
        if (timelineContainer.getChildCount() > 0) {
            timelineContainer.removeAllViews();
        }
        if (timeline != null) {
            timeline.onDestroy();
            timeline = null;
        }
        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.drag_drop);
        timeline = TimelineBuilder.create(MergeVideo.this, replaceListener).setOrientation(TimelineBuilder.Orientation.HORIZONTAL, null, new ItemSize(1f, 1f)).setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT).setGravity(Gravity.BOTTOM).setSnap(true).setCornerRadius(8).setScaleType(ImageView.ScaleType.CENTER_CROP).setBorderWidth(2).setColors(Color.WHITE, Color.CYAN, 2).setPadding(2).setMoveListener(swapListener).setSelectListener(selectListener).setRemoveListener(removeListener).setThumbnail(20, 20, 2, placeholder, 11, Color.WHITE).setMode(TimelineBuilder.SelectionMode.SINGLE, false).setMaxItems(3).setFlag(false).setOption(false, "", "", 0, 0, 0, 0).build();
        ArrayList<TimelineItem> li = new ArrayList<TimelineItem>();
        for (int i = 0; i < infoList.size(); i++) {
            AudioInfo audioInfo = (AudioInfo) infoList.get(i);
            if (audioInfo.isVideo()) {
                TimelineItem item = new TimelineItem(audioInfo.getId());
                item.setPath(audioInfo.getPath());
                li.add(item);
                // Setting i to the size ends the loop after the second video, except in
                // one-after-another style.
                if (li.size() == 2) {
                    if (style != MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                        i = infoList.size();
                    }
                }
            }
        }
        if (li.size() <= 2) {
            timeline.setAddEnabled(false);
        }
        timeline.setItems(li);
        timelineContainer.addView(timeline.getView());
    }

    private TimelineView.ReplaceListener replaceListener;
    private TimelineView.MoveListener swapListener;
    private TimelineView.SelectListener selectListener;
    private TimelineView.RemoveListener removeListener;

    /**
     * Reads a newly picked clip on the UI thread and appends it after the current total. The
     * duration is the longer of the video and audio tracks, and videoFrameTime is how much longer
     * the audio runs. Example: a 10000 ms video track with a 10400 ms audio track gives a duration
     * of 10400 and a videoFrameTime of 400.
     */
    private void addVideoInfo(String path, int id) {

        AudioInfo audioInfo = new AudioInfo();
        long videoDuration = -1;
        long audioDuration = -1;
        // MediaExtractor reports durations in microseconds, converted here to ms; a missing track
        // leaves -1.
        MediaExtractor mMediaExtractor = new MediaExtractor();
        try {
            mMediaExtractor.setDataSource(path);
            int numTracks = mMediaExtractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = mMediaExtractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("video/")) {
                    videoDuration = format.getLong("durationUs");
                    videoDuration = videoDuration / 1000;
                }
                if (mimeType.startsWith("audio/")) {
                    audioDuration = format.getLong("durationUs");
                    audioDuration = audioDuration / 1000;
                }
            }
        } catch (Exception | Error e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
        }
        mMediaExtractor.release();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Falls back to the container duration when no video track duration was found.
            if (videoDuration == -1) {
                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            String audioName = MergeUtil.getAudioName(path);
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            float rotation = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            String hasAudioValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            // Any rotation other than 0, 180 or 360 swaps width and height, so the sizes describe
            // the displayed frame. Example: a 1920x1080 clip with a rotation of 90 is stored as
            // 1080x1920.
            if (rotation == 0 || rotation == 180 || rotation == 360) {
            } else {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
            }
            long maxDuration = Math.max(videoDuration, audioDuration);
            long videoFrameTime = (audioDuration > videoDuration) ? audioDuration - videoDuration : 0;
            audioInfo.setId(id);
            audioInfo.setPath(path);
            // The clip's window starts at the running total, and the total then advances by this
            // clip. Example: a total of 8000 with a 3000 ms clip gives the window 8000-11000 and a
            // new total of 11000.
            audioInfo.setStartTime(totalDuration);
            totalDuration += maxDuration;
            audioInfo.setEndTime(totalDuration);
            audioInfo.setCropStartTime(0);
            audioInfo.setCropEndTime((int) maxDuration);
            audioInfo.setStartAudioTime(audioStartOffsetMs);
            audioInfo.setDuration((int) maxDuration);
            audioInfo.setAudioName(audioName);
            audioInfo.setEnable(1);
            audioInfo.setShowInfo(true);
            audioInfo.setVideo(true);
            audioInfo.setVideoWidth(videoWidth);
            audioInfo.setVideoHeight(videoHeight);
            audioInfo.setHasAudio(hasAudioValue != null && hasAudioValue.equals("yes"));
            audioInfo.setVideoDuration(videoDuration);
            audioInfo.setAudioDuration(audioDuration);
            audioInfo.setVideoFrameTime(videoFrameTime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.release();
            } else {
                retriever.release();
            }
        } catch (Exception e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            // An unreadable file is not added, and its clip leaves the timeline again.
            timeline.removeItem(id);
            return;
        }
        adapter.setMaxDuration(totalDuration);
        adapter.notifyDataSetChanged();
        adapter.addAudio(audioInfo);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        totalDurationText.setText(MergeUtil.formatTime(totalDuration));

        // More than two videos switch the timeline's add option back on.
        int vc = 0;
        for (int j = 0; j < infoList.size(); j++) {
            if (((AudioInfo) infoList.get(j)).isVideo()) {
                vc++;
            }
        }
        if (vc > 2) {
            timeline.setAddEnabled(true);
        }
        final AudioInfo ad = audioInfo;
        // The probe answers asynchronously and then overwrites this entry's audio start offset.
        queryAudioStartTime(path, new StartTimeListener() {
            @Override
            public void onStartTime(long ms) {
                ad.setStartAudioTime(ms);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Overwrites the entry at pos in place, so its id and timeline link stay. It then recomputes
     * times, rebuilds the timeline and refreshes the preview. When reading the new file's metadata
     * fails, a toast is shown and the entry keeps its old values.
     */
    private void replaceVideoInfo(int pos, String path) {
        try {
            long videoDuration = -1;
            long audioDuration = -1;
            MediaExtractor mMediaExtractor = new MediaExtractor();
            try {
                mMediaExtractor.setDataSource(path);
                int numTracks = mMediaExtractor.getTrackCount();
                for (int i = 0; i < numTracks; i++) {
                    MediaFormat format = mMediaExtractor.getTrackFormat(i);
                    String mimeType = format.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("video/")) {
                        videoDuration = format.getLong("durationUs");
                        videoDuration = videoDuration / 1000;
                    }
                    if (mimeType.startsWith("audio/")) {
                        audioDuration = format.getLong("durationUs");
                        audioDuration = audioDuration / 1000;
                    }
                }
            } catch (Exception | Error e) {
                if (crashReporter != null) {
                    crashReporter.recordException(e, "Exception");
                }
                e.printStackTrace();
            }
            mMediaExtractor.release();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            if (videoDuration == -1) {
                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            float rotation = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            String hasAudioValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            retriever.release();
            int width, height;
            if (rotation == 0 || rotation == 180 || rotation == 360) {
                width = videoWidth;
                height = videoHeight;
            } else {
                width = videoHeight;
                height = videoWidth;
            }
            // The same duration rule as addVideoInfo: the longer track wins, and the extra audio
            // time becomes videoFrameTime.
            long maxDuration = Math.max(videoDuration, audioDuration);
            long videoFrameTime = (audioDuration > videoDuration) ? audioDuration - videoDuration : 0;
            AudioInfo audioInfo = (AudioInfo) infoList.get(pos);
            String audioName = MergeUtil.getAudioName(path);
            audioInfo.setPath(path);
            audioInfo.setStartTime(0);
            audioInfo.setEndTime(maxDuration);
            audioInfo.setCropStartTime(0);
            audioInfo.setCropEndTime(maxDuration);
            audioInfo.setStartAudioTime(audioStartOffsetMs);
            audioInfo.setDuration(maxDuration);
            audioInfo.setAudioName(audioName);
            audioInfo.setEnable(1);
            audioInfo.setShowInfo(true);
            audioInfo.setVideo(true);
            audioInfo.setVideoWidth(width);
            audioInfo.setVideoHeight(height);
            audioInfo.setHasAudio(hasAudioValue != null && hasAudioValue.equals("yes"));
            audioInfo.setVideoDuration(videoDuration);
            audioInfo.setAudioDuration(audioDuration);
            audioInfo.setVideoFrameTime(videoFrameTime);
            infoList.set(pos, audioInfo);
            totalDuration = computeTotalDuration(infoList);
            recalculateTimes(totalDuration, style, infoList);
            refreshTimeline(infoList);
            // In PIP, replacing the second clip, the overlay, drops its stored geometry and
            // returns to source aspect, so a fresh default is placed. Any other case reapplies the
            // current ratio.
            if (style == MergeUtil.STYLE_PIP) {
                try {
                    AudioInfo[] audioInfos = getVideoInfos(infoList);
                    if (audioInfos == null || audioInfos.length < 2 || audioInfos[1] == null) {
                        applyCanvasRatio(ratioPos);
                    } else {
                        AudioInfo selectedInfo = (AudioInfo) infoList.get(pos);
                        if (selectedInfo != null && selectedInfo.getId() == audioInfos[1].getId()) {
                            overlayX = -1;
                            overlayY = -1;
                            overlayWidth = -1;
                            overlayHeight = -1;
                            overlayRotation = 0f;
                            defaultOverlayWidth = -1;
                            defaultOverlayHeight = -1;
                            applyCanvasRatio(0);
                        } else {
                            applyCanvasRatio(ratioPos);
                        }
                    }
                } catch (Exception e) {
                    applyCanvasRatio(ratioPos);
                }
            } else {
                applyCanvasRatio(ratioPos);
            }
            final AudioInfo ad = audioInfo;
            queryAudioStartTime(path, new StartTimeListener() {
                @Override
                public void onStartTime(long ms) {
                    ad.setStartAudioTime(ms);
                }

                @Override
                public void onFailure(String message) {

                }
            });
        } catch (Exception | Error e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the worker thread and builds one entry per uri, using the uri index as its id. An
     * entry whose metadata cannot be read is not added, but its index is still used, so ids can
     * have gaps; lastInfoId ends at the last index.
     */
    private void loadVideoInfos(ArrayList ls) {
        for (int i = 0; i < ls.size(); i++) {
            long videoDuration = -1;
            long audioDuration = -1;
            lastInfoId = i;
            AudioInfo audioInfo = new AudioInfo();
            Uri uri = (Uri) ls.get(i);
            String path = uri.getPath();
            MediaExtractor mMediaExtractor = new MediaExtractor();
            try {
                mMediaExtractor.setDataSource(path);
                int numTracks = mMediaExtractor.getTrackCount();
                for (int j = 0; j < numTracks; j++) {
                    MediaFormat format = mMediaExtractor.getTrackFormat(j);
                    String mimeType = format.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("video/")) {
                        videoDuration = format.getLong("durationUs");
                        videoDuration = videoDuration / 1000;
                    }
                    if (mimeType.startsWith("audio/")) {
                        audioDuration = format.getLong("durationUs");
                        audioDuration = audioDuration / 1000;
                    }
                }
                mMediaExtractor.release();
            } catch (Exception | Error e) {
                if (crashReporter != null) {
                    crashReporter.recordException(e, "Exception");
                }
                e.printStackTrace();
            }
            // Parsing throws when a metadata key is missing. The catch then drops this clip and
            // the loop moves on to the next uri.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                if (videoDuration == -1) {
                    videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
                String audioName = MergeUtil.getAudioName(path);
                int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                float rotation = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                String hasAudioValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                if (rotation == 0 || rotation == 180 || rotation == 360) {
                } else {
                    int temp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = temp;
                }
                long maxDuration = Math.max(videoDuration, audioDuration);
                long videoFrameTime = (audioDuration > videoDuration) ? audioDuration - videoDuration : 0;
                audioInfo.setId(i);
                audioInfo.setPath(path);
                audioInfo.setStartTime(0);
                // Every entry starts its own window at 0. The chaining for one-after-another
                // happens below for the second clip, and later in recalculateTimes.
                audioInfo.setEndTime((int) maxDuration);
                audioInfo.setCropStartTime(0);
                audioInfo.setCropEndTime((int) maxDuration);
                audioInfo.setStartAudioTime(audioStartOffsetMs);
                audioInfo.setDuration((int) maxDuration);
                audioInfo.setAudioName(audioName);
                audioInfo.setEnable(1);
                audioInfo.setVideo(true);
                audioInfo.setShowInfo(true);
                audioInfo.setVideoWidth(videoWidth);
                audioInfo.setVideoHeight(videoHeight);
                audioInfo.setHasAudio(hasAudioValue != null && hasAudioValue.equals("yes"));
                audioInfo.setVideoDuration(videoDuration);
                audioInfo.setAudioDuration(audioDuration);
                audioInfo.setVideoFrameTime(videoFrameTime);
                infoList.add(audioInfo);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.release();
                } else {
                    retriever.release();
                }
            } catch (Exception e) {
                if (crashReporter != null) {
                    crashReporter.recordException(e, "Exception");
                }
            }
            // The probe result lands on this entry even when it was not added to the list.
            final AudioInfo ad = audioInfo;
            queryAudioStartTime(path, new StartTimeListener() {
                @Override
                public void onStartTime(long ms) {
                    ad.setStartAudioTime(ms);
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
        // In one-after-another style, the second clip is placed after the first. Example: a first
        // window of 0-5000 and a second of 0-3000 give a second window of 5000-8000.
        if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
            if (infoList.size() >= 2) {
                AudioInfo firstVideo = (AudioInfo) infoList.get(0);
                AudioInfo secondVideo = (AudioInfo) infoList.get(1);
                secondVideo.setStartTime(firstVideo.getEndTime());
                secondVideo.setEndTime(firstVideo.getEndTime() + secondVideo.getEndTime());
                infoList.set(1, secondVideo);
            }
        }
    }

    /**
     * Deletes a local file and asks the media scanner to rescan its path so the media store
     * updates. Returns false when the file does not exist.
     */
    private boolean deleteFile(Uri uri) {
        File file = new File(uri.getPath());
        if (file.exists()) {
            boolean success = file.delete();
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(scanFileIntent);
            return success;
        }
        return false;
    }

    /**
     * Builds the encode request and starts VideoEncodeService unless it is already running;
     * starting it also registers the receiver and shows the progress dialog. w and h are the
     * requested output size, or -1 for source aspect. The output is a timestamped mp4 in the app's
     * folder under Movies.
     */
    private void startMerge(AudioInfo firstVideo, AudioInfo secondVideo, int w, int h) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            File outputDir = new File(dir, getResources().getString(R.string.folder_name));
            // A failed folder creation only shows a toast; the request is still built.
            if (!outputDir.exists()) {
                boolean created = outputDir.mkdirs();
                if (!created) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_create_dir), Toast.LENGTH_LONG).show();
                }
            }
            long time = System.currentTimeMillis();
            File output = new File(outputDir, "merge_video_" + time + ".mp4");
            int video1W = firstVideo.getVideoWidth();
            int video1H = firstVideo.getVideoHeight();
            long duration1 = firstVideo.getDuration();
            int video2W = secondVideo.getVideoWidth();
            int video2H = secondVideo.getVideoHeight();
            long duration2 = secondVideo.getDuration();
            ArrayList<VideoInfo> vdList = new ArrayList<VideoInfo>();
            long totalDuration;
            // One-after-another style sends every video with its HDR type and sums all their
            // durations. Other styles use only the two clips passed in, summed or overlapped
            // according to the play mode.
            if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                totalDuration = 0;
                for (int i = 0; i < infoList.size(); i++) {
                    AudioInfo ai = (AudioInfo) infoList.get(i);
                    if (ai.isVideo()) {
                        VideoInfo vinfo = new VideoInfo();
                        vinfo.setPath(ai.getPath());
                        vinfo.setVideoFrameTime(ai.getVideoFrameTime());
                        int hdrTransferType = getHdrTransferType(Uri.fromFile(new File(ai.getPath())));
                        vinfo.setHdrVideo(hdrTransferType != 0);
                        vinfo.setHdrTransferType(hdrTransferType);
                        totalDuration += ai.getDuration();
                        vdList.add(vinfo);
                    }
                }
            } else {
                if (playMode == PlayMode.ONEAFTERANOTHER) {
                    totalDuration = duration1 + duration2;
                } else {
                    totalDuration = Math.max(duration1, duration2);
                }
            }
            String dest_path = output.getAbsolutePath();
            VideoProperty props = new VideoProperty();
            props.setSource_Path1(firstVideo.getPath());
            props.setSource_Path2(secondVideo.getPath());
            props.setDest_path(dest_path);
            props.setMode(style);
            props.setTotal_duration(totalDuration);
            int[] dimens;
            // Odd requested sizes are trimmed down to even.
            if (w % 2 != 0) {
                w = w - 1;
            }
            if (h % 2 != 0) {
                h = h - 1;
            }
            if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                // At source aspect, the first clip's size is kept unless it exceeds 1920x1080, in
                // which case it is fitted into that box.
                if (canvasSize[0] == -1) {
                    if (video1W > 1920 || video1H > 1080) {
                        dimens = JniUtils.getResizeDimensJni(MergeVideo.this, video1W, video1H, 1920f, 1080f);
                        video1W = dimens[0];
                        video1H = dimens[1];
                    }
                } else {
                    video1W = w;
                    video1H = h;
                }
                if (video1W % 2 != 0) {
                    video1W = video1W - 1;
                }
                if (video1H % 2 != 0) {
                    video1H = video1H - 1;
                }
                // One-after-another sends zero source sizes; the service gets the per-clip list in
                // vdList instead.
                dimens = new int[4];
            } else {
                // Other styles take the no-black-bar sizes, then fit the canvas either into
                // 1920x1080 (source aspect) or to the chosen w x h. Each source size is scaled by
                // the same ratio. Example: a 3840x1080 canvas resized to 1920x540 gives rx = 0.5,
                // so a 1920-wide source becomes 960.
                dimens = JniUtils.getInputDimensionsWithoutBlackBarsJni(MergeVideo.this, style, video1W, video1H, video2W, video2H);
                float rx, ry;
                if (canvasSize[0] == -1) {
                    video1W = dimens[4];
                    video1H = dimens[5];
                    if (video1W > 1920 || video1H > 1080) {
                        int[] resizedCanvas = JniUtils.getResizeDimensJni(MergeVideo.this, video1W, dimens[5], 1920f, 1080f);
                        video1W = resizedCanvas[0];
                        video1H = resizedCanvas[1];
                    }
                    rx = (float) video1W / dimens[4];
                    ry = (float) video1H / dimens[5];
                } else {
                    int[] resizedCanvas = JniUtils.getResizeDimensJni(MergeVideo.this, dimens[4], dimens[5], w, h);
                    rx = (float) resizedCanvas[0] / dimens[4];
                    ry = (float) resizedCanvas[1] / dimens[5];
                    video1W = w;
                    video1H = h;
                }
                // Rounds, then drops to the even value below when the result is odd. Example:
                // 961.4 rounds to 961 and becomes 960.
                dimens[0] = Math.round(dimens[0] * rx) % 2 == 0 ? Math.round(dimens[0] * rx) : Math.round(dimens[0] * rx) - 1;
                dimens[1] = Math.round(dimens[1] * ry) % 2 == 0 ? Math.round(dimens[1] * ry) : Math.round(dimens[1] * ry) - 1;
                dimens[2] = Math.round(dimens[2] * rx) % 2 == 0 ? Math.round(dimens[2] * rx) : Math.round(dimens[2] * rx) - 1;
                dimens[3] = Math.round(dimens[3] * ry) % 2 == 0 ? Math.round(dimens[3] * ry) : Math.round(dimens[3] * ry) - 1;
            }

            props.setSource_width1(dimens[0]);
            props.setSource_height1(dimens[1]);
            props.setVideo1Duration(duration1);
            props.setSource_width2(dimens[2]);
            props.setSource_height2(dimens[3]);
            props.setVideo2Duration(duration2);
            props.setVideo_width(video1W);
            props.setVideo_height(video1H);
            props.setVideo1FrameTime(firstVideo.getVideoFrameTime());
            props.setVideo2FrameTime(secondVideo.getVideoFrameTime());
            props.setAudioInfoArrayList(infoList);
            props.setVideoInfoArrayList(vdList);
            props.setPlayMode(playMode);
            // check for premium user
            boolean showWaterMark = shouldShowWatermark();
            props.setShowWaterMark(showWaterMark);
            // The on-screen container width is passed along with the watermark flag.
            props.setContainer_width(containerWidth);
            {
                // The HDR transfer types of the two main sources are sent both as flags and as raw
                // types: 1 for PQ, 2 for HLG, 0 for none.
                int first = getHdrTransferType(Uri.fromFile(new File(props.getSource_Path1())));
                int second = getHdrTransferType(Uri.fromFile(new File(props.getSource_Path2())));
                Log.i("VM_FFMPEG", "Two-input HDR transfer types: first=" + first + ", second=" + second + ", mode=" + style + ", playMode=" + playMode);
                props.setHdrFirstVideo(first != 0);
                props.setHdrSecondVideo(second != 0);
                props.setHdrFirstTransferType(first);
                props.setHdrSecondTransferType(second);
            }
            // Overlay geometry is sent only for PIP with a stored overlay size. The centre and
            // boxes come from the fields the drag listener writes.
            if (style == MergeUtil.STYLE_PIP && overlayWidth > 0 && overlayHeight > 0) {
                props.setCenterX(centerX);
                props.setCenterY(centerY);
                props.setOverlayWidth(savedOverlayWidth);
                props.setOverlayHeight(savedOverlayHeight);
                props.setOverlayFinalWidth(overlayFinalWidth);
                props.setOverlayFinalHeight(overlayFinalHeight);
                props.setOverlayFinaX(overlayFinalX);
                props.setOverlayFinaY(overlayFinalY);
                props.setOverlayRotation(overlayRotation);
                props.setCanvasWidth(canvasWidth);
                props.setCanvasHeight(canvasHeight);
                Log.d("value final model", "Overlay values -> " +
                        "centerX=" + centerX + ", centerY=" + centerY +
                        ", overlayWidth=" + savedOverlayWidth + ", overlayHeight=" + savedOverlayHeight +
                        ", overlayFinalWidth=" + overlayFinalWidth + ", overlayFinalHeight=" + overlayFinalHeight +
                        ", overlayFinaX=" + overlayFinalX + ", overlayFinaY=" + overlayFinalY);
            }
            // Check if the service is already running
            if (!isServiceRunning(VideoEncodeService.class)) {
                // The receiver is registered as not exported, so it takes broadcasts from inside
                // the app only. API 33 and later take the flag on the platform call; older
                // versions go through ContextCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("myBroadcastMergeVideo"), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    ContextCompat.registerReceiver(getApplicationContext(), progressReceiver, new IntentFilter("myBroadcastMergeVideo"), ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                receiverRegistered = true;
                // Only start the service if it is not running
                Intent serviceIntent = new Intent(this, VideoEncodeService.class);
                serviceIntent.putExtra("videoProperty", props);
                startService(serviceIntent);
                showProgressDialog();
            }
        } catch (Resources.NotFoundException e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        } catch (Error e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
            Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs ffprobe for the start_time of the audio streams and reports it in ms through the
     * listener. The shared audioStartOffsetMs is reset to 0 first and holds the parsed value
     * afterwards.
     */
    private void queryAudioStartTime(String audioPath, StartTimeListener listener) {
        audioStartOffsetMs = 0;
        // Quiet logging with bare key=value output, limited to audio streams, so a single stream
        // yields one "start_time=..." line.
        String[] cmd = {"-loglevel", "quiet", "-show_entries", "stream=start_time", "-select_streams", "a", "-of", "default=noprint_wrappers=1", audioPath};
        FFprobe.getInstance(MergeVideo.this).execute(cmd, new ExecuteBinaryResponseHandler() {

            @Override
            public void onProgress(String output) {
                Log.d("FFmpegFailed", " onProgress " + output);
            }

            @Override
            public void onFailure(String s) {
                Log.d("FFmpegFailed", " onFailure " + s);
                listener.onFailure(s);
            }

            @Override
            public void onSuccess(String s) {
                Log.d("FFmpegFailed", s);
                try {
                    // Whatever follows the removed prefix must parse as a decimal number of
                    // seconds, rounded half-up to three places. Example: 0.0235 becomes 0.024 and
                    // reports 24 ms. Anything that does not parse reports 0.
                    if (s.contains("start_time=")) {
                        s = s.replace("start_time=", "");
                        BigDecimal bd = new BigDecimal(s).setScale(3, RoundingMode.HALF_UP);
                        audioStartOffsetMs = bd.multiply(BigDecimal.valueOf(1000)).longValue();
                    } else {
                        audioStartOffsetMs = 0;
                    }
                } catch (Exception e) {
                    if (crashReporter != null) {
                        crashReporter.recordException(e, "Exception");
                    }
                    e.printStackTrace();
                    audioStartOffsetMs = 0;
                }
                listener.onStartTime(audioStartOffsetMs);
                Log.d("FFmpegFailed", s + " onSuccess " + audioStartOffsetMs);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        });
    }

    // Returns 1 for an ST 2084 (PQ) transfer, 2 for HLG, 0 otherwise; only the first video track is checked
    private int getHdrTransferType(Uri videoUri) {
        // The uri is opened through the content resolver, so callers pass file uris built from
        // paths. The extractor is released in finally on every path, and any error reports 0.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(videoUri, "r")) {
            if (pfd != null) {
                mediaExtractor.setDataSource(pfd.getFileDescriptor());
            }
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) continue;

                boolean hasHdrKeys =
                        format.containsKey(MediaFormat.KEY_COLOR_STANDARD) &&
                                format.containsKey(MediaFormat.KEY_COLOR_TRANSFER);
                // A video track without both colour keys is treated as SDR.
                if (!hasHdrKeys) break;

                int colorStandard = format.getInteger(MediaFormat.KEY_COLOR_STANDARD);
                int colorTransfer = format.getInteger(MediaFormat.KEY_COLOR_TRANSFER);
                if (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084) {
                    return 1;

                } else if (colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) {
                    return 2;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaExtractor.release();
        }
        return 0;
    }

    /**
     * Matches the service by class name among the running services. On Android 8 and later,
     * getRunningServices lists only the caller's own services, which covers VideoEncodeService.
     */
    public boolean isServiceRunning(Class serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restoration happens in initViews from the onCreate bundle; this override adds nothing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Pause and resume are forwarded to the current preview controller when one exists.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (watermark != null) watermark.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (watermark != null) watermark.onResume();
    }

    /**
     * Only a non-premium state produces a visible result, the premium-required dialog.
     */
    public void handlePremiumState(boolean isPremium) {
        if (!isPremium) {
            showPremiumRequiredError();
        }
    }

    /**
     * Premium opened this way returns through onPremiumResult, which starts the merge on success.
     */
    @Override
    public void openPremium() {
        Intent intent = new Intent(MergeVideo.this, PremiumActivity.class);
        premiumLauncher.launch(intent);
    }

    /**
     * Set by markPremium and kept in memory only. Once true, shouldShowWatermark returns false and
     * onPremiumRefresh removes the preview watermark.
     */
    Boolean premiumFlag = false;

    @Override
    public void markPremium() {
        premiumFlag = true;
    }

    @Override
    public void onPremiumRefresh() {
        if (premiumFlag) {
            if (watermark != null) {
                watermark.removeWatermark();
            }
            premiumFlag = true;
        }
    }

    /**
     * Entry point for saving, reached from saveClick, the ad flow and a premium result. At source
     * aspect the merge starts at once. With a chosen ratio, the user first picks an output size in
     * the resize dialog.
     */
    @Override
    public void startMergeFromSelection() {
        AudioInfo[] audioInfos = getVideoInfos(infoList);
        AudioInfo audioInfoOne = audioInfos[0];
        AudioInfo audioInfoTwo = audioInfos[1];
        if (canvasSize[0] == -1 && canvasSize[1] == -1) {
            startMerge(audioInfoOne, audioInfoTwo, -1, -1);
        } else {
            int[] resizeValues = getResources().getIntArray(2130903041);
            List<String> resizeNames = Arrays.asList(new String[]{getResources().getString(2131886576), getResources().getString(2131886577), getResources().getString(2131886578), getResources().getString(2131886579), getResources().getString(2131886580)});
            showResizeDialog(style, audioInfoOne, audioInfoTwo, resizeNames, resizeValues);
        }
    }

    /**
     * Offers premium or a rewarded ad to remove the watermark. Any failure while building the
     * dialog is swallowed.
     */
    public void showWatermarkRemoveDialog() {
        try {
            EventLogger.logEvent(this, "premium_click_tap_remove", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View optionView = LayoutInflater.from(this).inflate(R.layout.remove_watermark_option, null);
            builder.setView(optionView);
            AlertDialog alertDialog = builder.setCancelable(false).create();
            LinearLayout goPremium = optionView.findViewById(R.id.lin_go_premium);
            LinearLayout linRewardAd = optionView.findViewById(R.id.lin_reward_ad);
            ImageView dialogClose = optionView.findViewById(R.id.img_close_dialog);

            goPremium.setOnClickListener(v -> onGoPremiumClick(alertDialog, v));
            linRewardAd.setOnClickListener(v -> onRewardAdsClick(alertDialog, v));
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_REWARDED_ADS_CLOSE", null);
                    alertDialog.dismiss();
                }
            });

            // The window background is made transparent once the dialog is shown.
            alertDialog.show();
            // Set background transparent
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Sets up the window, inflates the layout, then runs initViews. app is assigned only after
     * initViews, so nothing inside initViews may read it before returning. crashReporter is
     * created last, so failures caught inside initViews skip its null-checked logging.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(MergeVideo.this, R.color.black));
        // From API 35 the layout is drawn edge to edge with light bar icons and relies on the
        // inset listener below; earlier versions run full screen without a title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
            WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(window, window.getDecorView());
            wic.setAppearanceLightStatusBars(true);
            wic.setAppearanceLightNavigationBars(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        EventLogger.logScreenView(this, "MERGE_VIDEO_SCREEN");
        setContentView(R.layout.videos_merge_screen);
        initViews(savedInstanceState);
        // The default padding applies until applyInsets replaces it with real bar sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View root = findViewById(R.id.layout_main);
            root.setPadding(0, DensityUtil.dpToPx(this, 24f), 0, DensityUtil.dpToPx(this, 16f));
            ViewCompat.setOnApplyWindowInsetsListener(root, MergeVideo::applyInsets);
            ViewCompat.requestApplyInsets(root);
        }
        if (getApplication() instanceof MainApplication) {
            app = ((MainApplication) getApplication());
        }
        // The launchers are registered during onCreate, which registerForActivityResult requires.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), perms -> onAudioPermissionResult(perms));
        notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), perms -> onNotificationPermissionResult(perms));
        premiumLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPremiumResult(result));
        crashReporter = new ErrorLogger();
    }

    /**
     * Unregisters the progress receiver when it is registered, and stops the worker thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiverRegistered) {
                getApplicationContext().unregisterReceiver(progressReceiver);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            if (crashReporter != null) {
                crashReporter.recordException(e, "Exception");
            }
            e.printStackTrace();
        }
        stopWorkerThread();
    }

    @Override
    public void onAdsClosed() {

    }

    /**
     * Saves the list and the choices that initViews restores. Overlay geometry is not saved, so a
     * recreated PIP screen starts with a default overlay.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("infoList", infoList);
        savedInstanceState.putInt("mode", style);
        if (playMode != null) {
            savedInstanceState.putInt("playMode", playMode.ordinal());
        } else {
            savedInstanceState.putInt("playMode", -1);
        }
        savedInstanceState.putInt("ratioPos", ratioPos);
        savedInstanceState.putInt("infoId", lastInfoId);
        savedInstanceState.putInt("indexUpdate", pendingIndex);
        // The tab is saved as whether the video panel is visible.
        savedInstanceState.putBoolean("isVideo", (videoPanel.getVisibility() == View.VISIBLE));
    }

    /**
     * Explains the notification permission; its button then launches the real request.
     */
    private void showPermissionRationale() {
        final Dialog dialog = new Dialog(MergeVideo.this, R.style.dialog_theme);
        dialog.setContentView(R.layout.notification_dialog);
        dialog.setCancelable(false);
        TextView title = (TextView) dialog.findViewById(R.id.notificatioPer);
        title.setTypeface(typeface);
        TextView rationaleTxt = (TextView) dialog.findViewById(R.id.rationale_text);

        rationaleTxt.setTypeface(typeface);

        title.setText(getResources().getString(R.string.notification_per_title));
        rationaleTxt.setText(getResources().getString(R.string.notification_per_message));

        Button gotIt = ((Button) dialog.findViewById(R.id.gotBtn));
        gotIt.setTypeface(typeface);
        gotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestNotificationPermission();
            }
        });
        dialog.show();
    }

    /**
     * Shows title in a yes/no layout. Cancel closes the screen and cancels the notification. With
     * enable true, the send button opens an email draft whose body is ok, then des, then device
     * info; the ok text is never placed on a button.
     */
    private void showReportDialog(String title, String ok, String des, boolean enable) {
        EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_REPORT_ALERT_SHOW", null);
        final Dialog dialog = new Dialog(MergeVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.yes_no_dialog);
        TextView header = ((TextView) dialog.findViewById(R.id.btn_message_header));
        header.setTypeface(typeface);
        TextView textView2 = ((TextView) dialog.findViewById(R.id.text_2));
        textView2.setTypeface(typeface);
        textView2.setText(title);
        Button cancel = ((Button) dialog.findViewById(R.id.cancel));
        cancel.setTypeface(typeface);
        cancel.setText(getResources().getString(R.string.cancels));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            }
        });
        Button send = ((Button) dialog.findViewById(R.id.ok));
        // With enable false, the send button is hidden, leaving cancel as the only way out.
        if (enable) {
            send.setTypeface(typeface);
            send.setText(getResources().getString(R.string.send));
            send.setVisibility(View.VISIBLE);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feed_back_mail)});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V3.1 23");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, ok + "\n\n" + des + "\n\n" + getResources().getString(R.string.info) + "\n" + DensityUtil.getDeviceInfo(MergeVideo.this));
                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        if (crashReporter != null) {
                            crashReporter.recordException(e, "Exception");
                        }
                        e.printStackTrace();
                    }
                }
            });
        } else {
            send.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Confirms leaving the screen.
     */
    public void showBackDialog() {
        EventLogger.logScreenView(this, "MERGE_VIDEO_SCREEN_BACK_ALERT_SHOW");
        final Dialog dialog = new Dialog(MergeVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.video_back_dialog);
        TextView header = ((TextView) dialog.findViewById(R.id.btn_message_header));
        header.setTypeface(typeface);
        TextView textView2 = ((TextView) dialog.findViewById(2131362746));
        textView2.setTypeface(typeface);
        Button yesBtn = ((Button) dialog.findViewById(R.id.yes_btn));
        yesBtn.setTypeface(typeface);
        // The yes_btn button only dismisses the dialog and is logged as the no click; no_btn
        // finishes the screen.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logScreenView(MergeVideo.this, "MERGE_VIDEO_SCREEN_ALERT_NO_CLICK");
                dialog.dismiss();
            }
        });
        Button noBtn = ((Button) dialog.findViewById(R.id.no_btn));
        noBtn.setTypeface(typeface);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logScreenView(MergeVideo.this, "MERGE_VIDEO_SCREEN_ALERT_YES_CLICK");
                finish();
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.windowTransition;
        dialog.show();
    }

    /**
     * Shows the remaining trials, or a premium prompt when none are left.
     */
    private void showPipDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            dialogView = LayoutInflater.from(this).inflate(R.layout.pip_feature_layout, null);
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.setCancelable(false).create();
            LinearLayout linearLayoutShareFeedback = dialogView.findViewById(R.id.lin_share_feedback);
            TextView pipTrial = dialogView.findViewById(R.id.pip_trial);
            // ttl is read once here and captured by the click handler, so the choice follows the
            // count at the moment the dialog opened.
            int ttl = getPipTrialRemaining();
            if (ttl > 0) {
                pipTrial.setText(ttl + getString(R.string.pip_trial));
            } else {
                pipTrial.setText(R.string.get_premium);
            }


            if (linearLayoutShareFeedback != null) {
                linearLayoutShareFeedback.setOnClickListener(v -> onFreeTrialClick(alertDialog, ttl, v));
            } else {
                Log.e("DialogDebug", "lin_share_feedback not found in layout!");
            }

            alertDialog.show();
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values holds output heights aligned with list; the width follows the chosen canvas ratio.
     */
    private void showResizeDialog(int modeType, AudioInfo firstVideo, AudioInfo secondVideo, List<String> list, int[] values) {
        final Dialog dialog = new Dialog(MergeVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.resize_dialog);
        ListView listView = (ListView) dialog.findViewById(R.id.resize_list);
        TextListAdapter ad = new TextListAdapter(MergeVideo.this, list);
        listView.setAdapter(ad);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long ids) {
                // Example: a 9:16 canvas and a value of 1280 give a width of (int)(1280 × 0.5625)
                // = 720, so startMerge receives 720x1280.
                int resize = values[position];
                float inRatio = (float) canvasSize[0] / canvasSize[1];
                int width = (int) (resize * inRatio);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("resize", resize);

                EventLogger.logEvent(MergeVideo.this, "PREMIUM_DISCOUNT_50_CLICK", map);
                startMerge(firstVideo, secondVideo, width, resize);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns a ratio index into canvasSize, then rebuilds the preview. Example: "9:16" becomes {9,
     * 16}, which buildVideoProperty fits into canvasContainer.
     */
    private void applyCanvasRatio(int ratioPos) {
        if (ratioPos == 0) {
            canvasSize = new int[]{-1, -1};
        } else {
            String sizeS = canvasRatios[ratioPos];
            String[] parts = sizeS.split(":");
            int[] sizeInt = new int[2];
            sizeInt[0] = Integer.parseInt(parts[0]);
            sizeInt[1] = Integer.parseInt(parts[1]);
            canvasSize = sizeInt;
        }
        // In PIP, any ratio change clears the stored overlay, so a default is placed again; the
        // cached default size is kept.
        if (style == MergeUtil.STYLE_PIP) {
            overlayX = -1;
            overlayY = -1;
            overlayWidth = -1;
            overlayHeight = -1;
            overlayRotation = 0f;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("canvas", this.ratioPos);
        map.put("style", style);
        map.put("play_mode", playMode);
        EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_VIDEO_INFORMATION", map);
        updateCanvasPreview(canvasSize[0], canvasSize[1]);
    }

    /**
     * A failed reward only shows a toast; the watermark stays.
     */
    @Override
    public void onRewardFailed(String rewardKey) {
        Toast.makeText(MergeVideo.this, R.string.failed_to_reward, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles every picker and screen result. Only RESULT_OK is processed, and each request code
     * is tested on its own.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For a replaced clip in PIP, the overlay and ratio are reset first, so
            // replaceVideoInfo rebuilds from source aspect.
            if (requestCode == requestChangeVideo) {
                try {
                    Uri uri = data.getData();
                    String path = uri.getPath();
                    if (path != null && pendingIndex != -1) {
                        if (style == MergeUtil.STYLE_PIP) {
                            resetOverlay();
                        }
                        replaceVideoInfo(pendingIndex, path);
                    }
                } catch (Exception | Error e) {
                    if (crashReporter != null) {
                        crashReporter.recordException(e, "Exception");
                    }
                    e.printStackTrace();
                    Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
                }
            }
            // Extra clips are accepted only in one-after-another style; other styles ignore this
            // result. Each clip gets a new id shared by its timeline item and its AudioInfo. The
            // item is added before addVideoInfo, which removes it again when reading fails.
            if (requestCode == requestPickVideo) {
                if (style == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {
                    Bundle args = data.getBundleExtra("bundle");
                    ParcelableUris parcelable = args.getParcelable("ParcelableUri");
                    if (parcelable != null) {
                        ArrayList<Uri> selectedUris = parcelable.getUris();
                        for (int i = 0; i < selectedUris.size(); i++) {
                            Uri uri = selectedUris.get(i);
                            String path = uri.getPath();
                            ++lastInfoId;
                            TimelineItem item = new TimelineItem(lastInfoId);
                            item.setPath(path);
                            timeline.addItem(item);
                            addVideoInfo(path, lastInfoId);
                        }
                    }
                }
            }
            // A picked audio track becomes a non-video entry with the next id, its end capped at
            // the current output length.
            if (requestCode == 0x300) {
                if (data != null) {
                    try {
                        EventLogger.logEvent(MergeVideo.this, "SELECT_AUDIO_PICKUP_AUDIO", null);
                        Bundle args = data.getBundleExtra("bundle");
                        AudioSelectionResult parcelable = args.getParcelable("audioInfo");
                        AudioInfo audioInfo = new AudioInfo();
                        String path = parcelable.getPath();
                        long duration = parcelable.getDuration();
                        ++lastInfoId;
                        audioInfo.setId(lastInfoId);
                        audioInfo.setPath(path);
                        audioInfo.setStartTime(0);
                        audioInfo.setCropStartTime(0);
                        // Example: a 90000 ms song with a 60000 ms output gets an end time of
                        // 60000 but keeps a duration of 90000.
                        if (duration > totalDuration) {
                            audioInfo.setEndTime(totalDuration);
                            audioInfo.setCropEndTime(totalDuration);
                        } else {
                            audioInfo.setEndTime(duration);
                            audioInfo.setCropEndTime(duration);
                        }
                        audioInfo.setDuration(duration);
                        audioInfo.setAudioName(parcelable.getName());
                        audioInfo.setEnable(1);
                        audioInfo.setShowInfo(true);
                        audioInfo.setVideo(false);
                        audioInfo.setVideoWidth(-1);
                        audioInfo.setVideoHeight(-1);
                        audioInfo.setHasAudio(true);
                        audioInfo.setVideoDuration(duration);
                        audioInfo.setAudioDuration(duration);
                        audioInfo.setVideoFrameTime(0);
                        adapter.addAudio(audioInfo);
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    } catch (Exception | Error e) {
                        if (crashReporter != null) {
                            crashReporter.recordException(e, "Exception");
                        }
                        e.printStackTrace();
                        Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // The crop window comes from the extras, defaulting to the old values. The play end
            // moves to the start plus the cropped length, capped at the output length. Example: a
            // start of 2000 and a crop of 5000-12000 give an end of 9000.
            if (requestCode == requestTrimAudio) {
                try {
                    EventLogger.logEvent(MergeVideo.this, "SELECT_AUDIO_TRIM_AUDIO", null);
                    int pos = data.getIntExtra("audioPos", 0);
                    AudioInfo audioInfo = (AudioInfo) infoList.get(pos);
                    long cropStartTime = data.getLongExtra("cropStartTime", audioInfo.getCropStartTime());
                    long cropEndTime = data.getLongExtra("cropEndTime", audioInfo.getCropEndTime());
                    long diffTime = cropEndTime - cropStartTime;
                    long playTime = audioInfo.getStartTime() + diffTime;
                    audioInfo.setCropStartTime(cropStartTime);
                    audioInfo.setCropEndTime(cropEndTime);
                    audioInfo.setEndTime(Math.min(playTime, totalDuration));
                    infoList.set(pos, audioInfo);
                    adapter.notifyItemChanged(pos);
                } catch (Exception | Error e) {
                    if (crashReporter != null) {
                        crashReporter.recordException(e, "Exception");
                    }
                    e.printStackTrace();
                    Toast.makeText(MergeVideo.this, getResources().getString(R.string.cannot_read_file), Toast.LENGTH_SHORT).show();
                }
            }
            // Closes the audio tutorial if it is open, then starts the crop tutorial.
            if (requestCode == requestCropTutorial) {
                if (audioTutorial.isShowing()) {
                    audioTutorial.dismiss();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_DONE_TUTORIAL", null);
                }
                if (cropTutorial != null) {
                    cropTutorial.show();
                }
            }
            Log.d("REQUEST_PREMIUM", "1111");
            // 1111 is the premium screen opened by onGoPremiumClick. The watermark is removed when
            // it no longer applies.
            if (requestCode == 1111) {
                if (!shouldShowWatermark()) {
                    watermark.removeWatermark();
                    EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_WATERMARK_REMOVED", null);
                } else {
                    EventLogger.logEvent(MergeVideo.this, "MERGE_WATERMARK_SHOW", null);
                }
            }
        }
    }

    /**
     * Watermark taps in the preview open the removal options.
     */
    private void onWatermarkClick() {
        Log.d("MergeVideo", "Watermark clicked in MergeVideo");
        EventLogger.logEvent(MergeVideo.this, "MERGE_WATERMARK_CLICK", null);
        showWatermarkRemoveDialog();
    }

    /**
     * Maps tutorial step keys to views. The button steps hide the popup first; the select steps
     * show it and target the list. Unknown keys return null.
     */
    @Override
    public View findTutorialTarget(String key) {
        switch (key) {
            case "CANVAS":
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                }
                return canvasButton;
            case "STYLE":
                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                }
                return styleButton;
            case "PLAY_MODE":

                if (popupContainerView.getVisibility() == View.VISIBLE) {
                    popupContainerView.setVisibility(View.INVISIBLE);
                }
                return playModeButton;
            case "CANVAS_SELECT":
            case "STYLE_SELECT":
            case "PLAY_MODE_SELECT":
                popupContainerView.setVisibility(View.VISIBLE);
                return popupList;
            // CROP_AUDIO targets the first fully visible audio row. With no such row, it falls
            // through to ENABLE_AUDIO, which ends at tutorialButton when no row is found either.
            case "CROP_AUDIO":

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    ItemViewHolder vh = (ItemViewHolder) recyclerView.findViewHolderForLayoutPosition(pos);
                    if (vh != null) return adapter.getTutorialTarget(vh);
                }
                // falls through to the audio enable target
            case "ENABLE_AUDIO":

                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null) {
                    int pos = lm.findFirstCompletelyVisibleItemPosition();
                    ItemViewHolder vh = (ItemViewHolder) recyclerView.findViewHolderForLayoutPosition(pos);
                    if (vh != null) return adapter.getCheckTarget(vh);
                }
                return tutorialButton;
            case "RESTART_TUTORIAL":
                return tutorialButton;
        }
        return null;
    }

    /**
     * Shown through handlePremiumState when premium is not active.
     */
    public void showPremiumRequiredError() {
        showErrorDialog(getResources().getString(R.string.premium_required), getResources().getString(R.string.premium_retry_message));
    }

    /**
     * A non-cancelable message dialog with only a cancel button visible.
     */
    private void showErrorDialog(String title, String message) {
        final Dialog dialog = new Dialog(MergeVideo.this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.yes_no_dialog);
        TextView header = ((TextView) dialog.findViewById(R.id.btn_message_header));
        header.setTypeface(typeface);
        header.setText(title);
        TextView textView2 = ((TextView) dialog.findViewById(R.id.text_2));
        textView2.setTypeface(typeface);
        textView2.setText(message);
        Button cancel = ((Button) dialog.findViewById(R.id.cancel));
        cancel.setTypeface(typeface);
        cancel.setText(getResources().getString(R.string.cancels));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes only the dialog when message equals one particular string
                // resource; any other message also finishes the screen.
                if (message.equals(getResources().getString(2131886240))) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        Button send = ((Button) dialog.findViewById(R.id.ok));
        send.setTypeface(typeface);
        send.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * The system back action goes through the same confirm dialog as the back button.
     */
    @Override
    public void onBackPressed() {
        EventLogger.logEvent(MergeVideo.this, "MERGE_VIDEO_SCREEN_BACK_CLICK", null);
        showBackDialog();
    }

    /**
     * The watermark shows only with an app instance, and only when premiumFlag, premium status and
     * the old-user preference are all unset. Without an app instance it never shows.
     */
    private boolean shouldShowWatermark() {
        boolean showWaterMark = false;
        if (app != null) {
            Log.d("premium", app.isPremiumUser() + "");
            // check for old user
            boolean oldUser = app.preferences.getBoolean(AdKey.IS_OLD_USER, false);
            if (!premiumFlag && !app.isPremiumUser() && !oldUser) {
                showWaterMark = true;
            }
        }
        return showWaterMark;
    }

    /**
     * Central refresh after any mode change. It logs the choice and switches the one-after-another
     * extras: the touch blocker, right padding, the add button and a plain play-mode label. It
     * updates the three labels, then recomputes the total, the times, the timeline and the
     * preview, in that order because recalculateTimes needs the fresh total.
     */
    private void applyModeUi(int styleValue, PlayMode playModeValue, int ratioValue) {
        String playModeStr = playModeValue.toString();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("canvas", ratioValue);
        map.put("style", styleValue);
        map.put("play_mode", playModeStr);
        EventLogger.logEvent(this, "MERGE_VIDEO_SCREEN_VIDEO_INFORMATION", map);
        // In one-after-another style the blocker consumes every touch that lands on it.
        if (styleValue == MergeUtil.STYLE_ONE_AFTER_ANOTHER) {

            touchBlocker.setBackgroundColor(Color.TRANSPARENT);
            touchBlocker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            timelineContainer.setPadding(0, 0, DensityUtil.dpToPx(this, 50), 0);
            addVideoButton.setVisibility(View.VISIBLE);
            playModeLabel.setBackground(null);
        } else {
            timelineContainer.setPadding(0, 0, 0, 0);
            addVideoButton.setVisibility(View.GONE);
            touchBlocker.setBackgroundColor(Color.TRANSPARENT);
            touchBlocker.setOnTouchListener(null);
            Drawable dropdown = ContextCompat.getDrawable(this, R.drawable.dropdown);
            if (dropdown != null) {
                playModeLabel.setBackground(dropdown);
            }
        }
        // These lookups rely on a style of 1 to 4, on play-mode ordinals matching playModeNames,
        // and on ratioValue lying within canvasRatios.
        styleLabel.setText(styleNames[styleValue - 1]);
        playModeLabel.setText(playModeNames[playModeValue.ordinal()]);
        canvasLabel.setText(canvasRatios[ratioValue]);
        if (styleValue == MergeUtil.STYLE_PIP) {
            resetPipButton.setVisibility(View.VISIBLE);
        } else {
            resetPipButton.setVisibility(View.GONE);
        }
        // computeTotalDuration reads playMode, so the caller must set it before this call.
        totalDuration = computeTotalDuration(infoList);
        recalculateTimes(totalDuration, styleValue, infoList);
        refreshTimeline(infoList);
        applyCanvasRatio(ratioValue);
    }

    /**
     * Clears all stored PIP geometry, including the cached default size, returns to source aspect
     * and rebuilds the preview.
     */
    private void resetOverlay() {
        overlayX = -1;
        overlayY = -1;
        overlayWidth = -1;
        overlayHeight = -1;
        overlayRotation = 0f;
        defaultOverlayWidth = -1;
        defaultOverlayHeight = -1;
        int resetPos = 0;
        ratioPos = resetPos;
        canvasLabel.setText(canvasRatios[resetPos]);
        applyCanvasRatio(resetPos);
    }

    /**
     * Both paths end in openHomeAndFinish: directly on older versions, or through
     * onNotificationPermissionResult after the prompt.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only API 33+ requires runtime permissions
            notificationPermissionLauncher.launch(new String[]{android.Manifest.permission.POST_NOTIFICATIONS});
        } else {
            // For API < 33, permission is automatically granted at install time
            openHomeAndFinish();
        }
    }
}
