/*
 * Activity that lists saved videos from the app's output directory in a three-column grid and
 * routes a chosen video to the share screen, a delete flow or a premium screen. onCreate sets up
 * the window, views and banner ad, then calls loadVideos, which queries VideoStore and wires tap
 * and long-press handlers on a new adapter. The open path stores the tapped Uri in selectedUri,
 * checks that it has a video track, and either hands control to the ad manager (with this activity
 * as ActionCallback) or calls openShare directly. The delete path stores the Uri in pendingUri,
 * and the ResultCallback methods onVideoDeleted and onError consume and clear it. openPremium and
 * handleLauncherResult use resultLauncher, so a successful premium screen result continues to
 * openShare with the still-stored selectedUri.
 */
package com.torrolin.videomerge;

import app.ads.AdKey;

import adcallback.ActionCallback;

import banner.BannerAdController;

import util.DensityUtil;
import util.VideoStore;

import filecallback.ResultCallback;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torrolin.videomerge.service.VideoEncodeService;

import java.util.List;

import logging.ErrorLogger;

import adapter.VideoAdapter;

/**
 * Implements both ActionCallback (openShare, openPremium) and ResultCallback (onVideoDeleted,
 * onError), so ad and file operations report back into this activity's state.
 */
public class SavedVideos extends AppCompatActivity implements ActionCallback, ResultCallback {
    private ImageView backButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private VideoAdapter adapter;
    /**
     * Replaced on every loadVideos call; onVideoDeleted removes pendingUri from it using the
     * list's equals-based remove.
     */
    private List videoList;
    private String way;
    /**
     * Used with the tag "video" in onCreate to cancel one specific notification.
     */
    private int notificationId = 112;
    private Typeface typeface;
    ErrorLogger logger;
    private MainApplication app = null;
    /**
     * selectedUri is the video to open or share; pendingUri is the video awaiting a delete result
     * and is cleared once a result callback runs.
     */
    private Uri selectedUri = null, pendingUri = null;
    private ActivityResultLauncher<Intent> resultLauncher;
    private BannerAdController bannerAd = null;

