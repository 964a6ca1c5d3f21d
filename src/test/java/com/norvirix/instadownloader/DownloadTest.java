/*
 * Drives the share flow end to end. It serves a post page from a local HTTP server, sends the
 * page's address as ACTION_SEND text, and checks that ShareActivity resolves and starts
 * OldDownload. It then runs the service's onHandleIntent directly and reads back what
 * DownloadManager was asked to fetch. Each request is summed up as one string, so a test compares
 * a list of strings. A shadow of DownloadManager.Request lets OldDownload's public-folder
 * destination work as it does on a device.
 */
package com.norvirix.instadownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/** A post address shared to the app has its media enqueued, by post type. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadTest.LegacyStorageRequest.class)
public class DownloadTest {

    /**
     * Robolectric refuses a non-standard public folder on every SDK from 29 up; Android, for an app
     * targeting 28 (legacy storage), makes the folder and uses it.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Lets the shadow return the real Request, so callers that chain setters keep working.
         */
        @RealObject DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
                throws Exception {
            // Apps targeting 29 or later keep Robolectric's own behaviour.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // Points the destination at subPath under dir, which mkdirs has just created.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which share reads back when building the
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Single quotes stand for JSON quotes until share swaps them. node("Video","v1") carries both
     * display_url .../v1.jpg and video_url .../v1.mp4, and the tests expect only the .mp4 to be
     * enqueued.
     */
    private static String node(String type, String media) {
        return "{'__typename':'Graph" + type + "','display_url':'http://cdn.test/" + media + ".jpg'"
                + (type.equals("Video") ? ",'video_url':'http://cdn.test/" + media + ".mp4'" : "") + "}";
    }

    /**
     * The sidecar's own cover display_url never appears in any expected list; only the children
     * are fetched.
     */
    private static String sidecar(String... nodes) {
        return "{'__typename':'GraphSidecar','display_url':'http://cdn.test/cover.jpg',"
                + "'edge_sidecar_to_children':{'edges':[" + String.join(",", nodes) + "]}}";
    }

    /** Shares the address of a page holding json (or a 404 for null) and lists what was enqueued. */
    private List<String> share(String json) {
        // Each json gets its own path, so several shares in one test don't collide. null hashes as
        // "" and gives /p/0/.
        String path = "/p/" + Math.abs((json == null ? "" : json).hashCode()) + "/";
        // Every apostrophe becomes a double quote, so media names must not contain one. For null
        // the body holds the word null but is served with a 404.
        byte[] page = ("<html><body><script>window._sharedData = " + json + ";</script></body></html>")
                .replace('\'', '"').getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(json == null ? 404 : 200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        return shareText("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    /** Shares text as a user would and lists what OldDownload enqueued for it. */
    private List<String> shareText(String address) {
        Application app = RuntimeEnvironment.getApplication();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, address);
        // Fails if the manifest stops routing text/plain shares to ShareActivity.
        assertEquals(ShareActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Robolectric.buildActivity(ShareActivity.class, send).create();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OldDownload.class.getName(), service.getComponent().getClassName());
        // Calling onHandleIntent on the test thread means every enqueue has finished before the
        // requests are read.
        Robolectric.buildService(OldDownload.class, service).create().get().onHandleIntent(service);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> enqueued = new ArrayList<>();
        // Requests are read by id from 0 up to the count.
        for (int id = 0; id < downloads.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            Uri saved = request.getDestination();
            String name = saved.getLastPathSegment();
            enqueued.add(request.getTitle() + " " + request.getUri() + " "
                    + new File(saved.getPath()).getParentFile().getName() + name.substring(name.lastIndexOf('.')));
        }
        return enqueued;
    }

    @Test
    public void singleImage() {
        assertEquals(Arrays.asList("Image http://cdn.test/i1.jpg NorviRix.jpg"), share(node("Image", "i1")));
    }

    @Test
    public void singleVideoTakesItsVideoUrlAlone() {
        assertEquals(Arrays.asList("Video http://cdn.test/v1.mp4 NorviRix.mp4"), share(node("Video", "v1")));
    }

    @Test
    public void sidecarOfImages() {
        assertEquals(Arrays.asList("Image http://cdn.test/i1.jpg NorviRix.jpg", "Image http://cdn.test/i2.jpg NorviRix.jpg"),
                share(sidecar(node("Image", "i1"), node("Image", "i2"))));
    }

    @Test
    public void sidecarOfVideos() {
        assertEquals(Arrays.asList("Video http://cdn.test/v1.mp4 NorviRix.mp4", "Video http://cdn.test/v2.mp4 NorviRix.mp4"),
                share(sidecar(node("Video", "v1"), node("Video", "v2"))));
    }

    @Test
    public void mixedSidecarEnqueuesImagesFirst() {
        // The video is listed first in the sidecar, yet the image must be enqueued first.
        assertEquals(Arrays.asList("Image http://cdn.test/i1.jpg NorviRix.jpg", "Video http://cdn.test/v1.mp4 NorviRix.mp4"),
                share(sidecar(node("Video", "v1"), node("Image", "i1"))));
    }

    @Test
    public void pageThatCannotBeFetchedEnqueuesNothing() {
        // The page answers 404.
        assertEquals(Arrays.asList(), share(null));
    }

    @Test
    public void textThatIsNoAddressEnqueuesNothing() {
        // Text with no address at all still reaches OldDownload, which must enqueue nothing.
        assertEquals(Arrays.asList(), shareText("great photo"));
    }
}
