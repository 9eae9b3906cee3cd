/*
 * Text sticker whose content wraps the text. It starts as white 32sp text, and its colour and
 * family can be set later.
 */
package com.camera.beautycameraplus.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A text sticker: white text that the sticker wraps. Resizing changes the text size.
 */
public class TextStickerView extends StickerView {

    private TextView text;

    public TextStickerView(Context context) {
        super(context);
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        text.setTextColor(Color.WHITE);
        // WRAP_CONTENT is negative, so setContent adds no inset and the sticker wraps the text.
        setContent(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setTextFamily(String family) {
        text.setTypeface(Typeface.create(family, Typeface.NORMAL));
    }

    @Override
    protected void resize(float dx, float dy) {
        // Only vertical handle movement counts here. It is added in pixels, with a floor of 12dp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(dp(12), text.getTextSize() + dy));
    }
}
