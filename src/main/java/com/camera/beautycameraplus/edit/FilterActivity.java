/*
 * Colour-filter editor for one image. It decodes the JPEG once into original. Each filter button
 * builds a ColorMatrix, and showFiltered redraws original through that matrix into a fresh bitmap.
 * Done compresses that bitmap into a new file in the same folder and returns its URI.
 */
package com.camera.beautycameraplus.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.camera.beautycameraplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Edit screen: shows the JPEG named by "image", applies a colour filter and on Done writes the
 * result to a new JPEG beside it, returned as a file:// URI in "ImageUri". Back leaves RESULT_CANCELED.
 */
public class FilterActivity extends AppCompatActivity {

    String imagePath;
    /**
     * The decoded source; it is never modified, and every filter starts from it.
     */
    Bitmap original;
    /**
     * The bitmap shown on screen and written by saveAndFinish.
     */
    Bitmap filtered;
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter);
        imagePath = getIntent().getStringExtra("image");
        original = BitmapFactory.decodeFile(imagePath);
        // At first this is the same object as original, so Done before any filter writes the photo
        // unchanged.
        filtered = original;
        image = (ImageView) findViewById(R.id.filter_image);
        image.setImageBitmap(filtered);

        findViewById(R.id.filter_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An identity matrix redraws the original colours.
                showFiltered(new ColorMatrix());
            }
        });
        findViewById(R.id.filter_grayscale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 sets red, green and blue to the same luminance value.
                matrix.setSaturation(0);
                showFiltered(matrix);
            }
        });
        findViewById(R.id.filter_sepia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                // Scaling the grey per channel warms it: a grey of 200 becomes (200, 190, 164).
                tint.setScale(1f, 0.95f, 0.82f, 1f);
                matrix.postConcat(tint);
                showFiltered(matrix);
            }
        });
        findViewById(R.id.filter_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    // The filter is always drawn from the original, so filters do not stack.
    private void showFiltered(ColorMatrix matrix) {
        // A new ARGB_8888 bitmap of the same size is made each time, so the previous result is
        // simply replaced.
        filtered = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(filtered).drawBitmap(original, 0, 0, paint);
        image.setImageBitmap(filtered);
    }

    private void saveAndFinish() {
        File newFile = new File(new File(imagePath).getParent(), "filter_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(newFile);
            // Quality 100 keeps JPEG loss as low as the format allows.
            filtered.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent result = new Intent();
        result.putExtra("ImageUri", Uri.fromFile(newFile).toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
