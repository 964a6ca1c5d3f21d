/*
 * Plays one video file whose path arrives in the Vplay extra, with standard playback controls, and
 * logs an analytics event when opened. An action-bar item shares the same file through a
 * FileProvider content URI, in an ACTION_SEND intent addressed to one app package.
 */
package com.norvirix.instadownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

public class VidPlayer extends AppCompatActivity {

    VideoView myVideoView;
    private FirebaseAnalytics mFirebaseAnalytics;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidplayer);

        myVideoView = findViewById(R.id.myvideoview);
        // getViewSrc reads the Vplay extra; sharing reads the same key again, so both act on the
        // file the caller passed.
        myVideoView.setVideoPath(getViewSrc());
        myVideoView.requestFocus();
        myVideoView.start();
        setMediaController();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        recordvideoview();


    }

    private void recordvideoview() {

        Bundle bundle = new Bundle();

        mFirebaseAnalytics.logEvent("NorviRix_Video_Player", bundle);


    }

    private void createInstagramIntent(String type, String mediaPath){

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        share.setType(type);

        File media = new File(mediaPath);
        // The authority must match a provider declared for this app, and the file must lie under
        // one of that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.norvirix.instadownloader.fileprovider", media);


        // Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);

        // Hand the Intent to Instagram.
        share.setPackage("com.instagram.android");
        // Because the intent is limited to one package, startActivity throws
        // ActivityNotFoundException if that app is not installed.
        startActivity(share);



    }

    private void setMediaController() {
        MediaController mediaController = new MediaController(this);
        // The controller gives the user play, pause and seek controls over the running video.
        myVideoView.setMediaController(mediaController);
    }

    private String getViewSrc() {
        return getIntent().getExtras().getString("Vplay");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.repost, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_repost) {
            createInstagramIntent("video/*",getIntent().getExtras().getString("Vplay"));
        }

        // Every item, including the share item, still goes on to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
