/*
 * Runs a video picker screen. The constructor checks that the given context is an
 * AppCompatActivity that also implements MediaPickerView, registers a permission launcher, builds
 * a styled MediaPicker for video files and hands the picker's view to the screen. When the picker
 * reports a selection, each Uri is resolved to a file path and checked for a video track on a
 * background HandlerThread that is started on first use. The result is posted back to the main
 * thread, where handleMediaSelection either returns the list to the calling activity or opens
 * MergeVideo, depending on the action string and maxCount. Context, activity and view are held
 * through weak references, and onDestroy stops the worker thread and clears references.
 */
package com.torrolin.videomerge.video_picker;

import selectvideo.MediaPickerView;
import selectvideo.SelectVideoPresenter;

import utils.FileUtils;
import util.PermissionHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torrolin.videomerge.MergeVideo;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.service.VideoEncodeService;

import logging.ErrorLogger;
import mediapicker.MediaPicker;
import mediapicker.MediaPickerBuilder;
import parcel.ParcelableUris;
import pickerconfig.AspectRatio;
import pickerconfig.SelectionConfig;
import pickerstyle.PickerStyle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the screen's SelectVideoPresenter and the MediaPicker's listener, so picker
 * events arrive here and become calls on the MediaPickerView.
 */
public class VideoPickerPresenter implements SelectVideoPresenter, MediaPicker.Listener {

    /**
     * Registered in the constructor because AndroidX requires registerForActivityResult before the
     * activity reaches STARTED, so the presenter has to be built while the activity is being
     * created.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Stays null if the picker was never built, which is why refreshMedia, onBackPressed and
     * onPermissionsResult check it first.
     */
    private MediaPicker mediaPicker;

    // Fields for threading
    private Handler backgroundHandler;
    /**
     * Both handlers are assigned only in startBackgroundThread, so they are null until the first
     * non-empty selection. processSelectedUris can rely on mainHandler because it only runs after
     * that method has run.
     */
    private Handler mainHandler;

    /**
     * Weak so the presenter does not keep a destroyed activity alive; callers re-read it with
     * get() and skip UI work when it returns null.
     */
    private WeakReference<MediaPickerView> pickerViewRef;

    /**
     * In the default mode a selection is accepted only when its size equals this value; it is also
     * passed to the picker as its maximum selection.
     */
    private int maxCount = 1;
    /**
     * Never changed from -1 here; it is passed to setSortOrder unchanged.
     */
    private int sortOrder = -1;
    /**
     * Picks the delivery path in handleMediaSelection: "Merge", "ChangeVideo", or any other value,
     * including the empty default.
     */
    private String action = "";
    private WeakReference<Context> contextRef = null;
    private WeakReference<Activity> activityRef = null;

    // Background thread
    private HandlerThread backgroundThread = new HandlerThread("BackgroundHandlerThread");

    /**
     * The checks run in order: null context, then not a MediaPickerView, then not an Activity.
     * Each one throws a RuntimeException before any picker setup happens.
     */
    public VideoPickerPresenter(Builder builder) {
        if (builder.context == null) {
            throw new RuntimeException("Context Cannot Be Null");
        }
        this.contextRef = new WeakReference<>(builder.context);
        this.maxCount = builder.maxCount;
        this.action = builder.action;
        if (!(builder.context instanceof MediaPickerView)) {
            throw new RuntimeException("MediaPickerView can not be null");
        }
        pickerViewRef = new WeakReference<>((MediaPickerView) builder.context);

        if (!(builder.context instanceof Activity)) {
            throw new RuntimeException("Context should be an Activity");
        }
        activityRef = new WeakReference<>((Activity) builder.context);

        // Casts to AppCompatActivity, so the context must be one. The callback ignores which
        // permissions were granted and just forwards the map to onPermissionsResult.
        permissionLauncher = ((AppCompatActivity) builder.context).registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionsResult(result)
        );

