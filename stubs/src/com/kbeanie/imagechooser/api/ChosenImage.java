/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

/**
 * A picture on disk: the original file and two scaled JPEG copies (longest side at most 1024 and
 * 512 pixels). Without thumbnails all three paths are the original.
 */
public class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnail;
    private final String fileThumbnailSmall;

    ChosenImage(String filePathOriginal, String fileThumbnail, String fileThumbnailSmall) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
        this.fileThumbnailSmall = fileThumbnailSmall;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }
}
