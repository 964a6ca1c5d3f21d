/*
 * Runs VidActivity and VidPlayer under Robolectric against empty files made in emulated external
 * storage. It checks that the grid lists only .mp4 files, that a tap starts VidPlayer with the
 * path in Vplay, that the player's VideoView gets that path, and that Repost shares to Instagram
 * through a content Uri. Analytics events are checked through the log lines the FirebaseAnalytics
 * stub writes under its tag.
 */
package com.norvirix.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.VideoView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Browse the saved videos, play one, repost it. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * Makes an empty file in the NorviRix folder that UtilsV lists. An empty .mp4 is enough, since
     * only the name is matched.
     */
    private File saved(String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory() + "/NorviRix/");
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }

    private static boolean logged(String event) {
        // The message must equal the event name exactly.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals(event));
    }

    @Test
    public void gridListsSavedVideosAndATapPlaysOne() throws Exception {
        String a = saved("a.mp4").getAbsolutePath();
        String b = saved("b.mp4").getAbsolutePath();
        // A saved .jpg must not show up in the grid.
        saved("c.jpg");

        VidActivity grid = Robolectric.buildActivity(VidActivity.class).setup().get();
        ListAdapter cells = ((GridView) grid.findViewById(R.id.grid_viewV)).getAdapter();
        // The paths are compared as sets, because the folder listing order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(a, b)),
                new HashSet<>(Arrays.asList(cells.getItem(0), cells.getItem(1))));
        assertEquals(2, cells.getCount());
        assertTrue(grid.getSupportActionBar().isShowing());
        assertTrue(logged("NorviRix_Video"));

        // A null convertView makes the adapter build a fresh cell, so its click listener is the
        // one for position 1.
        cells.getView(1, null, null).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(VidPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(cells.getItem(1), started.getStringExtra("Vplay"));

        VidPlayer player = Robolectric.buildActivity(VidPlayer.class, started).setup().get();
        VideoView video = player.findViewById(R.id.myvideoview);
        assertEquals(cells.getItem(1), shadowOf(video).getVideoPath());
        assertTrue(logged("NorviRix_Video_Player"));
    }

    @Test
    public void noFolderGivesAnEmptyGrid() {
        // Nothing is saved here, so the folder is absent and the grid starts empty.
        VidActivity grid = Robolectric.buildActivity(VidActivity.class).setup().get();
        assertEquals(0, ((GridView) grid.findViewById(R.id.grid_viewV)).getAdapter().getCount());
    }

    @Test
    public void repostSendsThePlayingVideoToInstagram() throws Exception {
        String path = saved("clip.mp4").getAbsolutePath();
        VidPlayer player = Robolectric.buildActivity(VidPlayer.class, new Intent().putExtra("Vplay", path)).setup().get();
        // The action bar is the support Toolbar, found by its appcompat id.
        Toolbar actionBar = player.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("Repost", actionBar.getMenu().findItem(R.id.action_repost).getTitle());

        shadowOf(player).clickMenuItem(R.id.action_repost);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals("com.instagram.android", share.getPackage());
        // The Uri is built from the provider authority, then the NorviRix folder and the file
        // name.
        assertEquals(Uri.parse("content://com.norvirix.instadownloader.fileprovider/NorviRix/clip.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
