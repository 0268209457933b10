/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

import java.io.File;

/**
 * A picked file copied into the app's files folder, named after the picked document.
 */
public class ChosenFile {
    private final File file;

    ChosenFile(File file) {
        this.file = file;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public String getFileName() {
        return file.getName();
    }
}
