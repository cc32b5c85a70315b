/*
 * Fills a grid with the videos found on shared storage and passes the one the user taps to the
 * host activity. On view creation it stores the activity in a static field and starts an
 * AsyncTask. The task shows a blocking progress dialog and queries MediaStore for video file
 * paths, newest modified first. It keeps paths with a known extension whose metadata reports a
 * video track, then sets a static adapter on the grid or shows the no-video text. On destroy it
 * drops the grid reference and clears Glide's caches.
 */
package com.torrolin.videomerge.gallery;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.torrolin.videomerge.R;
import com.torrolin.videomerge.VideoPickerActivity;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {

    /**
     * Set in onCreateView before the task starts, because getAllVideosThumbnails reads it on the
     * background thread.
     */
    public static VideoPickerActivity mActivity;

    GridView galleryGridView;

    /**
     * Stays null until a scan finds at least one video, so a tap can only arrive once it exists.
     */
    public static ImageGalleryAdapter mGalleryAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.picker_fragment_gallery, container, false);

        galleryGridView = rootView.findViewById(R.id.gallery_grid);

        mActivity = (VideoPickerActivity) getActivity();
        new getVideosAsync().execute();

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions follow the list order, so position 0 is the most recently modified
                // video.
                Uri mUri = mGalleryAdapter.getItem(position);

                mActivity.addImage(mUri);

                mGalleryAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            galleryGridView = null;

            // Glide's disk cache must be cleared off the main thread, while clearMemory below must
            // run on it.
            new Thread(new Runnable() {
                public void run() {
                    Glide.get(getActivity()).clearDiskCache();
                }
            }).start();

            Glide.get(getActivity()).clearMemory();

            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
        }

    }

    private class getVideosAsync extends AsyncTask<String, String, ArrayList> {

        ArrayList<Uri> images;

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
            // closes it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(String... strings) {

            images = new ArrayList<>();

            // This field and the returned list are the same object, which is why onPostExecute can
            // build the adapter from either.
            images = getAllVideosThumbnails();

            return images;
        }

        @Override
        protected void onPostExecute(ArrayList mList) {
            super.onPostExecute(mList);
            // A fragment destroyed while the scan ran has no activity, window or grid left.
            if (getActivity() == null) return;

            progressDialog.dismiss();

            // With an empty list no new adapter is made, and only the visibility of the grid and
            // the text changes.
            if (mList.size() > 0) {
                mGalleryAdapter = new ImageGalleryAdapter(getActivity(), images);

                galleryGridView.setAdapter(mGalleryAdapter);

                galleryGridView.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.txt_no_video).setVisibility(View.GONE);
            } else {
                galleryGridView.setVisibility(View.GONE);
                getActivity().findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
            }
        }
    }

    private ArrayList<Uri> getAllVideosThumbnails() {
        ArrayList<Uri> images = new ArrayList<Uri>();

        final String[] columns = {MediaStore.Video.Media.DATA};//file path column of the videos
        final String orderBy = MediaStore.Video.Media.DATE_MODIFIED;//order data by date

        Cursor imagecursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null,
                null, orderBy + " DESC");//get all data in Cursor by sorting in DESC order

        // A null or empty cursor yields an empty list; any non-null cursor is closed below in both
        // cases.
        if (imagecursor != null && imagecursor.getCount() > 0) {

            int column_index_data = imagecursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

            while (imagecursor.moveToNext()) {

                String absolutePathOfImage = imagecursor.getString(column_index_data);


                // Suffix matching is case-sensitive and ignores the dot, so "clip.MP4" is rejected
                // while "clipmp4" passes.
                if (absolutePathOfImage.endsWith("mp4") || absolutePathOfImage.endsWith("m4v")
                    || absolutePathOfImage.endsWith("mov") || absolutePathOfImage.endsWith("flv")
                    || absolutePathOfImage.endsWith("3gp")) {
                    // Each check opens the file, which is why the scan runs in doInBackground.
                    if (checkforValidFiles(absolutePathOfImage)) {
                        // A bare path parses into a Uri with no scheme, only a path.
                        images.add(Uri.parse(absolutePathOfImage));//add video to list
                    }
                }
            }
        }
        if (imagecursor != null) imagecursor.close();
        return images;
    }

    private boolean checkforValidFiles(String videoUri) {
        boolean hasVideo = false;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        try {
            metaRetriever.setDataSource(videoUri);
            // The value is "yes" only when the container has a video track, so audio-only files
            // are dropped.
            String has_Video = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (has_Video != null) {
                if (has_Video.equals("yes"))
                    hasVideo = true;
            }
        } catch (Exception | Error e) {
            // Any exception or Error, such as an unreadable or corrupt file, makes the file count
            // as invalid.
            hasVideo = false;
        } finally {
            try {
                // Released in finally so the retriever is freed whether or not reading succeeded.
                metaRetriever.release();
            } catch (Exception ignored) {
            }
        }

        return hasVideo;
    }
}
