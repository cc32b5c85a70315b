/*
 * Lets the user choose exactly two videos, grouped by folder, and passes them on to
 * CustomPatternSelection. Each resume runs an AsyncTask that queries MediaStore's external videos
 * and keeps files with a known suffix and a video track. It groups them into a LinkedHashMap keyed
 * by bucket name, which backs a folder list. Tapping a folder swaps the list for a grid of that
 * folder's videos, and tapping a video appends it to mSelectedImages. A horizontal RecyclerView
 * shows the selection and can remove entries, and a counter tracks it. Back returns from the grid
 * to the folder list before finishing, and Done sends the two Uris on inside a ParcelableUris
 * extra.
 */
package com.torrolin.videomerge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.torrolin.videomerge.gallery.Adapter_SelectedItems;
import com.torrolin.videomerge.gallery.GalleryFolderAdapter;
import com.torrolin.videomerge.gallery.ImageGalleryAdapter;
import parcel.ParcelableUris;
import com.torrolin.videomerge.gallery.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoPickerActivity extends Activity {
    GridView galleryGridView;
    ListView folderGridView;
    private ImageGalleryAdapter mGalleryAdapter;
    private GalleryFolderAdapter mFolderAdapter;

    FrameLayout frameLayout;
    ParcelableUris parcelableUri;
    /**
     * Selection limit used by addImage, the "n/max" counter and the max_error message; the Done
     * button separately requires a size of exactly 2.
     */
    private int max = 2;

    /**
     * Selected video Uris in tap order; this is the list passed to the selected-items adapter and
     * packed into the Done intent.
     */
    public ArrayList<Uri> mSelectedImages;
    private TextView mSelectedImageEmptyMessage;
    private RecyclerView rc_selected_photos;
    private Adapter_SelectedItems adapter_selectedPhoto;
    private TextView txtCount;
    ImageView img;

    AdView mAdView;
    SharedPreferences remove_ad_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, otherwise the framework throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_picker);
        mAdView = findViewById(R.id.adView);
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        max = 2;

        mSelectedImages = new ArrayList<>();

        mSelectedImageEmptyMessage = findViewById(R.id.selected_photos_empty);
        img = findViewById(R.id.ihj);
        txtCount = findViewById(R.id.txt_count);
        galleryGridView = findViewById(R.id.gallery_grid);
        folderGridView = findViewById(R.id.folder_grid);
        frameLayout = findViewById(R.id.frame_container);

        // Runs before any selection exists, so the counter starts at "0/2".
        updateCount();


        rc_selected_photos = findViewById(R.id.rc_selected_photos);
        setSelectedPhotoRecyclerView();

        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a limit of 2, one selected video shows the error_command toast, none shows
                // select_video_alert, and only two continue to the next screen.
                if (mSelectedImages.size() > 0) {
                    if (mSelectedImages.size() == 2) {
                        parcelableUri = new ParcelableUris();
                        parcelableUri.setUris(mSelectedImages);
                        Intent intent = new Intent(VideoPickerActivity.this, CustomPatternSelection.class);
                        intent.putExtra("ParcelableUri", parcelableUri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(VideoPickerActivity.this, getResources().getString(R.string.error_command), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VideoPickerActivity.this, getResources().getString(R.string.select_video_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.icon_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        MobileAds.initialize(getApplicationContext(),
                getResources().getString(R.string.app_ad_id));

        // A missing "isAdsDisabled" key defaults to false, so the banner loads unless the
        // preference was set to true; offline, the request is still made but the banner is hidden.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }

        } else {
            mAdView.setVisibility(View.GONE);
        }

        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast requires the folder adapter to return each folder's list of video Uris
                // from getItem, otherwise a ClassCastException is thrown.
                List<Uri> images = (List<Uri>) mFolderAdapter.getItem(i);
                // A new gallery adapter is built per folder tap, and the grid replaces the folder
                // list until back is pressed.
                mGalleryAdapter = new ImageGalleryAdapter(VideoPickerActivity.this, images);
                galleryGridView.setAdapter(mGalleryAdapter);
                galleryGridView.setVisibility(View.VISIBLE);
                folderGridView.setVisibility(View.GONE);
            }
        });

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Uri mUri = mGalleryAdapter.getItem(i);
                // No duplicate check is made, so tapping the same video twice fills both slots
                // with one Uri.
                addImage(mUri);
                // Redraws the grid after the selection changes.
                mGalleryAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // While a folder's grid is showing, back only returns to the folder list; a second back
        // finishes the activity.
        if (needRefreshing()) {
            refreshGallery();
        } else {
            finish();
        }
    }

    private void setSelectedPhotoRecyclerView() {
        LinearLayoutManager mLayoutManager_Linear = new LinearLayoutManager(this);
        mLayoutManager_Linear.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_selected_photos.setLayoutManager(mLayoutManager_Linear);
        // Horizontal strip with spacing from MergeModes.dpToPx(this, 5) between items.
        rc_selected_photos.addItemDecoration(new SpacesItemDecoration(new MergeModes().dpToPx(this, 5), 0));
        rc_selected_photos.setHasFixedSize(true);

        adapter_selectedPhoto = new Adapter_SelectedItems(this);

        // Removal taps in the strip come back through this listener, so the selection list stays
        // owned by this activity.
        adapter_selectedPhoto.setAdapterListener(new Adapter_SelectedItems.AdapterListener() {
            @Override
            public void removeImage(Uri uri) {
                removeUri(uri);
            }
        });

        adapter_selectedPhoto.updateItems(mSelectedImages);
        rc_selected_photos.setAdapter(adapter_selectedPhoto);
        // Keeps the empty-message and placeholder image hidden whenever the list already has
        // items.
        if (mSelectedImages.size() >= 1) {
            mSelectedImageEmptyMessage.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StringFormatInvalid")
    public void addImage(Uri uri) {
        // Adding a third video shows max_error formatted with max, for example "2", and leaves the
        // list unchanged.
        if (mSelectedImages.size() == max) {
            String text = String.format(getResources().getString(R.string.max_error), max);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            mSelectedImages.add(uri);
            adapter_selectedPhoto.updateItems(mSelectedImages);
            if (mSelectedImages.size() >= 1) {
                mSelectedImageEmptyMessage.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
            }
            // Scrolls to the newest entry, which addImage always appends at the end.
            rc_selected_photos.smoothScrollToPosition(adapter_selectedPhoto.getItemCount() - 1);
           updateCount();
        }
    }

    public void removeUri(Uri uri) {
        // ArrayList.remove(Object) drops only the first equal Uri, so a video added twice keeps
        // one copy.
        mSelectedImages.remove(uri);
        adapter_selectedPhoto.updateItems(mSelectedImages);
        // The empty message and placeholder image come back only once the last item is removed.
        if (mSelectedImages.size() == 0) {
            mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
        }
        // Relies on a folder having been opened; the gallery grid is the only shown place that
        // adds items.
        mGalleryAdapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        // For example, one selection with max 2 gives "1/2".
        String txt = mSelectedImages.size() + "/" + max;
        txtCount.setText(txt);
    }

    private String createFileName(int index) {
        // The millisecond count and index are joined with no separator, so 1000 ms with index 3
        // gives "Photo_10003".
        return "Photo_" + System.currentTimeMillis() + index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume rescans storage and replaces mFolderAdapter.
        new getVideosFolderAsync().execute();
        // The preference is checked again on each resume, so a change made while the activity was
        // in the background hides the banner.
        if (remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            mAdView.setVisibility(View.GONE);
        }
    }

    private class getVideosFolderAsync extends AsyncTask<String, String, GalleryFolderAdapter> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // set the progress dialog with attractive style and
            // display it
            super.onPreExecute();
            progressDialog = new ProgressDialog(VideoPickerActivity.this, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected GalleryFolderAdapter doInBackground(String... strings) {
            // The folder adapter is built on the worker thread and stored in the field that the
            // folder click listener and onPostExecute both use.
            mFolderAdapter = new GalleryFolderAdapter(VideoPickerActivity.this, getImagesData(getApplicationContext()));
            return mFolderAdapter;
        }

        @Override
        protected void onPostExecute(GalleryFolderAdapter arrayList) {
            // after the the finish the doInbackground() method the
            // result is sent to onPostExecute method and Dismiss the progress
            // Dialog
            super.onPostExecute(arrayList);
            // A screen rotated or closed while the scan ran has lost its window and views.
            if (isDestroyed()) return;
            // Dismiss failures are only logged, so the list is still filled.
            try {
                progressDialog.dismiss();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // An empty map hides the folder area and the bottom selection bar and shows the
            // no-video message.
            if (arrayList.getCount() > 0) {
                frameLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_video).setVisibility(View.GONE);

                // Folder list adapter
                folderGridView.setAdapter(mFolderAdapter);

            } else {
                findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
                findViewById(R.id.bottom).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups valid videos by bucket display name; the LinkedHashMap keeps first-seen order, so
     * folders follow their newest video and each folder lists newest first. For example, rows A/x,
     * B/y, A/z in that order give A:[x, z] and B:[y].
     */
    public LinkedHashMap<String, List<Uri>> getImagesData(Context context) {
        LinkedHashMap<String, List<Uri>> hashMap = new LinkedHashMap<>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String mp4Type = mimeTypeMap.getMimeTypeFromExtension("mp4");
        String m4vType = mimeTypeMap.getMimeTypeFromExtension("m4v");

        String[] selectionArgs = {mp4Type, m4vType};

        Cursor cur = cr.query(uri, projection, null, null, sortOrder);
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    // Column indexes are looked up on every row; the path and bucket name come
                    // from the same row.
                    String path = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    int bucketColumn = cur.getColumnIndex(
                            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                    String folder = cur.getString(bucketColumn);

                    // The suffix test is case-sensitive and has no dot, so "clip.MP4" is not
                    // included.
                    if (path.endsWith("mp4") || path.endsWith("m4v") || path.endsWith("mov") || path.endsWith("flv") || path.endsWith("3gp")) {
                        // Opening every file for metadata is slow, which is why getImagesData is
                        // only called from doInBackground.
                        if (checkforValidFiles(path)) {
                            // Appends to an existing folder's list or starts a new one, so each
                            // bucket name appears once in the map.
                            if (hashMap.containsKey(folder)) {
                                hashMap.get(folder).add(Uri.parse(path));
                            } else {
                                ArrayList<Uri> temp = new ArrayList<>();
                                temp.add(Uri.parse(path));
                                hashMap.put(folder, temp);
                            }
                        }
                    }
                }
            }
        }
        if (cur != null) cur.close();
        return hashMap;
    }

    /**
     * Returns true only when METADATA_KEY_HAS_VIDEO is "yes"; a missing key, an audio-only file or
     * any thrown Exception or Error gives false.
     */
    private boolean checkforValidFiles(String videoUri) {
        boolean hasVideo = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String metaData;
        try {
            retriever.setDataSource(videoUri);
            metaData = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", "" + metaData);
            if (metaData != null && metaData.equals("yes")) {
                hasVideo = true;
            }
        } catch (Exception | Error ignored) {
            hasVideo = false;
        } finally {
            try {
                // Release runs in finally so the native retriever is freed on every path, and any
                // failure during release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return hasVideo;
    }

    public void refreshGallery() {
        // Hides the video grid and shows the folder list again; selections are kept.
        galleryGridView.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
    }

    public boolean needRefreshing() {
        // True while a folder's grid is open, since opening a folder is the step that hides the
        // folder list.
        return View.GONE == folderGridView.getVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            rc_selected_photos = null;
            adapter_selectedPhoto = null;
            txtCount = null;
            mSelectedImageEmptyMessage = null;
            img = null;
            galleryGridView = null;
            folderGridView = null;

            // Glide requires clearDiskCache to run off the main thread, hence the separate thread,
            // while clearMemory below must run on the main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    Glide.get(VideoPickerActivity.this).clearDiskCache();
                }
            }).start();

            Glide.get(this).clearMemory();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ignored) {
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
