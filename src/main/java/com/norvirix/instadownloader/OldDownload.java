/*
 * Runs as a background service that takes a page address from the incoming intent's data, fetches
 * that page with Jsoup and searches the script data of each body element for media addresses. The
 * data is sorted by plain substring checks. If it has a sidecar marker, it goes to mixed,
 * image-only or video-only extraction. Otherwise a video_url key selects video extraction, and
 * anything else falls to display_url extraction. Each address found has its escaped ampersands
 * restored and goes to downloadImage or downloadVideo, which enqueue a DownloadManager request and
 * send a media scanner broadcast for the NorviRix folder.
 */
package com.norvirix.instadownloader;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OldDownload extends IntentService {
    /**
     * Holds the id from the latest DownloadManager.enqueue call; every download overwrites it.
     */
    long enqueue;
    /**
     * Folder under external storage that the media scanner broadcasts name; the download requests
     * take only a file name from paths built on it.
     */
    File imageRoot = new File(Environment.getExternalStorageDirectory()+"/NorviRix/");


    /**
     * No-argument constructor that lets the system create the service; the name labels its worker
     * thread.
     */
    public OldDownload() {
        super("OldDownload");
    }

    public OldDownload(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The page address arrives as the intent's data URI, read back as text.
        String url = intent.getDataString();
        Toast.makeText(getApplicationContext(),"OLd",Toast.LENGTH_LONG).show();
        Log.d("URL From Intent",url);

        // Runs the whole fetch-and-enqueue pass synchronously, so the next queued intent waits
        // until it returns.
        getPath(url);
    }

    /**
     * Fetches the page and enqueues a download for every media URL found in its embedded JSON.
     * Runs on the IntentService worker thread, one intent at a time. An IOException from the fetch,
     * or an IllegalArgumentException for text that is no web address, is only printed, and then
     * nothing is enqueued.
     */
    public void getPath(String varUrl){
        // Shared by every branch below, each of which replaces it with a matcher for its own
        // pattern.
        Matcher m = null;

        try {
            Log.d("Final URL",varUrl);
            // A blocking network fetch, run on the service's worker thread rather than the main
            // thread.
            Document doc = Jsoup.connect(varUrl).get();
            Elements body = doc.getElementsByTag("body");
            Log.d("BODY >>>>" , body.toString());


            for (Element bodyElement : body){


                // data() gives the element's data content, such as script text, not its visible
                // text, so the searches below run over embedded JSON.
                String bodyXX = bodyElement.data();
                Log.d("Body",bodyXX);

                // Substring tests, not JSON parsing: one occurrence anywhere in the data, even
                // inside another value, sets the flag.
                Boolean GraphCheck = bodyXX.contains("GraphSidecar");
                Log.d("Graph result",GraphCheck.toString() );
                Boolean VideoCheck =  bodyXX.contains("video_url");
                Log.d("video result",VideoCheck.toString() );



                if(GraphCheck){

                    Boolean GraphImage = bodyXX.contains("GraphImage");

                    Boolean GraphVideo = bodyXX.contains("GraphVideo");


                    if (GraphImage && GraphVideo){

                        // Each \p{Punct} matches one punctuation character, here a quote around a
                        // key or value. The lazy groups reach from a GraphImage type name to the
                        // first display_url after it, then to the next double quote, so a match
                        // ends with the quote that closes the address. Since . does not match line
                        // breaks, both parts must lie on one line.
                        String GF_regex = "\\p{Punct}__typename\\p{Punct}:\\p{Punct}GraphImage\\p{Punct}(.*?)\\p{Punct}display_url\\p{Punct}:\\p{Punct}(.*?)\"";
                        Pattern GF_p = Pattern.compile(GF_regex);
                        m = GF_p.matcher(bodyXX);

                        //find each match within the body data
                        int index = 0;
                        // find(index) resets the matcher and searches from index. Restarting at
                        // start()+1 rather than end() lets the next search begin inside the
                        // previous match, so each later GraphImage type name is tried as a start.
                        while (m.find(index)) {



                            String path = m.group();

                            String[] split = path.split("\"");
                            String IurlRegex = split[split.length-1];
                            String finalIurl = IurlRegex.replace("\\u0026","&");

                            Log.d("GraphIVIurl",finalIurl);
                            downloadImage(finalIurl);



                            index = m.start() + 1;
                        }
                        // Videos come from every video_url key in the data, whatever the entry
                        // type, and only after all image matches have been enqueued.
                        String GF_V_regex = "\\p{Punct}video_url\\p{Punct}:\\p{Punct}(.*?)\"";
                        Pattern GF_V_p = Pattern.compile(GF_V_regex);
                        m = GF_V_p.matcher(bodyXX);
                        int index2 = 0 ;

                        while (m.find(index2)) {

                            String path = m.group();

                            String[] Vsplit = path.split("\"");
                            String VurlRegex = Vsplit[Vsplit.length-1];
                            String finalVurl = VurlRegex.replace("\\u0026","&");

                            Log.d("GraphIVVurl",finalVurl);
                            downloadVideo(finalVurl);


                            index2 = m.start() + 1;
                        }
                        Log.d("Result","Mix Graph");



                    }

                    else {

                        if (GraphImage){


                            // Same pattern and loop as the mixed case, but no video_url search
                            // follows.
                            String GF_regex = "\\p{Punct}__typename\\p{Punct}:\\p{Punct}GraphImage\\p{Punct}(.*?)\\p{Punct}display_url\\p{Punct}:\\p{Punct}(.*?)\"";
                            Pattern GF_p = Pattern.compile(GF_regex);
                            m = GF_p.matcher(bodyXX);

                            //find each match within the body data
                            int index = 0;
                            while (m.find(index)) {



                                String path = m.group();

                                Log.d("Path" , path);

                                String[] split = path.split("\"");
                                String IurlRegex = split[split.length-1];
                                String finalIurl = IurlRegex.replace("\\u0026","&");

                                Log.d("GraphIurl",finalIurl);
                                downloadImage(finalIurl);



                                index = m.start() + 1;
                            }
                            Log.d("Result","Image Graph");

                        }

                        else {
                            // Reached whenever GraphImage is absent, so video_url extraction runs
                            // even without a GraphVideo name; if no video_url key exists, the loop
                            // finds nothing.
                            String GF_V_regex = "\\p{Punct}video_url\\p{Punct}:\\p{Punct}(.*?)\"";
                            Pattern GF_V_p = Pattern.compile(GF_V_regex);
                            m = GF_V_p.matcher(bodyXX);
                            int index2 = 0 ;

                            while (m.find(index2)) {

                                String path = m.group();

                                String[] Vsplit = path.split("\"");
                                String VurlRegex = Vsplit[Vsplit.length-1];
                                String finalVurl = VurlRegex.replace("\\u0026","&");

                                Log.d("GraphVurl",finalVurl);
                                downloadVideo(finalVurl);


                                index2 = m.start() + 1;
                            }
                            Log.d("Result","Video Graph");


                        }

                    }





                }//Graph Case ends here





                else {
                    //Non-graph post type

                    if (VideoCheck){
                        Toast.makeText(getApplicationContext(),"Video Post",Toast.LENGTH_LONG).show();
                        Log.d("Result","video");
                        // Same video_url pattern as the sidecar branches, but find() goes on from
                        // the end of each match, so matches never overlap.
                        String regex = "\\p{Punct}video_url\\p{Punct}:\\p{Punct}(.*?)\"";
                        Pattern p = Pattern.compile(regex);
                        m = p.matcher(bodyXX);
                        //find each match within the body data
                        while (m.find()) {
                            String path = m.group();

                            String[] split = path.split("\"");
                            String VurlRegex = split[split.length-1];
                            String finalVurl = VurlRegex.replace("\\u0026","&");

                            Log.d("Vurl",finalVurl);
                            downloadVideo(finalVurl);

                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"Image Post",Toast.LENGTH_LONG).show();
                        Log.d("Result","image");
                        // Fallback for all data with neither the sidecar marker nor a video_url
                        // key, including pages with no media, where the loop finds nothing and
                        // nothing is enqueued.
                        String regex = "\\p{Punct}display_url\\p{Punct}:\\p{Punct}(.*?)\"";
                        Pattern p = Pattern.compile(regex);
                        m = p.matcher(bodyXX);
                        Log.d("simatcher",m.toString());
                        //find each match within the body data
                        while (m.find()) {
                            String path = m.group();

                            String[] split = path.split("\"");
                            String IurlRegex = split[split.length-1];
                            String finalIurl = IurlRegex.replace("\\u0026","&");
                            downloadImage(finalIurl);
                            Log.d("IUrl",finalIurl);
                        }
                    }
                }

            }


        } catch (IOException | IllegalArgumentException e) {
            // The failure is only printed, and later intents are still handled.
            e.printStackTrace();
        }
    }


    /**
     * Enqueues an image download. The name is the current millisecond plus a suffix, e.g.
     * 1500000000000_NorviRix.jpg. Only the name is used; the folder comes from
     * setDestinationInExternalPublicDir.
     */
    void downloadImage(String url){
        //make new file
        long yourmilliseconds = System.currentTimeMillis();
        // The name uses the millisecond of the call, so two images enqueued in the same
        // millisecond get the same name.
        File filePath = new File(imageRoot,yourmilliseconds+"_NorviRix.jpg");

        //Start Downloading Task
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Image");
        request.setDescription("Downloading");
        request.setDestinationInExternalPublicDir("NorviRix",filePath.getName());
        // Lets the system add the file to the media library once DownloadManager finishes it.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns at once and the transfer runs inside DownloadManager, so the loop in
        // getPath never waits for a file.
        enqueue = downloadManager.enqueue(request);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageRoot)));

    }

    /**
     * Same as downloadImage but names the file .mp4 and titles it Video.
     */
    void downloadVideo(String url){
        Log.d("Vpath",url);
        long yourmilliseconds = System.currentTimeMillis();
        // The .mp4 suffix is fixed, whatever content the server returns.
        File filePath = new File(imageRoot,yourmilliseconds+"_NorviRix.mp4");
        Log.d("Video Save Path Parent",filePath.getName());


        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Video");
        request.setDescription("Downloading");
        request.setDestinationInExternalPublicDir("/NorviRix",filePath.getName());
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Returns at once, like the image request, so getPath moves on to the next match while
        // this download runs.
        enqueue = downloadManager.enqueue(request);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageRoot)));


    }

}
