/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.exceptions;

/**
 * Thrown by choose() when the chooser cannot be started.
 */
public class ChooserException extends Exception {
    public ChooserException(String message) {
        super(message);
    }
}
