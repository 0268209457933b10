/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

/**
 * Called from a worker thread once a picked file is copied to disk.
 */
public interface FileChooserListener {
    void onFileChosen(ChosenFile file);

    void onError(String reason);
}
