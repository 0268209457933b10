package com.renromex.attendance.Utils;

/**
 * Image compression callbacks: a screen that shows a compressed copy of a picture implements
 * ImageCompressionInterface and gets the path of the compressed file.
 */
public class ImageCompression {
    public interface ImageCompressionInterface {
        void imageCompressed(String path);
    }
}
