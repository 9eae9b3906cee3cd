package com.camera.beautycameraplus.gallery;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import cn.finalteam.galleryfinal.ImageLoader;

/**
 * The photo picker's image loader: Picasso loads each thumbnail at the cell's size. All picker
 * requests carry PICASSO_TAG, so GalleryConfig can pause them while the grid scrolls.
 */
public class CollageThemeConfig implements ImageLoader {

    public static final Object PICASSO_TAG = "gallery";

    @Override
    public void displayImage(Context context, String path, ImageView imageView, int width, int height) {
        Picasso.with(context)
                .load(new File(path))
                .resize(width, height)
                .centerCrop()
                .tag(PICASSO_TAG)
                .into(imageView);
    }
}