    /**
     * Rebuilds the grid from scratch: queries mp4, m4v and mov files newest first, creates a fresh
     * adapter and listener, or shows the empty placeholder when nothing is found.
     */
    private void loadVideos() {
        String parentFile = getResources().getString(R.string.outputDir);
        videoList = VideoStore.query(this, parentFile, new String[]{"mp4", "m4v", "mov"}, VideoStore.SortOrder.DATE_DESC, logger);
        if (videoList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.mylayout).setVisibility(View.GONE);
            adapter = new VideoAdapter(this, videoList, false);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final int position, final Uri path) {
                    selectedUri = path;
                    // A file without a video track, for example an unfinished encode, gets a toast
                    // instead of being opened.
                    boolean hasVideo = hasVideoTrack(selectedUri);
                    if(hasVideo){
                        if (app != null) {
                            // The ad unit id comes from preferences with a default of 0; passing
                            // this activity as the callback lets the ad manager reach openShare or
                            // openPremium afterwards.
                            int savedId = app.preferences.getInt(AdKey.SAVED_VIDEO_INTERSTITIAL, 0);
                            app.adManager.showInterstitial(SavedVideos.this, savedId, SavedVideos.this);
                        } else {
                            // Without a MainApplication there is no ad manager, so sharing starts
                            // immediately.
                            openShare();
                        }
                    }else {
                        Toast.makeText(app, getResources().getString(R.string.video_encoding_failed), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onItemLongClick(int position, final Uri path) {
                    showItemMenu(path);
                }
            });
        } else {
            findViewById(R.id.mylayout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Runs in both branches so the swipe-to-refresh spinner stops whether or not videos were
        // found.
        refreshLayout.setRefreshing(false);
    }

    /**
     * The dialog's cancel button passes this activity as the ResultCallback to
     * VideoStore.shareVideo, so its outcome arrives in onVideoDeleted or onError; a thrown
     * exception is logged and shown as a long toast.
     */
    private void showOptionsDialog(final Uri uri) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_options);
        Button sharevideo = dialog.findViewById(R.id.share_dialog_button);
        sharevideo.setTypeface(typeface);
        sharevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        Button cancel = dialog.findViewById(R.id.cancel_dialog_button);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    VideoStore.shareVideo(SavedVideos.this, uri, SavedVideos.this, logger);
                } catch (Exception e) {
                    if (logger != null) logger.recordException(e, "Exception");
                    Toast.makeText(SavedVideos.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        // Must be set before show() so the custom window animation applies when the dialog
        // appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
    }

    /**
     * Long-press menu: play repeats the tap logic, delete moves on to showOptionsDialog, and
     * cancel just closes the menu.
     */
    private void showItemMenu(final Uri path) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_play_video_options);
        TextView play = dialog.findViewById(R.id.play_video_dialog);
        TextView del = dialog.findViewById(R.id.delete_video_dialog);
        TextView cancel = dialog.findViewById(R.id.cancel_video_dialog);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the check so openShare, possibly called later from an ad callback,
                // still knows which video was picked.
                selectedUri = path;
                dialog.dismiss();
                boolean hasVideo = hasVideoTrack(selectedUri);
                if(hasVideo){
                    if (app != null) {
                        int savedId = app.preferences.getInt(AdKey.SAVED_VIDEO_INTERSTITIAL, 0);
                        app.adManager.showInterstitial(SavedVideos.this, savedId, SavedVideos.this);
                    } else {
                        openShare();
                    }
                }else {
                    Toast.makeText(app, getResources().getString(R.string.video_encoding_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before opening the next dialog so onVideoDeleted knows which list entry to
                // remove once the result arrives.
                pendingUri = path;
                SavedVideos.this.showOptionsDialog(pendingUri);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Scans the running services reported by ActivityManager, with no count limit, and compares
     * fully qualified class names, returning false when none match.
     */
    public boolean isServiceRunning(Class<?> cls) {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infoList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : infoList)
            if (cls.getName().equals(info.service.getClassName()))
                return true;
        return false;
    }

    @Override
    public void openPremium() {
        Intent premiumIntent = new Intent(this, PremiumActivity.class);
        resultLauncher.launch(premiumIntent);
    }

    /**
     * Returns true only when the METADATA_KEY_HAS_VIDEO value is exactly "yes"; a null value, any
     * Exception or Error while reading, all give false.
     */
    private boolean hasVideoTrack(Uri uri) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            return hasVideo != null && hasVideo.equals("yes");

        } catch (Exception | Error e) {
            if (logger != null) logger.recordException(e, "Exception");
        } finally {
            try {
                if (retriever != null) retriever.release();
            } catch (Exception e) {
                if (logger != null) logger.recordException(e, "Exception");
            }
        }
        return false;
    }

    // Applies the system bar insets as padding only when both top and bottom insets are present.
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // For example, with top 0 and bottom 48 the view keeps the 24 dp and 16 dp padding set in
        // onCreate; the insets are returned unconsumed either way so child views still receive
        // them.
        if (systemBars.top <= 0 || systemBars.bottom <= 0) {
            return insets;
        }
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Registered in onCreate; only RESULT_OK moves on to sharing, while any other result leaves
     * the user on this screen.
     */
    private void handleLauncherResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            openShare();
        }
    }

    @Override
    public void onVideoDeleted() {
        videoList.remove(pendingUri);
        adapter.notifyDataSetChanged();
        if (videoList.size() == 0)
            findViewById(R.id.mylayout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.mylayout).setVisibility(View.GONE);
        pendingUri = null;
    }

    @Override
    public void openShare() {
        // A null selectedUri shows an encoding-failed message instead of starting ShareActivity;
        // the "WhichActivity" extra tells the share screen it was opened from here.
        if (selectedUri != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("WhichActivity", "saved");
            intent.setData(selectedUri);
            startActivity(intent);
        } else {
            showMessageDialog(getResources().getString(R.string.video_encoding_failed));
        }
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
        // Clearing pendingUri keeps a later onVideoDeleted from removing an entry tied to this
        // failed attempt.
        pendingUri = null;
    }

    private void showMessageDialog(String msg) {
        // Non-cancelable with the cancel button hidden, so OK is the one way to close it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.custom_message_dialog);
        dialog.setCancelable(false);
        TextView heading = dialog.findViewById(R.id.heading_text);
        heading.setTypeface(typeface);
        TextView message = dialog.findViewById(R.id.textView1);
        message.setText(msg);
        message.setTypeface(typeface);
        final Button ok = dialog.findViewById(R.id.ok_btn);
        Button cancel = dialog.findViewById(R.id.cancel_btn);
        cancel.setVisibility(View.GONE);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from startActivityForResult-style requests go to VideoStore, which decides by
        // request code whether they belong to it.
        VideoStore.handleResult(requestCode, resultCode, data, logger);
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification this activity may be alone in its task, so back clears
        // the task and starts MainActivity instead of simply leaving.
        String way = getIntent().getStringExtra("way");
        if (way != null && way.equals("notification")) {
            Intent intent = new Intent(SavedVideos.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
        // On Android 15 and above the layout draws edge to edge with light system bars; older
        // versions use a no-title full-screen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

            WindowInsetsControllerCompat controller =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            controller.setAppearanceLightStatusBars(true);
            controller.setAppearanceLightNavigationBars(true);
        } else {
            // Window features must be requested before setContentView, which is why this branch
            // runs first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_saved_videos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View topBar = findViewById(R.id.topBar);
            // Base padding of 24 dp top and 16 dp bottom; the insets listener replaces it with the
            // real system bar sizes when both are present.
            topBar.setPadding(0, DensityUtil.dpToPx(this, 24.0f), 0, DensityUtil.dpToPx(this, 16.0f));
            ViewCompat.setOnApplyWindowInsetsListener(topBar, SavedVideos::applySystemBarPadding);
            ViewCompat.requestApplyInsets(topBar);
        }
        // app stays null if the application is another type, and every ad and premium step checks
        // for that.
        if (getApplication() instanceof MainApplication) app = (MainApplication) getApplication();
        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        backButton = findViewById(R.id.back);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.swipeContainer);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        way = getIntent().getStringExtra("way");
        // The encode notification is cleared when arriving from it or when the encode service is
        // no longer running, so it is left alone during an active encode.
        if (("notification".equals(way) || (!isServiceRunning(VideoEncodeService.class)))) {
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) nMgr.cancel("video", notificationId);
        }
        // Created before the first loadVideos call so the query and the tap handlers get a
        // non-null logger.
        logger = new ErrorLogger();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The placeholder's button reruns the query, the same way a swipe refresh does.
        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideos();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
            }
        });
        loadVideos();
        if (app != null) {
            int bottomId = app.preferences.getInt(AdKey.SAVED_VIDEOS_BOTTOM_BANNER, 0);
            // The banner id comes from preferences with a default of 0; the controller is kept for
            // the pause, resume and destroy calls below.
            bannerAd = app.adManager.loadBanner(findViewById(R.id.adContainer), bottomId, false);
        }
        // Registration has to happen during onCreate, before the activity is started, or launching
        // would fail.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleLauncherResult
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed only if it still exists; onResume sets it to null for premium
        // users.
        if (bannerAd != null) bannerAd.destroy();
        if (adapter != null) {
            adapter = null;
        }
        if (videoList != null) {
            videoList = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the banner while the activity is hidden is matched by resume in onResume.
        if (bannerAd != null) bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who became premium, for example on PremiumActivity, has the banner removed for
        // good on return; otherwise an existing banner resumes.
        if (app != null && app.isPremiumUser()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null) bannerAd.resume();
        }
    }
}
