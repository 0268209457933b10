/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.IOException;

/**
 * Picks a document of one MIME type. The activity passes its onActivityResult to submit(), which
 * copies the document into files/filechooser and reports it to the listener from a worker thread.
 */
public class FileChooserManager extends BChooser {
    private static final int PICK_FILE = 299;

    private FileChooserListener listener;

    public FileChooserManager(Activity activity) {
        super(activity, activity, "filechooser");
    }

    public void setFileChooserListener(FileChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Restores the folder that choose() returned, for a manager made anew after the screen was
     * recreated.
     */
    public void reinitialize(String path) {
        if (path != null) {
            folder = new File(path);
        }
    }

    /**
     * Starts the document picker; returns the folder the chosen file will be copied to.
     */
    public String choose(String mimeType) throws ChooserException {
        if (listener == null) {
            throw new IllegalArgumentException("FileChooserListener not set");
        }
        start(new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE), PICK_FILE);
        return folder.getAbsolutePath();
    }

    /**
     * Takes the result of the picker started by choose(); other request codes are ignored.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != PICK_FILE) {
            return;
        }
        final Uri picked = data == null ? null : data.getData();
        new Thread(() -> {
            File file;
            try {
                if (picked == null) {
                    throw new IOException("No file was chosen");
                }
                file = copy(picked);
            } catch (IOException e) {
                listener.onError(e.getMessage());
                return;
            }
            listener.onFileChosen(new ChosenFile(file));
        }).start();
    }
}
