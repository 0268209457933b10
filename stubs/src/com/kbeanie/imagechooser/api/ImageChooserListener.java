/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

/**
 * Called from a worker thread once a picked or captured picture is on disk.
 */
public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    /** Part of the library's interface for multiple picks; this stand-in picks one picture. */
    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
