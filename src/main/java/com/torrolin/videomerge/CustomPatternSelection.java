/*
 * Fullscreen screen where the user picks how two chosen videos are merged: side by side, in
 * sequence or one above the other. onCreate calls init to bind the views and set up the click
 * listeners, then takes the video URI list from the "ParcelableUri" extra, or shows an error
 * dialog when that extra is missing. Each layout image sets mode and calls setDataAndIntent, which
 * starts MergeVideo with the URIs and mode packed into a bundle. A banner ad is loaded unless the
 * shared "isAdsDisabled" preference, written by the billing classes, is true.
 */
package com.torrolin.videomerge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import parcel.ParcelableUris;

import java.util.ArrayList;

public class CustomPatternSelection extends Activity {
    /**
     * init sets this to an empty list, and onCreate replaces it with the extra's list; without the
     * extra it stays empty and taps start nothing.
     */
    public ArrayList<Uri> mSelectedVideos;
    private ImageView side_lay, sequence_lay, up_down_lay, back_btn;
    private Typeface ttf;

    /**
     * One of the MergeModes constants, set by a click listener just before setDataAndIntent reads
     * it.
     */
    private int mode = 0;
    ParcelableUris parcelableUri, parcelable_intent;

    AdView mAdView;

    SharedPreferences remove_ad_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pattern_selection);
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // init must run before the extra is read, because init resets mSelectedVideos to a new
        // empty list and would otherwise overwrite the received URIs.
        init();
        parcelable_intent = getIntent().getParcelableExtra("ParcelableUri");
        if (parcelable_intent != null) {
            mSelectedVideos = parcelable_intent.getUris();
        } else {
            // The dialog is cancelable, so dismissing it without OK leaves this screen open with
            // an empty list.
            showerrorDialog();
        }

        MobileAds.initialize(getApplicationContext(),
                getResources().getString(R.string.app_ad_id));
        // Same preference key that CheckBilling and MyBilling write when ads are paid for.
        if (!remove_ad_pref.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // The ad request is still issued while offline; the banner is only hidden so it takes
            // no space.
            if (!isNetworkAvailable()) {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void init() {
        // The typeface is kept in a field because showerrorDialog applies it to the dialog's text
        // and buttons.
        ttf = Typeface.createFromAsset(getResources().getAssets(), "font.ttf");
        mSelectedVideos = new ArrayList<>();

        mAdView = (AdView) findViewById(R.id.adView);
        side_lay = (ImageView) findViewById(R.id.side_by_side_lay1);
        sequence_lay = (ImageView) findViewById(R.id.sequence_lay1);
        up_down_lay = (ImageView) findViewById(R.id.up_down_lay1);
        back_btn = (ImageView) findViewById(R.id.btn_back);

        // Each preview loads a 10% thumbnail first, skips the fade animation and falls back to
        // no_image if the drawable fails to load.
        Glide.with(this)
                .load(R.drawable.ic_side)
                .thumbnail(0.1f)
                .dontAnimate()
                .placeholder(R.drawable.ic_side)
                .error(R.drawable.no_image)
                .into(side_lay);

        Glide.with(this)
                .load(R.drawable.ic_sequence)
                .thumbnail(0.1f)
                .dontAnimate()
                .placeholder(R.drawable.ic_sequence)
                .error(R.drawable.no_image)
                .into(sequence_lay);

        Glide.with(this)
                .load(R.drawable.ic_down)
                .thumbnail(0.1f)
                .dontAnimate()
                .placeholder(R.drawable.ic_down)
                .error(R.drawable.no_image)
                .into(up_down_lay);

        side_lay.setOnClickListener(sideListener);
        sequence_lay.setOnClickListener(sequenceListener);
        up_down_lay.setOnClickListener(upDownListener);
        back_btn.setOnClickListener(backListener);
    }

    View.OnClickListener sideListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mode = MergeModes.LEFTRIGHT;
            setDataAndIntent();
        }
    };

    View.OnClickListener sequenceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mode = MergeModes.SEQUENCE;
            setDataAndIntent();
        }
    };

    View.OnClickListener upDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mode = MergeModes.UPDOWN;
            setDataAndIntent();
        }
    };

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    private void setDataAndIntent() {
        // Only exactly two selected videos start the merge; with any other count the tap is
        // silently ignored.
        if (mSelectedVideos.size() > 0 && mSelectedVideos.size() == 2) {
            parcelableUri = new ParcelableUris();
            parcelableUri.setUris(mSelectedVideos);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ParcelableUri", parcelableUri);
            bundle.putInt("mode", mode);
            Intent i = new Intent(this, MergeVideo.class);
            // MergeVideo receives the URIs and mode inside a nested Bundle under the "bundle" key,
            // not as top-level extras.
            i.putExtra("bundle", bundle);
            startActivity(i);
        }
    }

    /**
     * Returns true only when there is an active network and it reports connected; with no active
     * network the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    private void showerrorDialog() {
        // The error dialog offers only OK, which finishes the activity; the second button is
        // hidden below.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.error_dialog);
        TextView txtapp = (TextView) dialog.findViewById(R.id.txtapp);
        txtapp.setTypeface(ttf);
        TextView txt = (TextView) dialog.findViewById(R.id.txt);
        txt.setTypeface(ttf);
        txt.setText(getResources().getString(R.string.error_merging));
        Button btnyes = (Button) dialog.findViewById(R.id.btn_ok);
        btnyes.setTypeface(ttf);
        btnyes.setText(getResources().getString(R.string.ok));
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnno = (Button) dialog.findViewById(R.id.btn_conti);
        btnno.setTypeface(ttf);
        btnno.setVisibility(View.GONE);
        dialog.show();
    }
}
