/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

/**
 * Result type of the library's multiple pick (ImageChooserListener.onImagesChosen); this stand-in
 * only picks single pictures, so it never hands one out.
 */
public class ChosenImages {
}
