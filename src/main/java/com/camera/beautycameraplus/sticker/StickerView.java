package com.camera.beautycameraplus.sticker;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.camera.beautycameraplus.R;

/**
 * A sticker in a frame's FrameLayout: its content, and the control items (a border as the
 * content's background, a handle that deletes the sticker and a handle that resizes it as child
 * views), so hidden controls are not drawn. The user drags the sticker to move it; a tap calls
 * the sticker click listener.
 */
abstract class StickerView extends FrameLayout {

    private View content;
    private ImageView deleteHandle;
    private ImageView resizeHandle;
    private int touchSlop;
    private float downX, downY, startX, startY;
    private boolean dragged;

    StickerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int handle = dp(24);

        deleteHandle = new ImageView(context);
        deleteHandle.setImageResource(R.drawable.sticker_delete);
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });
        addView(deleteHandle, new LayoutParams(handle, handle, Gravity.TOP | Gravity.LEFT));

        resizeHandle = new ImageView(context);
        resizeHandle.setImageResource(R.drawable.sticker_resize);
        resizeHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // downX/downY hold the handle's last touch here.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    resize(event.getRawX() - downX, event.getRawY() - downY);
                }
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            }
        });
        addView(resizeHandle, new LayoutParams(handle, handle, Gravity.BOTTOM | Gravity.RIGHT));
    }

    /** Puts the content under the controls, inset by half a handle, and gives the sticker its size. */
    protected void setContent(View content, int width, int height) {
        this.content = content;
        content.setBackgroundResource(R.drawable.sticker_border);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(dp(12), dp(12), dp(12), dp(12));
        addView(content, 0, params);
        int inset = dp(24);
        if (width > 0) {
            width += inset;
        }
        if (height > 0) {
            height += inset;
        }
        setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    /** Grows the sticker by the resize handle's movement (the sticker is centred: it grows on both sides). */
    protected abstract void resize(float dx, float dy);

    protected int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setControlItemsHidden(boolean hidden) {
        int visibility = hidden ? View.GONE : View.VISIBLE;
        content.setBackgroundResource(hidden ? 0 : R.drawable.sticker_border);
        deleteHandle.setVisibility(visibility);
        resizeHandle.setVisibility(visibility);
    }

    public boolean isControlItemsShown() {
        return deleteHandle.getVisibility() == View.VISIBLE;
    }

    /** The listener is called with this sticker when the sticker is tapped. */
    public void setOnStickerClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    setTranslationX(startX + dx);
                    setTranslationY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        return true;
    }
}
