/*
 * Passes text shared to the app on to the OldDownload service as the Intent's data Uri, then
 * finishes at once without showing anything.
 */
package com.norvirix.instadownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Takes a post page address shared to the app and hands it to OldDownload as the Intent's data.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        startService(new Intent(this, OldDownload.class).setData(Uri.parse(url)));
        finish();
    }
}
