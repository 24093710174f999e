// The start (README): MainActivity under Robolectric, with this class doing the Dart UI's part.
package com.rendatro.instdownload;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.os.AsyncTask;
import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    // A call from the Dart side, answered once the AsyncTasks and the main looper have run.
    static Object call(MainActivity activity, String method, Object arguments)
    {
        // A one-element array lets the anonymous Result store the answer from inside, and it stays
        // null if the handler calls neither method.
        Object[] answer = {null};
        MethodChannel.Result result = new MethodChannel.Result()
        {
            public void success(Object value)
            {
                answer[0] = value;
            }

            public void notImplemented()
            {
                answer[0] = "notImplemented";
            }
        };
        // The name must match a handler registered on the activity's FlutterView, or an unknown
        // name throws NullPointerException there.
        activity.getFlutterView().receive("flutter.instdownload.example/platform", new MethodCall(method, arguments), result);
        // An empty task on AsyncTask's serial executor runs only after every task queued before
        // it, so joining it waits for earlier AsyncTasks; the looper is idled afterwards so that
        // what they post to it also runs.
        CompletableFuture.runAsync(() -> {}, AsyncTask.SERIAL_EXECUTOR).join();
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void start()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Printed before the grant, so it shows the answer with permission denied.
        System.out.println("getPermission: " + call(activity, "getPermission", null));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Links are split on whitespace, and with no urls property the empty default still yields
        // one empty link, so downloadMedia runs once with "".
        for (String url : System.getProperty("urls", "").split("\\s+"))
        {
            call(activity, "downloadMedia", Map.of("mediaUrl", url));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // id is a position in the shadow's list of queued requests, from 0 to the count minus one.
        for (int id = 0; id < downloads.getRequestCount(); id++)
        {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            System.out.println("queued: " + request.getUri() + ", " + request.getTitle() + " -> " + request.getDestination());
        }
    }
}
