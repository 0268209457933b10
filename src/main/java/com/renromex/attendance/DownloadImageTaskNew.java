/*
 * Loads an image from a URL in the background while a modal spinner dialog is shown, saves it as a
 * numbered file in the app's private image directory, and passes a Drawable to the caller's
 * Callback. When the static cacheImg switch is on, SQLiteAdapter maps each URL to a numeric id. A
 * known URL skips the download and reuses the file named after its id, and a new one is registered
 * and written under its new id. If no file is found for the id, the callback gets the blank
 * profile drawable.
 */
package com.renromex.attendance;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTaskNew extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Static switch shared by every task. When false, no lookup or registration happens, imageId
     * stays 0, and nothing is written.
     */
    static public boolean cacheImg = true;

    private ProgressDialog pDialog;

    private Context context = MyApp.getContext();
    private Callback callback;
    /**
     * Zero means there is no cache entry; the file name is this id followed by .jpg.
     */
    private Long imageId = 0L;
    private boolean newImg = true;
    private String imageUrl;

    public DownloadImageTaskNew(View v, String url, Callback cb) {
        // Replaces the MyApp context the field starts with; this context is used for the dialog,
        // the colors and the storage directory.
        this.context = v.getContext();
        this.imageUrl = url;
        this.callback = cb;
    }

    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(this.context);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        pDialog.setContentView(R.layout.custom_progress_bar);

        if (pDialog.getWindow() != null) {
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pDialog.getWindow().setGravity(Gravity.CENTER);
        }

        final ProgressBar mProgressBar = (ProgressBar) pDialog.findViewById(R.id.circular_progress_bar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.progress_bar_color)));
        } else {
            mProgressBar.getProgressDrawable().setColorFilter(
                    ContextCompat.getColor(context,R.color.progress_bar_color), PorterDuff.Mode.MULTIPLY);
        }

        ObjectAnimator anim = ObjectAnimator.ofInt(mProgressBar, "progress", 0, 500);
        anim.setDuration(5000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    @Override
    protected Bitmap doInBackground(Void... events) {
        // A non-zero id from SQLiteAdapter.getImage marks the URL as cached. The download is
        // skipped, newImg is cleared, and null is returned, so onPostExecute uses the stored file.
        if (cacheImg && ((this.imageId = SQLiteAdapter.getImage(this.imageUrl)) != 0)) {    // Already cached image
            this.newImg = false;
            return null;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(this.imageUrl).openStream();

            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception e) {
            Log.e("Error", "image download error");
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread, so the file write and the Drawable decode below happen there
        // after the dialog has gone.
        pDialog.dismiss();
        String imgPath = saveToInternalStorage(result);
        Drawable img;
        // An empty path means no file exists for the current id.
        if (!imgPath.equals(""))
                img = Drawable.createFromPath(imgPath);
        else
            img = ContextCompat.getDrawable(this.context, R.drawable.blank_profile_img);
        this.callback.call(img);
    }


    /**
     * Returns the absolute path of the file for imageId, or an empty string if that file does not
     * exist. For example, a cached URL with id 7 returns the path of 7.jpg without writing, while
     * a new URL whose insert returns 8 is first written to 8.jpg.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(this.context);
        File directory = cw.getDir("image_directory", Context.MODE_PRIVATE);
        File mypath = new File(directory, this.imageId + ".jpg");

        if (cacheImg && (bitmapImage != null)) {
            // Register the image in the cache and name the file after its new id
            this.imageId = SQLiteAdapter.insertImage(this.imageUrl);
            mypath = new File(directory, this.imageId + ".jpg");
        }

        // Only a fresh download that got a non-zero id is written. The .jpg file actually holds
        // PNG data at quality 100.
        if (this.newImg && (this.imageId != 0)) {

            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(mypath);

                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        }



        if (mypath.exists())
            return mypath.getAbsolutePath();
        else
            return "";
    }

    /**
     * Receives the resulting Drawable on the main thread, from onPostExecute.
     */
    public interface Callback {
        void call(Drawable img);
    }

}
