/*
 * Robolectric tests drive MainActivity through its platform channel with StartExample.call,
 * checking the permission request, the queued DownloadManager request and the toasts shown. Each
 * test gets a fresh activity from start(). Write permission is granted only through the
 * application's shadow, so calls made before that see it denied.
 */
package com.rendatro.instdownload;

import static com.rendatro.instdownload.StartExample.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private MainActivity activity;
    private ShadowDownloadManager downloads;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        downloads = shadowOf(activity.getSystemService(DownloadManager.class));
    }

    /**
     * Checks that the last permission request asked for exactly the write permission, with request
     * code 1.
     */
    private void assertRequested()
    {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        assertEquals(1, request.requestCode);
    }

    @Test
    public void startedActivityAnswersGetPermission()
    {
        // Before any grant the activity answers false and is expected to request the permission.
        assertEquals(false, call(activity, "getPermission", null));
        assertRequested();
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        assertEquals(true, call(activity, "getPermission", null));
    }

    @Test
    public void downloadMediaQueuesTheUrlWithoutItsQuery()
    {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // The query contains a dot, yet the queued URI keeps the whole URL while the file name
        // still ends in .jpg.
        String url = "https://example.com/media/photo.jpg?size=1.5&id=7";
        call(activity, "downloadMedia", Map.of("mediaUrl", url));

        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("Insta Download", request.getTitle());
        assertEquals("Downloading...", request.getDescription());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
        assertFalse(request.getAllowedOverRoaming());
        File file = new File(request.getDestination().getPath());
        // Files land in InstaDownload at the external storage root, the path
        // ShadowLegacyDownloadRequest builds.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "InstaDownload"), file.getParentFile());
        // A name such as com.example.instdownload_42.jpg passes, while a zero or leading-zero
        // number fails; the name doubles as the failure message.
        assertTrue(file.getName(), file.getName().matches("com\\.example\\.instdownload_[1-9]\\d*\\.jpg"));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadMediaWithoutPermissionOrUrlQueuesNothing()
    {
        call(activity, "downloadMedia", Map.of("mediaUrl", "https://example.com/clip.mp4"));
        assertRequested();
        assertEquals("We don't have access to your media folders", ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // Clears the denial toast so the count below covers only the next two calls.
        ShadowToast.reset();
        call(activity, "downloadMedia", Map.of("mediaUrl", "ftp://example.com/a.jpg"));
        call(activity, "downloadMedia", Map.of());
        // The ftp link and the missing mediaUrl each show one toast, and neither queues a
        // download.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please provide photo or video link to download", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void otherMethodsAreNotImplemented()
    {
        // An unknown method comes back as the marker string that call stores for notImplemented.
        assertEquals("notImplemented", call(activity, "deleteMedia", null));
    }
}
