/*
 * Checks for or requests WRITE_EXTERNAL_STORAGE and routes the outcome to one of three
 * WebViewActivity callbacks. The activity must pass its permission results to
 * handlePermissionResult for a request to finish.
 */
package com.dorritix;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage permission for WebViewActivity and reports the outcome back to it.
 */
public class StoragePermissionHelper {

    // Not used by WebViewActivity's other requests (996, 998, 999)
    public static final int REQUEST_CODE_STORAGE = 997;

    public static void requestStoragePermission(WebViewActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // When the permission is already granted, the callback runs at once and no dialog is
            // shown.
            activity.onStorePermissionGranted();
        } else {
            // Asynchronous; the answer arrives in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    /**
     * Results of other requests are ignored.
     */
    public static void handlePermissionResult(WebViewActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE_STORAGE) {
            return;
        }
        // An empty grantResults, which a cancelled request delivers, counts as a denial.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            activity.onStorePermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Denied, but the system would still show the dialog again, so a tip explains why the
            // permission is needed.
            activity.showStoragePermissionTip();
        } else {
            // Denied with "never ask again": only the settings screen can grant it now
            activity.showStoragePermissionSettingsTip();
        }
    }
}
