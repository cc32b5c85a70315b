/*
 * Screen for choosing videos. It builds the picker presenter and hosts the picker view passed to
 * setDisplayMediaPickerView. It also implements MediaPickerView, so the presenter can show
 * messages, close the screen and open a three-step permission tutorial panel. The intent's
 * comingActivity extra sets how many videos may be picked. Button clicks are forwarded to the
 * presenter. Each resume re-checks the video permission overlay and the banner's premium state,
 * then asks the presenter to refresh media.
 */
package com.torrolin.videomerge.video_picker;

import analytics.EventLogger;

import app.ads.AdKey;

import selectvideo.MediaPickerView;
import selectvideo.SelectVideoPresenter;

import util.PermissionHelper;
import util.DensityUtil;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.torrolin.videomerge.MainApplication;
import com.torrolin.videomerge.R;

public class SelectVideoActivity extends AppCompatActivity implements MediaPickerView {

    /**
     * Built at the end of onCreate, after initViews has already wired the click handlers. That is
     * why every handler and lifecycle hook checks it for null.
     */
    private SelectVideoPresenter presenter;
    /**
     * Passed to setMaxCount in onCreate: 10 when coming from Merge, 1 from ChangeVideo, and 2 for
     * any other value.
     */
    private int mode = 2;
    /**
     * Replaced in onCreate by the intent extra of the same name.
     */
    private String comingActivity = "";
    private LinearLayout panel;
    private View emptyView;
    private ImageView stepImage, stepIcon1, stepIcon2, stepIcon3;
    private ImageButton prevButton, nextButton;
    private LinearLayout actionLayout;
    private TextView titleText, skipText, confirmText;
    private RelativeLayout overlay;
    private Typeface typeface;
    private ImageButton backButton;
    /**
     * Set in initViews only when the Application is a MainApplication. While it stays null, no
     * banner is created and the premium check in onResume is skipped.
     */
    private MainApplication app = null;
    /**
     * Banner created in onCreate. It is paused and resumed with the activity, destroyed in
     * onDestroy, and removed and set to null on a resume where the user is premium.
     */
    private banner.BannerAdController adController = null;


    /**
     * Pads the view by the system bar insets only when both the top and bottom insets are
     * positive. For example, a top inset of 0 with a bottom inset of 48 leaves the earlier
     * 24dp/16dp padding in place. The insets are returned as given, not consumed.
     */
    private static WindowInsetsCompat applyInsetPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        int topInset = systemBars.top;
        int bottomInset = systemBars.bottom;
        if (topInset > 0 && bottomInset > 0) {
            v.setPadding(systemBars.left, topInset, systemBars.right, bottomInset);
        }
        return insets;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventLogger.logScreenView(this, "SELECT_VIDEO_SCREEN");

