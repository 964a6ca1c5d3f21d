/*
 * Shows saved videos in a two-column grid and keeps a full-screen interstitial ad ready. onCreate
 * sizes the grid, loads file paths from UtilsV, binds them through GVIAdapterV and logs an
 * analytics event. The ad listener asks for a new ad each time one closes. When the activity is
 * destroyed, it shows the ad if one has loaded, or else starts another load.
 */
package com.norvirix.instadownloader;

import adapter.GVIAdapterV;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import helper.UtilsV;

import java.util.ArrayList;

public class VidActivity extends AppCompatActivity {

    private UtilsV utils;
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private GVIAdapterV adapter;
    private GridView gridView;
    private int columnWidth;

    private FirebaseAnalytics mFirebaseAnalytics;
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_viewv);



        // Initializing Grid View
        gridView = findViewById(R.id.grid_viewV);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Loading again on close keeps an ad ready for the next time onDestroy runs.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();


        // utils must exist before InitilizeGridLayout, which reads the screen width from it. That
        // call must come before the adapter is built, because it sets columnWidth.
        utils = new UtilsV(this);



        // Initilizing Grid View
        InitilizeGridLayout();

        // loading all saved file paths
        imagePaths = utils.getFilePaths();

        // Gridview adapter
        adapter = new GVIAdapterV(VidActivity.this, imagePaths,
                columnWidth );

        adapter.notifyDataSetChanged();

        // setting grid view adapter
        gridView.setAdapter(adapter);

        // Created just before its first use in recordvideoview.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        recordvideoview();
    }

    private void recordvideoview(){

        Bundle bundle = new Bundle();

        // Logs an event with an empty bundle, so only the event name is recorded.
        mFirebaseAnalytics.logEvent("NorviRix_Video", bundle);



    }

    private void requestNewInterstitial() {
        // Skips the request while a load is running or an ad is waiting, so calls from onCreate,
        // onAdClosed and showInterstitial never stack loads.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);
        }

    }

    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise log and reload the ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }





    private void InitilizeGridLayout() {
        float padding = 6;
        // The two columns share the width minus 6; for example, a screen width of 1080 gives (1080
        // - 6) / 2 = 537, cut to an int.
        columnWidth = (int) ((utils.getScreenWidth()-padding) / 2);

        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the ad appears as this grid screen closes.
        showInterstitial();

    }



}
