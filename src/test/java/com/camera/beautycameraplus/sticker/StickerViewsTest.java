/*
 * Works image stickers and text stickers in the PIP frame with touch gestures sent through the
 * activity, checking drag, delete and resize. Setup opens the frame on a grey photo, records the
 * screen density and opens the first sticker category, so addSticker only has to tap an item.
 * addText hands the frame a text result directly instead of going through the editor. swipe turns
 * view-local points into window points, sends a down, four moves and an up, and then idles the
 * main looper so the results can be read.
 */
package com.camera.beautycameraplus.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.TestSupport;
import com.camera.beautycameraplus.pip.PIPFrame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The stickers' own rules, in the PIP frame as the user meets them. */
@RunWith(RobolectricTestRunner.class)
public class StickerViewsTest {

    private PIPFrame frame;
    /**
     * Screen density, used to turn the 12 dp corner offsets into pixels.
     */
    private float dp;

    @Before
    public void openFrame() throws Exception {
        File photo = TestSupport.photo("sticker.jpg", Color.GRAY);
        frame = TestSupport.start(PIPFrame.class,
                new Intent().putExtra("Path", photo.getPath()).putExtra("position", 0));
        dp = frame.getResources().getDisplayMetrics().density;
        // Sticker card, first category: the item grid shows the first set.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        TestSupport.tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
    }

    private StickerImageView addSticker(int item) {
        TestSupport.tapItem(frame, R.id.gridviewForBOSTItem, item);
        ViewGroup layout = frame.findViewById(R.id.StickerLayout);
        // The newest sticker is the last child of StickerLayout.
        return (StickerImageView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private TextStickerView addText(String text) {
        // Request code 1 with Text, Color and Font extras adds a text sticker here; the idle lets
        // it be added before the layout is read.
        frame.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("Text", text)
                .putExtra("Color", Color.RED).putExtra("Font", "serif"));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = frame.findViewById(R.id.TextLayout);
        return (TextStickerView) layout.getChildAt(layout.getChildCount() - 1);
    }

    /** A finger put on the view at (x, y) of its own, moved by (byX, byY) and lifted, through the window. */
    private void swipe(View view, float x, float y, float byX, float byY) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Adding the window offset makes the point land on this view when the activity dispatches
        // it from the top.
        x += at[0];
        y += at[1];
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Moves go in quarter steps; for byX 60 the finger passes 15, 30, 45 and 60 pixels from
        // the start.
        for (int step = 1; step <= 4; step++) {
            touch(down, MotionEvent.ACTION_MOVE, x + byX * step / 4, y + byY * step / 4);
        }
        touch(down, MotionEvent.ACTION_UP, x + byX, y + byY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(long down, int action, float x, float y) {
        // Every event shares the same down time so the views see one gesture; metaState 0 means no
        // modifier keys.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatching through the activity lets the window route the event to whichever view is
        // under the point.
        frame.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A tap is a swipe that does not move.
     */
    private void tap(View view, float x, float y) {
        swipe(view, x, y, 0, 0);
    }

    private void tapCentre(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void dragMovesStickerWithoutTappingIt() {
        StickerImageView sticker = addSticker(0);
        float x = sticker.getX();
        float y = sticker.getY();
        swipe(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f, 60, -40);
        // The sticker must move by the drag to within 1 pixel, and a drag must not count as a tap
        // that shows controls.
        assertEquals(x + 60, sticker.getX(), 1);
        assertEquals(y - 40, sticker.getY(), 1);
        assertFalse(sticker.isControlItemsShown());

        TextStickerView text = addText("Hi");
        x = text.getX();
        swipe(text, text.getWidth() / 2f, text.getHeight() / 2f, -50, 0);
        assertEquals(x - 50, text.getX(), 1);
        assertFalse(text.isControlItemsShown());
    }

    @Test
    public void deleteHandleRemovesSticker() {
        StickerImageView sticker = addSticker(2);
        ViewGroup layout = frame.findViewById(R.id.StickerLayout);
        // With the controls hidden the corner is only part of the sticker: a tap shows them.
        tap(sticker, 12 * dp, 12 * dp);
        assertSame(layout, sticker.getParent());
        assertTrue(sticker.isControlItemsShown());

        // With the controls shown, the same corner removes the sticker from its layout.
        tap(sticker, 12 * dp, 12 * dp);
        assertNull(sticker.getParent());
        assertEquals(0, layout.getChildCount());

        TextStickerView text = addText("Bye");
        tapCentre(text);
        tap(text, 12 * dp, 12 * dp);
        assertNull(text.getParent());
    }

    @Test
    public void resizeHandleMakesStickerBigger() {
        StickerImageView sticker = addSticker(0);
        tapCentre(sticker);
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        // The bottom-right corner handle is dragged by (30, 20), and the sticker must grow by
        // twice that, 60 by 40, to within 2 pixels.
        swipe(sticker, width - 12 * dp, height - 12 * dp, 30, 20);
        assertEquals(width + 60, sticker.getWidth(), 2);
        assertEquals(height + 40, sticker.getHeight(), 2);

        TextStickerView text = addText("Hi");
        tapCentre(text);
        width = text.getWidth();
        height = text.getHeight();
        swipe(text, width - 12 * dp, height - 12 * dp, 30, 30);
        // For text the test only requires growth in both directions.
        assertTrue(text.getWidth() > width);
        assertTrue(text.getHeight() > height);
    }
}
