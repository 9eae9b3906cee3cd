/*
 * Holds static drawable tables for the three kinds of frame decoration: backgrounds, overlays and
 * stickers. Each kind has a category icon list and two sets. Within a set, the thumbnail array and
 * the image array are parallel, so index i of a thumbnail array and index i of the matching image
 * array are the same item.
 */
package com.camera.beautycameraplus.adapter;

import com.camera.beautycameraplus.R;

/**
 * The drawables the frames offer: category icons, and for each set the thumbnails and the full
 * images at the same index.
 */
public class CollageResources {

    // Shown by BackgroundBlurLayer over the blurred photo: a see-through frame.
    public static int defaultBackground = R.drawable.bg_default;

    // photo, colour, set 1, set 2
    public static int[] backgroundCategoryIcons = {R.drawable.ic_bg_photo, R.drawable.ic_bg_color,
            R.drawable.ic_bg_set1, R.drawable.ic_bg_set2};
    /**
     * Three thumbnails for background set 1, pairing by index with backgroundImages1.
     */
    public static int[] backgroundThumbs1 = {R.drawable.bg1_1_thumb, R.drawable.bg1_2_thumb, R.drawable.bg1_3_thumb};
    public static int[] backgroundThumbs2 = {R.drawable.bg2_1_thumb, R.drawable.bg2_2_thumb, R.drawable.bg2_3_thumb};
    /**
     * The full background images, which are applied once the thumbnail at the same index is
     * chosen.
     */
    public static int[] backgroundImages1 = {R.drawable.bg1_1, R.drawable.bg1_2, R.drawable.bg1_3};
    public static int[] backgroundImages2 = {R.drawable.bg2_1, R.drawable.bg2_2, R.drawable.bg2_3};

    // none, set 1, set 2
    public static int[] overlayCategoryIcons = {R.drawable.ic_overlay_none, R.drawable.ic_overlay_set1,
            R.drawable.ic_overlay_set2};
    /**
     * Overlay set 1 thumbnails, pairing with overlayImages1. The "none" category has no arrays
     * here.
     */
    public static int[] overlayThumbs1 = {R.drawable.overlay1_1_thumb, R.drawable.overlay1_2_thumb, R.drawable.overlay1_3_thumb};
    public static int[] overlayThumbs2 = {R.drawable.overlay2_1_thumb, R.drawable.overlay2_2_thumb, R.drawable.overlay2_3_thumb};
    public static int[] overlayImages1 = {R.drawable.overlay1_1, R.drawable.overlay1_2, R.drawable.overlay1_3};
    public static int[] overlayImages2 = {R.drawable.overlay2_1, R.drawable.overlay2_2, R.drawable.overlay2_3};

    // set 1, set 2
    public static int[] stickerCategoryIcons = {R.drawable.ic_sticker_set1, R.drawable.ic_sticker_set2};
    /**
     * Sticker set 1 thumbnails, pairing with stickerImages1. Each sticker set also holds three
     * items.
     */
    public static int[] stickerThumbs1 = {R.drawable.sticker1_1_thumb, R.drawable.sticker1_2_thumb, R.drawable.sticker1_3_thumb};
    public static int[] stickerThumbs2 = {R.drawable.sticker2_1_thumb, R.drawable.sticker2_2_thumb, R.drawable.sticker2_3_thumb};
    public static int[] stickerImages1 = {R.drawable.sticker1_1, R.drawable.sticker1_2, R.drawable.sticker1_3};
    public static int[] stickerImages2 = {R.drawable.sticker2_1, R.drawable.sticker2_2, R.drawable.sticker2_3};
}
