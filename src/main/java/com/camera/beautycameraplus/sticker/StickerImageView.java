/*
 * Image sticker that starts as a 120dp square and stays at least 48dp on each side when resized.
 */
package com.camera.beautycameraplus.sticker;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image sticker, 120dp square at first.
 */
public class StickerImageView extends StickerView {

    private ImageView image;

    public StickerImageView(Context context) {
        super(context);
        image = new ImageView(context);
        // setContent adds a 24dp inset to each positive size, so the sticker is 144dp across.
        setContent(image, dp(120), dp(120));
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    @Override
    protected void resize(float dx, float dy) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Movement is doubled because the centred sticker grows on both sides. Dragging the handle
        // 10px right adds 20px to the width.
        params.width = Math.max(dp(48), params.width + (int) (2 * dx));
        params.height = Math.max(dp(48), params.height + (int) (2 * dy));
        setLayoutParams(params);
    }
}