        Window window = getWindow();
        // On API 35 and up the window draws edge to edge, with dark icons for the light-colored
        // bars. Older versions instead drop the title bar and go fullscreen.
        window.setNavigationBarColor(ContextCompat.getColor(SelectVideoActivity.this, R.color.voiceover_nav_bg));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(ContextCompat.getColor(SelectVideoActivity.this, R.color.voiceover_nav_bg));
            WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);
            insetsController.setAppearanceLightNavigationBars(true);
        } else {
            // Must happen before setContentView, which is why initViews is only called after this
            // block.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View rootView = findViewById(R.id.select_media_container);

            // Fixed padding applied at once. The insets listener replaces it once insets with
            // nonzero top and bottom arrive, and requestApplyInsets asks for that dispatch.
            int topPadding = DensityUtil.dpToPx(SelectVideoActivity.this, 24.0F);
            int bottomPadding = DensityUtil.dpToPx(SelectVideoActivity.this, 16.0F);

            rootView.setPadding(0, topPadding, 0, bottomPadding);

            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
                    applyInsetPadding(v, insets)
            );

            ViewCompat.requestApplyInsets(rootView);
        }

        // Used by the dialog built in showMessage.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "ROBOTO-REGULAR_0.TTF");
        comingActivity = getIntent().getStringExtra("comingActivity");

        if(comingActivity.equals("Merge")){
            mode=10;
        } else if(comingActivity.equals("ChangeVideo")){
            mode=1;
        } else {
            mode=2;
        }

        // The presenter gets the limit chosen above and the caller name as its action.
        presenter = VideoPickerPresenter.builder(this)
                .setMaxCount(mode)
                .setAction(comingActivity)
                .build();

        if(app != null){
            // Uses the stored banner key for this screen, or 0 when none is saved.
            int bannerKey =app.preferences.getInt(AdKey.SELECT_VIDEO_ACTIVITY_TOP_BANNER,0);
            adController = app.adManager.showBanner(findViewById(R.id.banner_container ),bannerKey,true);
        }
    }

    /**
     * Inflates the layout, caches the views used by the tutorial, overlay and dialogs, and routes
     * their clicks to the presenter. Skip dismisses the tutorial, confirm requests permissions,
     * the action layout opens app settings and the back button goes back.
     */
    public void initViews() {
        setContentView(R.layout.activity_select_video);
        if(getApplication() instanceof MainApplication){
            app=(MainApplication) getApplication();
        }
        emptyView = findViewById(R.id.emptyView);
        panel = findViewById(R.id.layPanel);
        stepImage = findViewById(R.id.imageView);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);
        stepIcon1 = findViewById(R.id.stepIcon1);
        stepIcon2 = findViewById(R.id.stepIcon2);
        stepIcon3 = findViewById(R.id.stepIcon3);
        actionLayout = findViewById(R.id.action_layout);
        titleText = findViewById(R.id.title_text);
        overlay = findViewById(R.id.overlay);
        skipText = findViewById(R.id.skip_text);
        confirmText = findViewById(R.id.confirm_text);
        backButton = findViewById(R.id.ib_back);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) presenter.dismissDialog();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) presenter.requestPermissions();
            }
        });
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) presenter.openAppSettings();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) presenter.onBackPressed();
            }
        });
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each call adds another child to the container; nothing already there is removed.
     */
    @Override public void setDisplayMediaPickerView(View view) {
        FrameLayout container = findViewById(R.id.display_picker_video_container);
        container.addView(view);
    }

    /**
     * Back is handed to the presenter, which can call close for the real back action. With
     * no presenter, back does nothing.
     */
    @Override public void onBackPressed() {
        if (presenter != null) {
            EventLogger.logEvent(this, "SELECT_VIDEO_BACK_CLICK", null);
            presenter.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The banner is released before the presenter is torn down.
        if(adController != null) adController.destroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if(adController != null) adController.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the overlay follows a permission granted or revoked while
        // the activity was in the background.
        boolean hasPermission = PermissionHelper.hasPermission(this, PermissionHelper.PermissionType.VIDEO);
        if (hasPermission) {
            hideOverlay();
        } else {
            showOverlay();
        }

        // A premium user has the banner removed for good; the field is cleared so later pause,
        // resume and destroy calls skip it.
        if(app != null && app.isPremiumUser()){
            if(adController != null){
                adController.remove();
                adController = null;
            }
        }else {
            if(adController != null) adController.resume();
        }

        if (presenter != null) {
            // Media is refreshed each time the screen returns, after the permission state has been
            // re-read.
            presenter.refreshMedia();
            presenter.checkEncodingService();
        }
    }

    /**
     * The tutorial step lasts across showPermissionDialog calls, in the range 0..2. Prev is hidden at 0 and
     * Next at 2. The listener guards also keep it in range.
     */
    private int step = 0;
    /**
     * Sets the image, the selected indicator dot, the title, and Prev/Next visibility for one
     * tutorial step. A value outside 0..2 changes nothing.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                stepImage.setImageResource(R.drawable.ic_steps1);
                stepIcon1.setImageResource(R.drawable.ic_select);
                stepIcon2.setImageResource(R.drawable.ic_unselect);
                stepIcon3.setImageResource(R.drawable.ic_unselect);
                titleText.setText(R.string.step_1_text);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                stepImage.setImageResource(R.drawable.ic_steps2);
                stepIcon1.setImageResource(R.drawable.ic_unselect);
                stepIcon2.setImageResource(R.drawable.ic_select);
                stepIcon3.setImageResource(R.drawable.ic_unselect);
                titleText.setText(R.string.step_2_text);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                stepImage.setImageResource(R.drawable.ic_steps3);
                stepIcon1.setImageResource(R.drawable.ic_unselect);
                stepIcon2.setImageResource(R.drawable.ic_unselect);
                stepIcon3.setImageResource(R.drawable.ic_select);
                titleText.setText(R.string.step_3_text);
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;
        }
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Calls the default back handling directly, bypassing this class's override, which only
     * forwards back to the presenter.
     */
    @Override public void close() {
        super.onBackPressed();
    }

    public void showOverlay(){
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a non-cancelable dialog with only an OK button, styled with the regular typeface. OK
     * dismisses it and, when closeActivity is true, also finishes the activity.
     */
    @Override public void showMessage(String message, boolean closeActivity) {

        Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);
        TextView messagetitle = dialog.findViewById(R.id.tv_title);
        messagetitle.setTypeface(typeface);
        TextView messageText = dialog.findViewById(R.id.tv_message);
        Button cancel = dialog.findViewById(R.id.btn_cancel);
        Button ok = dialog.findViewById(R.id.btn_ok);

        messageText.setText(message);
        messageText.setTypeface(typeface);
        cancel.setVisibility(View.GONE);
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if(closeActivity){
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Hides the tutorial panel and shows the empty view in its place. Returns true only if the
     * panel was visible, so a caller can tell whether anything was dismissed.
     */
    @Override public boolean dismissDialog() {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    @Override
    public void showPermissionDialog() {

        // The panel reopens at the remembered step rather than at step 0.
        panel.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        showStep(step);

        // Listeners are replaced on each call rather than added, so repeated showPermissionDialog calls don't
        // stack handlers.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step > 0) {
                    step--;
                    showStep(step);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step < 2) {
                    step++;
                    showStep(step);
                }
            }
        });
        // Makes the action layout visible, whose click opens app settings through the presenter.
        actionLayout.setVisibility(View.VISIBLE);
    }
}
