/*
 * Keeps two bitmaps: the decoded original, which is never altered, and shown, which is on screen
 * and is what Done saves. Each gray tap builds a fresh filtered copy from the original, so
 * repeated taps give the same result instead of compounding. Done is the only path that writes a
 * file. The static decode is also used by the share screen.
 */
package com.tordetix.camera.selfieeditor.edit;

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
import android.widget.Toast;

import com.tordetix.camera.selfieeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo at the extra "image" with a black and white filter. Done writes the shown
 * photo as a JPEG to a new file in the cache dir (filtered_<millis>.jpeg) and returns RESULT_OK
 * with the extra "ImageUri" (a file Uri string); the given file is left untouched. Back returns
 * RESULT_CANCELED.
 */
public class FilterActivity extends AppCompatActivity {

    private ImageView filterPreview;
    /**
     * Decoded once in onCreate; filters always read from it, never from shown.
     */
    private Bitmap original;
    /**
     * Starts as the original itself, so Done without a filter saves the unfiltered photo,
     * re-encoded as JPEG.
     */
    private Bitmap shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        filterPreview = (ImageView) findViewById(R.id.filterPreview);
        original = decode(getIntent().getStringExtra("image"));
        show(original);

        findViewById(R.id.filterGray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorMatrix matrix = new ColorMatrix();
                // A new ColorMatrix starts as the identity, so only the saturation changes; a
                // saturation of 0 maps each pixel to its luminance, giving gray.
                matrix.setSaturation(0);
                show(applyFilter(matrix));
            }
        });
        findViewById(R.id.filterDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The millisecond timestamp makes each save a new file, such as filtered_123.jpeg.
                File file = new File(getCacheDir(), "filtered_" + System.currentTimeMillis() + ".jpeg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality is 95 out of 100; JPEG keeps no alpha channel.
                    shown.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                } catch (IOException e) {
                    Toast.makeText(FilterActivity.this, "Cannot save the photo", Toast.LENGTH_SHORT).show();
                    // After a write error the activity stays open with no result set, so the user
                    // can try again or go back.
                    return;
                }
                Intent data = new Intent();
                // A file-scheme uri string that points into this app's cache dir.
                data.putExtra("ImageUri", Uri.fromFile(file).toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void show(Bitmap bitmap) {
        // Remembers the bitmap so that Done saves exactly what is on screen.
        shown = bitmap;
        filterPreview.setImageBitmap(bitmap);
    }

    private Bitmap applyFilter(ColorMatrix matrix) {
        // Same size as the original in ARGB_8888, so the saved photo keeps the decoded resolution.
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is drawn at 0,0 onto a bitmap of equal size, so each pixel maps onto itself
        // and only the colour filter changes it.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(original, 0, 0, paint);
        return result;
    }

    /** Decodes the file, halving the size until the long side is at most 2048 px. */
    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 5000 x 3000 photo: 5000/1 > 2048, 5000/2 = 2500 > 2048, 5000/4 = 1250, so the
        // sample is 4 and the result is about 1250 x 750. Integer division decides the test, so a
        // long side of 4097 stops at sample 2, because 4097/2 = 2048.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        // A power of two, which the decoder applies as a whole-factor reduction.
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
