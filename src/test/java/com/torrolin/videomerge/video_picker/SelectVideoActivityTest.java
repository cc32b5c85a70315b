/*
 * Drives SelectVideoActivity and its embedded picker against a fake media store of two videos,
 * entering the screen as "Main", "Merge" or "ChangeVideo" through the comingActivity extra. The
 * pick helper grants video access, opens the first folder, taps cells and presses Done. The tests
 * then read the started activity, the result, or the message dialog the screen shows. Other tests
 * cover the access overlay and its help panel, the notice shown while the encoder service runs,
 * and a file check that ends after the screen is destroyed.
 */
package com.torrolin.videomerge.video_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torrolin.videomerge.FakeMediaStore.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.videomerge.FakeMediaStore;
import com.torrolin.videomerge.MergeVideo;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.service.VideoEncodeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import parcel.ParcelableUris;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File first, second;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        first = FakeMediaStore.add("a.mp4", true);
        second = FakeMediaStore.add("b.mp4", true);
    }

    @Test
    public void mainWithExactlyTwoPicksOpensMergeVideoWithTheFiles() {
        SelectVideoActivity activity = pick("Main", 0, 1);
        // Two picks go on to MergeVideo, and the files arrive as file Uris in tap order.
        Intent next = waitForStart(activity);
        assertEquals(MergeVideo.class.getName(), next.getComponent().getClassName());
        ParcelableUris uris = next.getBundleExtra("bundle").getParcelable("ParcelableUri");
        assertEquals(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)), uris.getUris());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainWithFewerPicksAsksForMore() {
        // A single pick from Main keeps the screen open and shows the ask-for-more message instead
        // of starting anything.
        SelectVideoActivity activity = pick("Main", 0);
        assertEquals(app.getString(R.string.please_pick_s_more_one_video), waitForMessage());
        // peek leaves the queue untouched, so null here means nothing was started.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileWithoutVideoStreamIsRefused() throws Exception {
        // Reinstalling empties the store, leaving only a.mp4 and the audio-only file; the
        // audio-only file sits at position 1 because grid order follows the order of adding.
        FakeMediaStore.install();
        first = FakeMediaStore.add("a.mp4", true);
        FakeMediaStore.add("audio-only.mp4", false);
        SelectVideoActivity activity = pick("Main", 0, 1);
        assertEquals(app.getString(R.string.unsupported_input), waitForMessage());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void mergeReturnsTheListAndChangeVideoTheFirstUri() {
        // From Merge, even one pick is returned as a list in the result's bundle.
        SelectVideoActivity merge = pick("Merge", 1);
        waitUntil(merge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(merge).getResultCode());
        ParcelableUris uris = shadowOf(merge).getResultIntent().getBundleExtra("bundle").getParcelable("ParcelableUri");
        assertEquals(Collections.singletonList(Uri.fromFile(second)), uris.getUris());

        // From ChangeVideo, the picked file comes back as the result intent's data.
        SelectVideoActivity change = pick("ChangeVideo", 0);
        waitUntil(change::isFinishing);
        assertEquals(Uri.fromFile(first), shadowOf(change).getResultIntent().getData());
    }

    @Test
    public void missingAccessShowsOverlayAndHelpPanelThatBackClosesFirst() {
        // No video access is granted here, so the screen opens behind the overlay with the help
        // panel showing.
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent("Main")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layPanel).getVisibility());
        // Two presses of Next reach the third step, where Next is hidden.
        activity.findViewById(R.id.btnNext).performClick();
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(app.getString(R.string.step_3_text), ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());

        activity.findViewById(R.id.confirm_text).performClick();
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_MEDIA_VIDEO));

        // The first back press closes the help panel and keeps the screen; only the second press
        // finishes it.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.layPanel).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runningEncoderShowsNoticeWhoseOkClosesTheScreen() {
        // This reports VideoEncodeService as running, and access is granted too, so the notice
        // rather than the overlay is what the screen shows.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, VideoEncodeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent("Main")).setup().get();
        assertEquals(app.getString(R.string.short_video_encode_msg), waitForMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedPickStillCheckedWhenTheScreenIsDestroyedIsDropped() throws Exception {
        File audio = FakeMediaStore.add("audio-only.mp4", false);
        ActivityController<SelectVideoActivity> controller = Robolectric.buildActivity(SelectVideoActivity.class, intent("Main")).setup();
        // presenter is private, so reflection fetches it in order to call its worker step after
        // the screen is gone.
        Field presenter = SelectVideoActivity.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        Object picker = presenter.get(controller.get());
        controller.destroy();
        // The worker thread's check of the picked files, as it goes on once the screen is gone.
        Method process = VideoPickerPresenter.class.getDeclaredMethod("processSelectedUris", ArrayList.class);
        process.setAccessible(true);
        // The test passes if checking the audio-only file, which the screen refuses, does not
        // throw while the activity is destroyed.
        process.invoke(picker, new ArrayList<>(Collections.singletonList(Uri.fromFile(audio))));
    }

    private Intent intent(String comingActivity) {
        return new Intent(app, SelectVideoActivity.class).putExtra("comingActivity", comingActivity);
    }

    /** Opens the picker, enters the folder, taps the given videos and presses Done. */
    private SelectVideoActivity pick(String comingActivity, int... positions) {
        // Access is granted before the activity is built, so the picker loads the store instead of
        // showing the overlay.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent(comingActivity)).setup().get();
        // The picker is the container's first child, and its grid is found by a depth-first
        // search.
        ViewGroup picker = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.display_picker_video_container)).getChildAt(0);
        RecyclerView grid = find(picker, RecyclerView.class);
        tap(grid, 0);
        // Positions after the first tap count within the opened folder, so 0 picks its first
        // video.
        for (int position : positions) tap(grid, position);
        ArrayList<View> done = new ArrayList<>();
        // Done is found by its content description, not by a view id, and get(0) throws if no view
        // matches.
        picker.findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        return activity;
    }

    private static void tap(RecyclerView grid, int position) {
        // Cells are bound asynchronously, so this waits until the position has a view holder; the
        // idle after the click runs what the click posted.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first: the view itself, then each child in order, returning null
        // when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent waitForStart(Activity activity) {
        // peek waits without consuming; getNextStartedActivity then takes the intent off the
        // queue.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String waitForMessage() {
        // The dialog may appear after background work, so this waits until the latest one is
        // showing before reading its message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }
}
