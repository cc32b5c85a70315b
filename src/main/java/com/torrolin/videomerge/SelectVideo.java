/*
 * Lets the user pick one video and returns it to the activity that launched this screen. Each time
 * the screen resumes, an AsyncTask queries MediaStore's external video table on a worker thread,
 * newest-modified first. It keeps only paths that end in one of five video suffixes and whose
 * metadata reports a video track. The resulting list is stored in images and also handed to
 * ImageGalleryAdapter, so a tapped grid position indexes the same list. A tap sends that path back
 * as a Uri with RESULT_OK and closes the screen; a banner ad loads unless the "isAdsDisabled"
 * preference is true.
 */
package com.torrolin.videomerge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.torrolin.videomerge.gallery.ImageGalleryAdapter;

import java.util.ArrayList;

public class SelectVideo extends Activity {

    private TextView header;
    private Typeface ttf;

    /**
     * Result of the latest scan, assigned on the worker thread in doInBackground and read by the
     * grid click listener; it is the same list object the adapter displays.
     */
    private ArrayList<Uri> images;

    private GridView galleryGridView;
    private ImageGalleryAdapter adapter;

    private ImageButton back;

    AdView mAdView;
    SharedPreferences remove_ad_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_videos);

        // To load Font Type
        ttf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        back = findViewById(R.id.btn_back);
        header = findViewById(R.id.headertext);
        galleryGridView = findViewById(R.id.gallery_grid);
        mAdView = findViewById(R.id.adView);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        MobileAds.initialize(getApplicationContext(),
                getResources().getString(R.string.app_ad_id));

        // A missing "isAdsDisabled" key defaults to false, so ads load unless the preference was
        // explicitly set to true.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            // The ad request is still issued when offline; only the banner is hidden, and
            // connectivity is checked once here, not again on later resumes.
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }

        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the scan starts in onResume, returning to this screen repeats the full
        // MediaStore query and replaces the adapter.
        new getVideosAsync().execute();
        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into images because onPostExecute gave the adapter that
                // same list.
                Uri mUri = images.get(i);
                Intent intent = new Intent(SelectVideo.this, MergeVideo.class);
                // The caller reads the chosen video with getData(); only a caller that used
                // startActivityForResult receives it.
                intent.setData(mUri);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class getVideosAsync extends AsyncTask<String, String, ArrayList> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // set the progress dialog with attractive style and
            // display it
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectVideo.this, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // Non-cancelable and indeterminate, so the dialog blocks input until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(String... strings) {
            images = new ArrayList<>();
            images = getAllVideosThumbnails();
            return images;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            // after the the finish the doInbackground() method the
            // result is sent to onPostExecute method and Dismiss the progress
            // Dialog
            super.onPostExecute(arrayList);
            // A screen rotated or closed while the scan ran has lost its window and views.
            if (isDestroyed()) return;
            progressDialog.dismiss();
            // An empty scan hides the grid and shows the no-video message instead of setting an
            // adapter.
            if (arrayList.size() > 0) {
                galleryGridView.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_video).setVisibility(View.GONE);
                // Gridview adapter
                adapter = new ImageGalleryAdapter(SelectVideo.this, arrayList);
                galleryGridView.setAdapter(adapter);
            } else {
                findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                galleryGridView.setVisibility(View.GONE);
            }
        }
    }

    private ArrayList<Uri> getAllVideosThumbnails() {

        ArrayList<Uri> images = new ArrayList<>();

        // content:// style URI for the "primary" external storage volume
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        // which video properties are we querying
        String[] projection = {MediaStore.Video.VideoColumns.DATA};

        // Only the file path column is requested, and rows come newest-modified first, which is
        // the order shown in the grid.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        // A null cursor or zero rows leaves the returned list empty.
        if (cursor != null && cursor.getCount() > 0) {
            int imagePathCol = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
            while (cursor.moveToNext()) {
                // Get the field values
                String absolutePathOfImage = cursor.getString(imagePathCol);
                // The suffix test is case-sensitive and has no dot, so "clip.MP4" is skipped while
                // a name ending in "...3gp" passes.
                if (absolutePathOfImage.endsWith("mp4") || absolutePathOfImage.endsWith("m4v") || absolutePathOfImage.endsWith("mov") || absolutePathOfImage.endsWith("flv") || absolutePathOfImage.endsWith("3gp")) {
                    // The metadata probe opens each file, which is why the whole scan runs in
                    // doInBackground rather than on the main thread.
                    if (checkforValidFiles(absolutePathOfImage)) {
                        images.add(Uri.parse(absolutePathOfImage));
                    }
                }
            }
        }
        // The cursor is closed here whether or not rows were read.
        if (cursor != null) cursor.close();
        return images;
    }

    /**
     * Returns true only when the retriever reports METADATA_KEY_HAS_VIDEO as "yes"; a missing key,
     * an audio-only file or any failure gives false.
     */
    private boolean checkforValidFiles(String videoUri) {
        boolean hasVideo = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String metaData;
        try {
            retriever.setDataSource(videoUri);

            metaData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (metaData != null && metaData.equals("yes")) {
                hasVideo = true;
            }
        } catch (Exception | Error ignored) {
            hasVideo = false;
        } finally {
            try {
                // Release runs in finally so the native retriever is freed on every path, and a
                // failure while releasing is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return hasVideo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the adapter, list and grid references before asking the runtime to collect
        // garbage.
        if (adapter != null) adapter = null;

        if (images != null) images = null;

        if (galleryGridView != null) galleryGridView = null;

        System.gc();

        Runtime.getRuntime().gc();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes without setting a result, so the caller receives
        // RESULT_CANCELED and no data.
        super.onBackPressed();
        finish();
    }

}