        if (contextRef.get() != null) {
            // Extension filter passed to setExtensions when the picker is built below.
            String[] mExtensions = new String[]{"mp4", "m4v", "mov", "MOV", "quicktime", "flv", "3gp", "mkv"};
            // Colours are resolved once from resource ids and shared by all the style builders
            // below.
            int red = ContextCompat.getColor(contextRef.get(), 2131099735);
            int blue = ContextCompat.getColor(contextRef.get(), 2131099725);
            int white = ContextCompat.getColor(contextRef.get(), 2131099735);
            int grey = ContextCompat.getColor(contextRef.get(), 2131099724);
            int highlighted = ContextCompat.getColor(contextRef.get(), 2131099713);
            int selectionTextColor = ContextCompat.getColor(contextRef.get(), 2131099694);
            // Icons are decoded once. playIcon goes on the media tiles and durationIcon on the
            // duration badge.
            Bitmap playIcon = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_large_play);
            Bitmap durationIcon = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_c_item_duration);

            // The style builders are not built here; they are passed unbuilt to
            // MediaPickerBuilder, which receives all five.
            PickerStyle.Builder folderStyle = PickerStyle.builder(contextRef.get())
                    .setShadowEnabled(false).setTextColors(red, red).
                    setBackgroundColors(blue, blue).
                    setTextSize(14).
                    setStroke(red, highlighted, 2).
                    setFont("ROBOTO-REGULAR_0.TTF").
                    setGravity(Gravity.CENTER).
                    setHorizontalMargin(2).
                    setVerticalMargin(2).
                    setScaleType(ImageView.ScaleType.CENTER_CROP).
                    setPlaceholder("load_image", 50, 50).
                    setErrorImage("img_error");

            PickerStyle.Builder mediaStyle = PickerStyle.builder(contextRef.get())
                    .setShadowEnabled(false).setTextColors(red, red).
                    setBackgroundColors(blue, blue)
                    .setTextSize(12)
                    .setFont("ROBOTO-REGULAR_0.TTF")
                    .setGravity(Gravity.CENTER)
                    .setStroke(red, highlighted, 2)
                    .setHorizontalMargin(2)
                    .setVerticalMargin(2)
                    .setPlaceholder("load_image", 50, 50)
                    .setErrorImage("img_error")
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setShowOverlay(false)
                    .setIcon(30, 30, 5, playIcon, 13, 13);

            PickerStyle.Builder badgeStyle = PickerStyle.builder(contextRef.get())
                    .setShadowEnabled(false)
                    .setCornerRadius(5)
                    .setHorizontalMargin(1)
                    .setBackgroundColors(grey, grey)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setShowOverlay(true)
                    .setIcon(18, 18, 2, durationIcon, 11, -1)
                    .setPlaceholder("load_image", 50, 50)
                    .setStroke(highlighted, highlighted, 2)
                    .setHorizontalMargin(2)
                    .setVerticalMargin(2)
                    .setErrorImage("img_error")
                    .setGravity(Gravity.CENTER);

            PickerStyle.Builder checkStyle = PickerStyle.builder(contextRef.get())
                    .setBackgroundColors(grey, grey)
                    .setTextColors(red, red)
                    .setFont("ROBOTO-REGULAR_0.TTF")
                    .setGravity(Gravity.CENTER_VERTICAL)
                    .setTextSize(15)
                    .setCheckBox(true, "check", "uncheck", 20, 20, 5, 15);
            PickerStyle.Builder previewStyle = PickerStyle.builder(contextRef.get()).setCornerRadius(0)
                    .setScaleType(ImageView.ScaleType.FIT_XY)
                    .setShowOverlay(true)
                    .setErrorImage("img_error");
            // Registers this presenter as the picker's listener, so selection and permission
            // events come back through the MediaPicker.Listener methods below.
            mediaPicker = MediaPickerBuilder.create(contextRef.get(), this)
                    .setMediaType(MediaPickerBuilder.MediaType.VIDEO)
                    .setToolbarColor(blue)
                    .setBackgroundColor(grey)
                    .setToolbarIcons("ic_back", "ic_done", 25, 25, 5)
                    .setTitleFont("ROBOTO-MEDIUM_0.TTF")
                    .setShowTitle(true).setTitleSize(20)
                    .setTitleColor(red).setSelectionBarColor(grey).setSelectionTextColor(selectionTextColor).setDoneIcon("ic_done").setCounterFormat(MediaPickerBuilder.CounterFormat.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED)
                    .setFolderStyle(folderStyle)
                    .setMediaStyle(mediaStyle).setCheckStyle(checkStyle).setBadgeStyle(badgeStyle)
                    .setPreviewStyle(previewStyle)
                    .setAccentColor(white)
                    .setShowCounter(true)
                    .setMaxSelection(maxCount)
                    .setInfoType(MediaPickerBuilder.InfoType.DURATION)
                    .setExtensions(mExtensions)
                    .setSortOrder(sortOrder)
                    .setGravity(Gravity.CENTER)
                    .setFolderGrid(2, new AspectRatio(1, 1)).setMediaGrid(3, new AspectRatio(1, 1))
                    .setSpanCount(3).setPortraitSpanCount(3)
                    .setLandscapeSpanCount(2).setGravity(Gravity.CENTER)
                    .setItemSpacing(2)
                    .setShowCamera(false).setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setSelectionMode(SelectionConfig.SelectionMode.MULTIPLE, false)
                    .setEmptyMessage(true, "ROBOTO-REGULAR_0.TTF")
                    .build();
            // init runs before getView; the view is handed to the screen only if the weak view
            // reference is still set.
            mediaPicker.init();
            View rootView = mediaPicker.getView();
            if (pickerViewRef.get() != null) {
                pickerViewRef.get().setDisplayMediaPickerView(rootView);
            }
        }
    }

    /**
     * The only way to get a Builder, since its constructor is private.
     */
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Opens the file with MediaMetadataRetriever and reads METADATA_KEY_HAS_VIDEO, which is "yes"
     * only when a video track exists. For example, an audio-only file gives null, so the method
     * returns false. Any Exception or Error while reading is logged and also gives false, and the
     * finally block always releases the retriever, ignoring failures in release.
     */
    private boolean hasVideoStream(String filePath) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            // This will give "yes" if a video stream exists, or null if it doesn't
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", "" + hasVideo);
            return "yes".equals(hasVideo);
        } catch (Exception e) {
            new ErrorLogger().recordException(e, "Exception");
            return false;
        } catch (Error e) {
            new ErrorLogger().recordException(e, "Exception");
            return false;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Runs on the main thread through deliverSelection. If the activity is gone or finishing, or
     * the context has been cleared, it returns without acting, because every branch below either
     * finishes the activity or shows a message on it.
     */
    private void handleMediaSelection(ArrayList<Uri> uriList) {

      Activity activity = activityRef != null ? activityRef.get() : null;
      Context context = contextRef != null ? contextRef.get() : null;
      if (activity == null ||
              activity.isFinishing() || context == null) {
          Log.w("SelectVideoPresenterImpl", "Activity \u092f\u093e Context null \u0939\u0948, media handling \u0930\u094b\u0915 \u0926\u093f\u092f\u093e \u0917\u092f\u093e");
          return;
      }
      try {
               // For both caller-driven actions the list goes back as this activity's result and
               // the activity finishes instead of starting a new screen.
               if (action.equals("Merge") || action.equals("ChangeVideo")) {
                 Intent data = new Intent(contextRef.get(), MergeVideo.class);
                 if (action.equals("Merge")) {
                     // The whole list is wrapped in ParcelableUris and stored under key
                     // "ParcelableUri" inside an extra named "bundle"; the default path below uses
                     // the same layout.
                     ParcelableUris parcelableUris = new ParcelableUris(uriList);
                     Bundle bundle = new Bundle();
                     bundle.putParcelable("ParcelableUri", parcelableUris);
                     data.putExtra("bundle", bundle);
                 } else if (action.equals("ChangeVideo")) data.setData(uriList.get(0));
                 activityRef.get().setResult(Activity.RESULT_OK, data);
                 activityRef.get().finish();
             } else {
                 // An exact count is required. For example, with maxCount 3 and two videos picked,
                 // the user gets the "pick more" message and stays on the picker.
                 if (uriList.size() == maxCount) {
                     ParcelableUris parcelableUris = new ParcelableUris(uriList);
                     Bundle bundle = new Bundle();
                     bundle.putParcelable("ParcelableUri", parcelableUris);
                     Intent intent = new Intent(contextRef.get(), MergeVideo.class);
                     intent.putExtra("bundle", bundle);
                     // Starts MergeVideo as a new screen and finishes the picker.
                     activityRef.get().startActivity(intent);
                     activityRef.get().finish();
                 } else {
                     if (pickerViewRef != null && pickerViewRef.get() != null) {
                         pickerViewRef.get().showMessage(contextRef.get().getResources().getString(R.string.please_pick_s_more_one_video), false);
                     }
                 }
             }
        }catch (Exception e) {
          // Any failure while building or sending the intent is logged, and the user stays on the
          // picker.
          new ErrorLogger().recordException(e, "handleMediaSelection Exception");
          Log.e("SelectVideoPresenterImpl", "Media selection में error आया", e);
      }
    }

    /**
     * Starts the thread and creates both handlers only when the thread is not yet alive, so later
     * selections reuse the same handlers.
     */
    private void startBackgroundThread() {
        if (backgroundThread != null && !backgroundThread.isAlive()) {
            backgroundThread.start();
            // Create a Handler for the background thread
            this.backgroundHandler = new Handler(backgroundThread.getLooper());
            // Create a Handler for the main (UI) thread
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void requestPermissions() {
        // The outcome arrives through the launcher registered in the constructor, which calls
        // onPermissionsResult.
        PermissionHelper.requestPermissions(permissionLauncher, PermissionHelper.PermissionType.VIDEO);
    }

    @Override
    public void openAppSettings() {
        if (pickerViewRef.get() != null && contextRef.get() != null)
            pickerViewRef.get().dismissDialog();
        // Opens the system app-details settings page for this package. FLAG_ACTIVITY_NEW_TASK lets
        // it start from the stored context.
        Intent intentSetting = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", contextRef.get().getPackageName(), null));
        intentSetting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intentSetting);
    }

    @Override
    public void dismissDialog() {
        if (pickerViewRef.get() != null && contextRef.get() != null)
            pickerViewRef.get().dismissDialog();

    }

    @Override
    public void refreshMedia() {
        if (mediaPicker != null)
            mediaPicker.refresh();
    }

    @Override
    public void onBackPressed() {
        // If dismissDialog reports that a dialog was closed, the back press is consumed. Otherwise
        // it is forwarded to the picker, for example to leave a folder.
        if (pickerViewRef.get() != null && contextRef.get() != null && pickerViewRef.get().dismissDialog()) return;
        if (mediaPicker != null)
            mediaPicker.onBackPressed();
    }

    @Override
    public void onClose() {
        if (pickerViewRef.get() != null)
            pickerViewRef.get().close();

    }

    @Override
    public void onPermissionRequired() {
        if (pickerViewRef.get() != null && contextRef.get() != null) {
            pickerViewRef.get().showPermissionDialog();
        }
    }

    @Override
    public void onMediaLoaded() {
    }

    @Override
    public void checkEncodingService() {
        // The message is shown only while VideoEncodeService appears among the running services
        // and the view and context are still available.
        if (isServiceRunning(VideoEncodeService.class) && pickerViewRef.get() != null && contextRef.get() != null)
            pickerViewRef.get().showMessage(contextRef.get().getResources().getString(R.string.short_video_encode_msg), true);

    }

    @Override
    public void onMediaSelected(ArrayList<Uri> uriList) {
        // Empty lists and a cleared context are ignored. Otherwise the work is posted to the
        // background thread, because path resolution and metadata reads access storage.
        if (contextRef.get() != null && !uriList.isEmpty()) {
            startBackgroundThread();
            backgroundHandler.post(() -> processSelectedUris(uriList));
        }
    }

    @Override
    public void onSelectionChanged(int size) {
    }

    @Override
    public void onItemCountChanged(int size) {

    }

    // Process selected URIs in background thread
    private void processSelectedUris(ArrayList<Uri> uriList) {
        ArrayList<Uri> selectedUris = new ArrayList<>();
        Context context = contextRef.get();

        for (int i = 0; i < uriList.size(); i++) {
            Uri uri = uriList.get(i);
            String path = FileUtils.getPath(context, uri, new ErrorLogger());
            boolean hasVideoStream = path != null && hasVideoStream(path);

            // The first item with no resolvable path or no video track aborts the whole batch. For
            // example, if the second of three picks is audio-only, an error is shown and nothing
            // is delivered, even though the first item passed.
            if (path == null || !hasVideoStream) {
                if (pickerViewRef != null && pickerViewRef.get() != null) {
                    mainHandler.post(() -> showErrorMessage(context));
                }
                return;
            } else {
                selectedUris.add(Uri.fromFile(new File(path)));
            }
        }
        // Handed back to the main thread because handleMediaSelection touches the activity and
        // view.
        mainHandler.post(() -> deliverSelection(selectedUris));
    }

    /**
     * Whatever was granted or denied, the picker reloads and works out on its own what it may
     * show.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        if (mediaPicker != null) {
            mediaPicker.refresh();
        }
    }

    /**
     * Posted from the background thread, so it re-checks the view reference when it finally runs.
     */
    private void showErrorMessage(Context context) {
        if (pickerViewRef != null && pickerViewRef.get() != null)
            pickerViewRef.get().showMessage(context.getResources().getString(R.string.unsupported_input), false);
    }

    /**
     * Main-thread hop target for processSelectedUris; it simply forwards to handleMediaSelection.
     */
    private void deliverSelection(ArrayList<Uri> selectedUris) {
        handleMediaSelection(selectedUris);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * quitSafely lets messages already due finish, then removeCallbacksAndMessages drops anything
     * still queued. Each reference is cleared and nulled only if it still pointed at something.
     */
    @Override
    public void onDestroy() {
        if (activityRef.get() != null) {
            activityRef.clear();
            activityRef = null;
        }
        if (backgroundThread.isAlive()) {
            backgroundThread.quitSafely();
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if (pickerViewRef.get() != null) {
            pickerViewRef.clear();
            pickerViewRef = null;
        }
    }

    @Override
    public void onMediaClicked(Uri data, boolean zipFile) {

    }

    /**
     * Lists running services through ActivityManager and compares each class name with the
     * requested one. On recent Android versions getRunningServices reports only the caller's own
     * services. It returns false when the activity reference is empty.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        if (activityRef.get() != null) {
            ActivityManager manager = (ActivityManager) activityRef.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Builder Class
    // -------------------------------------------------------------------------

    public static final class Builder {

        /**
         * Held strongly until build, where the constructor wraps it in weak references.
         */
        private final Context context;
        /**
         * Defaults of 1 and an empty action send selections down the default path of
         * handleMediaSelection, which opens MergeVideo once exactly one video is picked.
         */
        private int maxCount = 1;
        private String action = "";

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * All validation happens in the presenter constructor, so build throws if the context is
         * null or is not a MediaPickerView Activity.
         */
        public VideoPickerPresenter build() {
            return new VideoPickerPresenter(this);
        }
    }

}
