/*
 * Groups the drawable ids for the bottom bar's three cards: a category icon array for each card
 * and, for each selectable set, a pair of parallel arrays. The fields are public, static and not
 * final, so any code can replace an array.
 */
package com.tordetix.camera.selfieeditor.adapter;

import com.tordetix.camera.selfieeditor.R;

/**
 * The drawables of the bottom bar's tabs. Each ...Thumbnails array is read with the same index as
 * its ...Images array, so both have the same length.
 */
public class CollageResources {
    /** Card 1: 0 a gallery photo, 1 a colour, 2 set 1, 3 set 2. */
    public static int[] backgroundCategoryIcons = {R.drawable.category_gallery, R.drawable.category_color,
            R.drawable.category_set1, R.drawable.category_set2};
    /**
     * Background set 1 (category 2); the thumbnail and the full image are the same drawable here,
     * so index 1 both shows and applies background1_2.
     */
    public static int[] backgroundThumbnails1 = {R.drawable.background1_1, R.drawable.background1_2};
    public static int[] backgroundImages1 = {R.drawable.background1_1, R.drawable.background1_2};
    /**
     * Background set 2 (category 3).
     */
    public static int[] backgroundThumbnails2 = {R.drawable.background2_1, R.drawable.background2_2};
    public static int[] backgroundImages2 = {R.drawable.background2_1, R.drawable.background2_2};

    /** Card 2: 0 no overlay, 1 set 1, 2 set 2. */
    public static int[] overlayCategoryIcons = {R.drawable.category_none, R.drawable.category_set1,
            R.drawable.category_set2};
    /**
     * Overlay set 1 (category 1); category 0 has no arrays, because it stands for no overlay.
     */
    public static int[] overlayThumbnails1 = {R.drawable.overlay1_1, R.drawable.overlay1_2};
    public static int[] overlayImages1 = {R.drawable.overlay1_1, R.drawable.overlay1_2};
    /**
     * Overlay set 2 (category 2).
     */
    public static int[] overlayThumbnails2 = {R.drawable.overlay2_1, R.drawable.overlay2_2};
    public static int[] overlayImages2 = {R.drawable.overlay2_1, R.drawable.overlay2_2};

    /** Card 3: 0 set 1, 1 set 2. */
    public static int[] stickerCategoryIcons = {R.drawable.category_set1, R.drawable.category_set2};
    /**
     * Sticker set 1 is category 0, unlike the other cards, whose sets come after their extra
     * categories.
     */
    public static int[] stickerThumbnails1 = {R.drawable.sticker1_1, R.drawable.sticker1_2};
    public static int[] stickerImages1 = {R.drawable.sticker1_1, R.drawable.sticker1_2};
    /**
     * Sticker set 2 (category 1).
     */
    public static int[] stickerThumbnails2 = {R.drawable.sticker2_1, R.drawable.sticker2_2};
    public static int[] stickerImages2 = {R.drawable.sticker2_1, R.drawable.sticker2_2};

    /** The picture of the BackgroundBlurLayer behind each editor. */
    public static int defaultBackground = R.drawable.blur_default;
}
