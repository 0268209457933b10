/*
 * Small stand-in for the kbeanie image chooser library (com.kbeanie.imagechooser), which cannot be
 * had here. Written from how this app calls it.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.kbeanie.imagechooser.exceptions.ChooserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picks a picture from the gallery (type 291) or takes one with the camera (type 294). The type is
 * also the request code: the screen passes its onActivityResult to submit(), which ignores other
 * request codes, stores the picture under files/imagechooser with two scaled JPEG copies and
 * reports it to the listener from a worker thread.
 * The camera writes through the FileProvider "<application id>.imagechooser" (paths in
 * res/xml/imagechooser_paths.xml), which the app's manifest declares.
 */
public class ImageChooserManager extends BChooser {
    private static final int PICK_PICTURE = 291;
    private static final int CAPTURE_PICTURE = 294;
    private static final int THUMBNAIL_SIZE = 1024;
    private static final int THUMBNAIL_SMALL_SIZE = 512;

    private final int type;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private Bundle extras;
    private String applicationId;
    private String capturePath;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this((Object) activity, activity, type, shouldCreateThumbnails);
    }

    public ImageChooserManager(androidx.fragment.app.Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this(fragment, fragment.getActivity(), type, shouldCreateThumbnails);
    }

    public ImageChooserManager(android.app.Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this(fragment, fragment.getActivity(), type, shouldCreateThumbnails);
    }

    private ImageChooserManager(Object host, Activity activity, int type, boolean shouldCreateThumbnails) {
        super(host, activity, "imagechooser");
        this.type = type;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
        this.applicationId = context.getPackageName();
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /**
     * Extras added to the chooser intent.
     */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Restores the camera output path that choose() returned, for a manager made anew after the
     * screen was recreated.
     */
    public void reinitialize(String path) {
        capturePath = path;
    }

    /**
     * Starts the gallery or the camera. Returns the file the camera will write (keep it for
     * reinitialize), null for the gallery.
     */
    public String choose() throws ChooserException {
        if (listener == null) {
            throw new IllegalArgumentException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == PICK_PICTURE) {
            capturePath = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        } else if (type == CAPTURE_PICTURE) {
            File file;
            try {
                file = newFile("IMG_" + System.currentTimeMillis() + ".jpg");
            } catch (IOException e) {
                throw new ChooserException(e.getMessage());
            }
            capturePath = file.getAbsolutePath();
            Uri output = FileProvider.getUriForFile(context, applicationId + ".imagechooser", file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(intent, type);
        return capturePath;
    }

    /**
     * Takes the result of the chooser started by choose(); other request codes are ignored.
     */
    public void submit(int requestCode, Intent data) {
        if (requestCode != type || (type != PICK_PICTURE && type != CAPTURE_PICTURE)) {
            return;
        }
        final Uri picked = data == null ? null : data.getData();
        new Thread(() -> {
            ChosenImage image;
            try {
                File original;
                if (type == CAPTURE_PICTURE) {
                    original = capturePath == null ? null : new File(capturePath);
                    if (original == null || original.length() == 0) {
                        throw new IOException("No picture was taken");
                    }
                } else if (picked == null) {
                    throw new IOException("No picture was chosen");
                } else {
                    original = copy(picked);
                }
                image = shouldCreateThumbnails ? withThumbnails(original)
                        : new ChosenImage(original.getAbsolutePath(), original.getAbsolutePath(), original.getAbsolutePath());
            } catch (IOException | SecurityException e) {
                listener.onError(e.getMessage());
                return;
            }
            listener.onImageChosen(image);
        }).start();
    }

    private ChosenImage withThumbnails(File original) throws IOException {
        String path = original.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a picture: " + original.getName());
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + original.getName());
        }
        int rotation = rotation(path);
        String base = original.getName().replaceFirst("\\.[^.]*$", "");
        return new ChosenImage(path, scaled(bitmap, rotation, THUMBNAIL_SIZE, base + "_thumb.jpg"),
                scaled(bitmap, rotation, THUMBNAIL_SMALL_SIZE, base + "_thumb_small.jpg"));
    }

    /**
     * Writes the bitmap turned upright and scaled down to at most size pixels on its longest side.
     */
    private String scaled(Bitmap bitmap, int rotation, int size, String name) throws IOException {
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
