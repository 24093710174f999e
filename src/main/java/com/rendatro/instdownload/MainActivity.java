/*
 * Bridges a Flutter screen to Android's DownloadManager so that a media URL sent from Dart is
 * saved under the InstaDownload folder on external storage. onCreate registers a method channel
 * whose handler checks the URL, then the storage permission, and only then calls startDownload.
 * startDownload makes sure the folder exists, and an AsyncTask enqueues the request off the main
 * thread before a toast reports that the download started. appContext is set in onCreate and is
 * then read by the channel handler and the background task.
 */
package com.rendatro.instdownload;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends FlutterActivity
{
    /**
     * Application context stored in onCreate, so it is null until onCreate has run.
     */
    private Context appContext;

    /**
     * Returns true on API levels below 23. On newer levels without the grant, it shows the
     * permission dialog and returns false right away, because the request is asynchronous; the
     * caller has to call again after the user answers.
     */
    private boolean checkStoragePermission()
    {
        boolean has_permission = true;

        // permission is already there in pre 6.0 versions
        // only need to ask in version 6 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // permission already granted?
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                has_permission = false;
            }
        }

        return has_permission;
    }

    /**
     * Returns without a message if the folder is missing and cannot be created.
     */
    public void startDownload(String url)
    {
        String path = Environment.getExternalStorageDirectory() + "/InstaDownload";
        File appFolder = new File(path);
        int frand;
        int rnd1 = 0;
        int rnd2 = 0;

        final Random r = new Random();
        // rnd1 falls in 1..10000 and rnd2 in 0..12344, so frand is between 1 and 22344 and can
        // repeat between downloads.
        rnd1 = r.nextInt(10000) + 1;
        rnd2 = r.nextInt(12345);
        frand = rnd1 + rnd2;

        boolean success = appFolder.exists();

        if (!success)
        {
            // mkdirs also creates any missing parent directories; its result decides whether a
            // download is started at all.
            success = appFolder.mkdirs();
        }

        if (success)
        {
            new AsyncTask<Void, Void, Void>()
            {

                @Override
                protected Void doInBackground(Void... voids)
                {
                    DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    // The extension starts after the last '.' before the query, so "…/a.jpg?x=1.5"
                    // with frand 42 gives "com.example.instdownload_42.jpg?x=1.5" here.
                    int query = (url + "?").indexOf('?');
                    // If no '.' comes before the query, lastIndexOf gives -1, so the +1 makes it 0
                    // and the whole URL is appended after the prefix.
                    String filename = "com.example.instdownload_" + frand + "." + url.substring(url.lastIndexOf(".", query) + 1);
                    String filename_without_get_params;

                    // The name always starts with the fixed prefix, so '?' can never be at index
                    // 0. The query is cut at its first '?', which turns the example into
                    // "com.example.instdownload_42.jpg".
                    if (filename.indexOf('?') > 0)
                    {
                        filename_without_get_params = filename.substring(0, filename.indexOf('?'));
                    }
                    else
                    {
                        filename_without_get_params = filename;
                    }

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false)
                            .setTitle("Insta Download")
                            .setDescription("Downloading...")
                            .setDestinationInExternalPublicDir("/InstaDownload", filename_without_get_params);

                    // Throws NullPointerException on the background thread if the system gives no
                    // DownloadManager.
                    Objects.requireNonNull(downloadManager).enqueue(request);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid)
                {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread after doInBackground returns. It means the request was
                    // queued, not that the file has arrived.
                    Toast.makeText(appContext, "Download started", Toast.LENGTH_SHORT).show();
                }
            }.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);

        appContext = getApplicationContext();

        // The channel name has to match the one the Dart side uses, or calls never reach this
        // handler.
        new MethodChannel(getFlutterView(), "flutter.instdownload.example/platform").setMethodCallHandler(
                new MethodChannel.MethodCallHandler()
                {
                    @Override
                    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result)
                    {
                        if (methodCall.method.equals("downloadMedia"))
                        {
                            String mediaUrl = methodCall.argument("mediaUrl");
                            // matches() tests the whole string, and (?s) lets '.' cross line
                            // breaks, so any text that begins with http: or https: is accepted.
                            if (mediaUrl != null && !mediaUrl.isEmpty() && mediaUrl.matches("(?s)https?:.*"))
                            {
                                if (checkStoragePermission())
                                {
                                    startDownload(mediaUrl);
                                }
                                else
                                {
                                    Toast.makeText(appContext, "We don't have access to your media folders", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(appContext, "Please provide photo or video link to download", Toast.LENGTH_SHORT).show();
                            }
                            // Replies null in every case, so the Dart side never learns whether a
                            // download started; the user only sees the toasts.
                            result.success(null);
                        }
                        else if (methodCall.method.equals("getPermission"))
                        {
                            // Sends back false while the permission dialog is still open.
                            result.success(checkStoragePermission());
                        }
                        else
                        {
                            result.notImplemented();
                        }
                    }
                }
        );
    }
}
