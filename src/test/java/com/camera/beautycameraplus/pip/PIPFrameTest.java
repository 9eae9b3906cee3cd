/*
 * Checks the single-photo picture-in-picture screen under Robolectric. Each test opens it through
 * open, which writes a red photo and passes its path and a layout position as the Path and
 * position extras. The tests then drive the cards, the long-press menu, the toolbar save and the
 * back dialog with TestSupport helpers. Results are read from the views, from the frame's
 * tempImagePath file, from toasts, and from the activities the application was asked to start.
 */
package com.camera.beautycameraplus.pip;

import static com.camera.beautycameraplus.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.TextFormatActivity;
import com.camera.beautycameraplus.adapter.CollageResources;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jess.ui.TwoWayGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PIPFrameTest {

    private PIPFrame open(int position) throws Exception {
        File photo = photo("pip.jpg", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class)
                .putExtra("Path", photo.getAbsolutePath()).putExtra("position", position);
        return start(PIPFrame.class, intent);
    }

    /**
     * Samples x 200, half the 400-pixel width the open test asserts for the photo, at y 150.
     */
    private static int centrePixel(String path) {
        return BitmapFactory.decodeFile(path).getPixel(200, 150);
    }

    @Test
    public void openShowsThePhotoItsBlurAndDropsTheGears() throws Exception {
        // Positions 0 and 9 are both opened, and each must load the same way.
        for (int position : new int[]{0, 9}) {
            PIPFrame frame = open(position);
            SubsamplingScaleImageView main = frame.findViewById(R.id.img_main);
            ImageView blur = frame.findViewById(R.id.img_blur);
            // Waits for both the main image and the blur drawable, and checks the gears only after
            // both are in.
            settleUntil(frame, () -> main.isImageLoaded() && blur.getDrawable() != null);
            assertEquals(400, main.getSWidth());
            assertNotNull(blur.getDrawable());
            assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        }
    }

    @Test
    public void stickerPanelAddsStickersAndOneShowsItsControlsAtATime() throws Exception {
        PIPFrame frame = open(0);
        TwoWayGridView categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        TwoWayGridView items = frame.findViewById(R.id.gridviewForBOSTItem);
        // The first card here is stickers; opening it shows the category grid, and choosing
        // category 1 shows the item grid and the back arrow.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.back).getVisibility());
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 1);

        FrameLayout layer = frame.findViewById(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerImageView first = (StickerImageView) layer.getChildAt(0);
        StickerImageView second = (StickerImageView) layer.getChildAt(1);
        ImageView art = find(first, ImageView.class);
        // Category 1's items come from stickerImages2, so item 0 is its first entry.
        assertEquals(CollageResources.stickerImages2[0], shadowOf(art.getDrawable()).getCreatedFromResId());
        assertFalse(first.isControlItemsShown());
        assertTapsShowOneStickersControls(first, second);

        // Back returns from items to categories, and tapping the selected card closes the panel.
        frame.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
        frame.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.card_view_unselect1).getVisibility());
    }

    @Test
    public void textCardAddsTextStickerFromTheEditor() throws Exception {
        PIPFrame frame = open(0);
        frame.findViewById(R.id.card_view_unselect2).performClick();
        // Advances the main looper by one second, so work the card tap posted with a delay runs
        // before the editor is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextFormatActivity editor = writeHelloInRedSerif(frame);
        FrameLayout layer = frame.findViewById(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        TextView text = find(layer.getChildAt(0), TextView.class);
        assertEquals("Hello", text.getText().toString());
        // The colour is read from the editor's result extra; the non-zero check stops a missing
        // extra, which reads as 0, from matching a text colour of 0.
        int red = shadowOf(editor).getResultIntent().getIntExtra("Color", 0);
        assertNotEquals(0, red);
        assertEquals(red, text.getCurrentTextColor());
        assertEquals(Typeface.create("serif", Typeface.NORMAL), text.getTypeface());
        // Like image stickers, a new text sticker starts with its controls hidden.
        assertFalse(((TextStickerView) layer.getChildAt(0)).isControlItemsShown());
    }

    @Test
    public void longPressMenuEditsChangesBlursAndRotates() throws Exception {
        PIPFrame frame = open(0);
        SubsamplingScaleImageView main = frame.findViewById(R.id.img_main);

        longPress(main);
        chooseMenuItem(0);
        runForResult(frame, FilterActivity.class, filter -> {
            filter.findViewById(R.id.filter_grayscale).performClick();
            filter.findViewById(R.id.filter_done).performClick();
        });
        // After Edit, the frame's temp file holds the filter result, which counts as grey when the
        // channels agree within 8.
        int grey = centrePixel(frame.tempImagePath);
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.green(grey), Color.blue(grey), 8);

        File green = photo("green.jpg", Color.GREEN);
        longPress(main);
        chooseMenuItem(1);
        pick(green);
        // Change rewrites the temp file with the picked photo and the main view reloads it; both
        // are checked.
        settleUntil(frame, main::isImageLoaded);
        assertColour(Color.GREEN, centrePixel(frame.tempImagePath));
        assertColour(Color.GREEN, middle(draw(main)));

        ImageView blur = frame.findViewById(R.id.img_blur);
        // Clearing the blur first makes the non-null check prove that menu item 2 set it again.
        blur.setImageDrawable(null);
        longPress(main);
        chooseMenuItem(2);
        settleUntil(frame, () -> blur.getDrawable() != null);
        assertNotNull(blur.getDrawable());

        longPress(main);
        // Item 3 rotates the main image by 90 degrees.
        chooseMenuItem(3);
        assertEquals(90, main.getOrientation());
    }

    @Test
    public void saveWritesJpegAndOpensShareScreen() throws Exception {
        PIPFrame frame = open(0);
        shadowOf(frame).clickMenuItem(R.id.save);
        assertEquals(1, savedCollages().length);
        // The share intent is taken from the application shadow; it carries the saved file's path
        // and its name.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(savedCollages()[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertEquals(savedCollages()[0].getName(), share.getStringExtra("FileName"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void backDialogSavesThenSharesOrLeaves() throws Exception {
        PIPFrame frame = open(0);
        frame.onBackPressed();
        // A positive answer saves one file, and a second positive starts the share screen with
        // that file.
        pressSweetButton(true);
        assertEquals(1, savedCollages().length);
        pressSweetButton(true);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(savedCollages()[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());

        PIPFrame later = open(0);
        later.onBackPressed();
        pressSweetButton(true);
        // Positive then negative finishes without starting anything.
        pressSweetButton(false);
        assertTrue(later.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void backDialogExitWritesNothing() throws Exception {
        PIPFrame frame = open(0);
        frame.onBackPressed();
        pressSweetButton(false);
        assertTrue(frame.isFinishing());
        assertEquals(0, savedCollages().length);
    }

    @Test
    public void saveThatCannotBeWrittenSaysSoAndStaysOpen() throws Exception {
        PIPFrame frame = open(0);
        blockSaveFolder();
        shadowOf(frame).clickMenuItem(R.id.save);
        assertNotSaved(frame);
        assertBackDialogCannotSave(frame);
    }

    @Test
    public void photoThatCannotBeLoadedLeavesTheScreenUsable() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPFrame.class)
                .putExtra("Path", new File(photo("pip.jpg", Color.RED).getParent(), "gone.jpg").getPath());
        PIPFrame frame = start(PIPFrame.class, intent);
        assertEquals(View.GONE, frame.findViewById(R.id.processLout).getVisibility());
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());

        frame = open(0);
        ShadowToast.reset();
        longPress(frame.findViewById(R.id.img_main));
        chooseMenuItem(1);
        // A broken pick also shows the toast and leaves the earlier red photo in the temp file.
        pick(brokenPhoto());
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        assertColour(Color.RED, centrePixel(frame.tempImagePath));
    }
}
