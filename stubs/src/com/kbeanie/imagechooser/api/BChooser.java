/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What both managers share: the screen that starts the chooser (an Activity, an androidx Fragment
 * or an android.app.Fragment, which then gets the result), the folder the results are stored in
 * (under the app's files folder) and copying a picked content Uri into it.
 */
abstract class BChooser {
    private final Object host;
    final Context context;
    File folder;

    BChooser(Object host, Activity activity, String folderName) {
        this.host = host;
        this.context = activity.getApplicationContext();
        this.folder = new File(context.getFilesDir(), folderName);
    }

    /**
     * Deletes the files of earlier picks.
     */
    public void clearOldFiles() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    void start(Intent intent, int requestCode) throws ChooserException {
        try {
            if (host instanceof Activity) {
                ((Activity) host).startActivityForResult(intent, requestCode);
            } else if (host instanceof androidx.fragment.app.Fragment) {
                ((androidx.fragment.app.Fragment) host).startActivityForResult(intent, requestCode);
            } else {
                ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            throw new ChooserException("No app on this device can handle " + intent.getAction());
        }
    }

    /**
     * A new file in the folder; an existing name gets a time prefix.
     */
    File newFile(String name) throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, name);
        return file.exists() ? new File(folder, System.currentTimeMillis() + "_" + name) : file;
    }

    /**
     * Copies the picked document into the folder under its display name.
     */
    File copy(Uri uri) throws IOException {
        File file = newFile(displayName(uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        }
        return file;
    }

    private String displayName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // Not every provider answers the query; a generated name is used then.
            }
        } else {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.trim().isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            name = "file_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        }
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
