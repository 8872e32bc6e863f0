/*
 * Implements the picker's ImageLoader by loading each path as a local file through Picasso into
 * the given ImageView at the cell size.
 */
package com.tordetix.camera.selfieeditor.gallery;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * Draws the photo picker's thumbnails with Picasso, resized and centre-cropped to the cell.
 * Every request carries TAG, so GalleryCropOptions can pause and resume them together.
 */
public class GalleryImageLoader implements ImageLoader {

    /**
     * A plain Object used only for its identity; Picasso matches tags with equals, which for
     * Object means the same instance, so this one instance must be shared.
     */
    public static final Object TAG = new Object();

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width,
            int height) {
        // centerCrop fills the cell, so a 400 x 300 photo in a 100 x 100 cell is scaled to 133 x
        // 100 and loses about 16 px on each side.
        Picasso.with(activity)
                .load(new File(path))
                .resize(width, height)
                .centerCrop()
                .tag(TAG)
                .into(imageView);
    }
}
