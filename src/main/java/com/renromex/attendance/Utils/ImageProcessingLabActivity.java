package com.renromex.attendance.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renromex.attendance.MyApp;
import com.renromex.attendance.R;
import com.renromex.attendance.YoConstants;

import java.io.File;

/**
 * Crop screen, started for result with extra "path" (a picture file). It shows the square from
 * the centre of the picture; OK puts it in YoConstants.YO_IMAGE and finishes RESULT_OK without a
 * data Intent (callers route a result without data to their image handling). Cancel, back or an
 * unreadable picture finish RESULT_CANCELED with YO_IMAGE cleared.
 */
public class ImageProcessingLabActivity extends AppCompatActivity {

    /**
     * The result of a crop: the bitmap and a file Uri in the cache folder that callers may write
     * the bitmap to.
     */
    public static class CroppedImage {
        private final Bitmap mCroppedImage;
        private final Uri mImageUri;

        CroppedImage(Bitmap croppedImage, Uri imageUri) {
            mCroppedImage = croppedImage;
            mImageUri = imageUri;
        }

        public Bitmap getCroppedImage() {
            return mCroppedImage;
        }

        public Uri getImageUri() {
            return mImageUri;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_processing_lab);
        YoConstants.YO_IMAGE = null;
        Bitmap picture = BitmapFactory.decodeFile(Utils.intentGetExtra(getIntent(), "path"));
        if (picture == null) {
            MyApp.showToast(this, "The picture could not be opened");
            finish();
            return;
        }
        int side = Math.min(picture.getWidth(), picture.getHeight());
        final Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        ((ImageView) findViewById(R.id.ivCropPreview)).setImageBitmap(cropped);
        findViewById(R.id.btnCropCancel).setOnClickListener(v -> finish());
        findViewById(R.id.btnCropOk).setOnClickListener(v -> {
            YoConstants.YO_IMAGE = new CroppedImage(cropped, Uri.fromFile(new File(getCacheDir(), "cropped_image.png")));
            setResult(RESULT_OK);
            finish();
        });
    }
}
