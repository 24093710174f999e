// Robolectric shadow (robolectric.properties): Android's legacy storage branch, taken for apps targeting API 28.
package com.rendatro.instdownload;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Replaces Robolectric's shadow of DownloadManager.Request for one method, while the recorded
 * getters still come from ShadowRequest.
 */
@Implements(DownloadManager.Request.class)
public class ShadowLegacyDownloadRequest extends ShadowDownloadManager.ShadowRequest
{
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath)
    {
        // dirType becomes a folder directly under the external storage root, so a dirType of
        // Pictures gives <root>/Pictures.
        File dir = new File(Environment.getExternalStorageDirectory(), dirType);
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // Returns the real request so chained builder calls still work.
        return request;
    }
}
