/*
 * Builds a content or file URI for a file and starts the caller's intent on it. The caller picks
 * the action and the MIME type, for example a view intent with the APK type to install an update.
 */
package com.dorritix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Opens a file with the app that handles its type (the APK installer for an update).
 */
public class ApkInstaller {

    /**
     * Sets the intent's data and type for the file and starts it. From API 24 the file is shared
     * through the manifest's FileProvider "<package>.fileprovider" with read (and, if writable,
     * write) access.
     */
    public static void openFile(Context context, Intent intent, String mimeType, File file, boolean writable) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file URI in an intent throws FileUriExposedException, so the URI comes
            // from FileProvider and the grant flags give the receiving app access.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        // setDataAndType is needed because setData and setType each clear the other.
        intent.setDataAndType(uri, mimeType);
        context.startActivity(intent);
    }
}
