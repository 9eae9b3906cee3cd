/*
 * Drives a two-photo collage screen under Robolectric and checks it through what it draws and
 * which screens it starts. Each test opens the screen with startCollage, giving a layout position
 * and up to two photos. It then taps, long-presses, picks photos or colours and works started
 * screens through TestSupport helpers, settling the main thread between steps. Slot state is read
 * by drawing rlout_full_img to a bitmap and sampling the middle of a slot or its placeholder, so
 * the asserts see the same pixels a save would capture. SLOTS and PLACEHOLDERS are indexed by the
 * same slot number, 0 or 1, throughout.
 */
package com.camera.beautycameraplus.collage;

import static com.camera.beautycameraplus.TestSupport.assertBackDialogCannotSave;
import static com.camera.beautycameraplus.TestSupport.assertColour;
import static com.camera.beautycameraplus.TestSupport.assertNotSaved;
import static com.camera.beautycameraplus.TestSupport.assertTapsShowOneStickersControls;
import static com.camera.beautycameraplus.TestSupport.blockSaveFolder;
import static com.camera.beautycameraplus.TestSupport.chooseMenuItem;
import static com.camera.beautycameraplus.TestSupport.longPress;
import static com.camera.beautycameraplus.TestSupport.middle;
import static com.camera.beautycameraplus.TestSupport.photo;
import static com.camera.beautycameraplus.TestSupport.pick;
import static com.camera.beautycameraplus.TestSupport.pickColour;
import static com.camera.beautycameraplus.TestSupport.pressSweetButton;
import static com.camera.beautycameraplus.TestSupport.savedCollages;
import static com.camera.beautycameraplus.TestSupport.settle;
import static com.camera.beautycameraplus.TestSupport.settleUntil;
import static com.camera.beautycameraplus.TestSupport.startCollage;
import static com.camera.beautycameraplus.TestSupport.tapItem;
import static com.camera.beautycameraplus.TestSupport.writeHelloInRedSerif;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.TestSupport;
import com.camera.beautycameraplus.TextFormatActivity;
import com.camera.beautycameraplus.adapter.CollageResources;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TwoCollageFrameTest {

    /**
     * Image views for slot 0 and slot 1; index i here and index i in PLACEHOLDERS name the same
     * slot.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2};
    /**
     * Views shown in place of an empty slot, looked up by the same index as SLOTS.
     */
    private static final int[] PLACEHOLDERS = {R.id.img_main_select1, R.id.img_main_select2};
    /**
     * The colour an empty slot shows in the drawn collage, as the placeholder tests assert.
     */
    private static final int GREY = Color.parseColor("#90A4AE");

    private static boolean visible(Activity frame, int id) {
        return frame.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Clicks the view and then lets the main thread settle, so state changed by posted work is
     * visible to the next assert.
     */
    private static void tap(Activity frame, int id) {
        frame.findViewById(id).performClick();
        settle(frame);
    }

    /**
     * Returns the first child of a category or item grid, whose child count the tests use as the
     * number of entries offered; this needs the grid to have at least one child.
     */
    private static ViewGroup strip(Activity frame, int gridId) {
        return (ViewGroup) ((ViewGroup) frame.findViewById(gridId)).getChildAt(0);
    }

    /**
     * True once the scale view has decoded its image; shownInSlot waits on this before drawing.
     */
    private static boolean loaded(Activity frame, int slot) {
        return ((SubsamplingScaleImageView) frame.findViewById(SLOTS[slot])).isImageLoaded();
    }

    /** The colour the collage shows in the middle of a slot, as Save would capture it. */
    private static int shownInSlot(Activity frame, int slot) {
        // Waits until the slot is either hidden, in which case its placeholder is the view to
        // sample, or has loaded its image, so a slot still decoding is never sampled.
        settleUntil(frame, () -> !visible(frame, SLOTS[slot]) || loaded(frame, slot));
        View slotView = frame.findViewById(visible(frame, SLOTS[slot]) ? SLOTS[slot] : PLACEHOLDERS[slot]);
        View parent = (View) slotView.getParent();
        // Draws the whole collage area, the view Save captures, rather than the slot alone, so
        // placeholders and layers above the slot are part of the sampled colour.
        Bitmap collage = TestSupport.draw(frame.findViewById(R.id.rlout_full_img));
        // The slot's centre in collage coordinates adds only its parent's offset, so this relies
        // on the parent being laid out directly inside rlout_full_img; for example a parent at
        // left 0 and a slot at left 100 with width 200 gives x = 200.
        return collage.getPixel(parent.getLeft() + slotView.getLeft() + slotView.getWidth() / 2,
                parent.getTop() + slotView.getTop() + slotView.getHeight() / 2);
    }

    private static int resourceOf(Activity frame, int id) {
        // Reads the resource id the drawable was built from through Robolectric's drawable shadow,
        // so backgrounds and overlays can be compared with CollageResources entries without
        // comparing pixels.
        return shadowOf(((ImageView) frame.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File temp(int slot) {
        // The file the screen writes a slot's photo to, numbered from one: slot 0 maps to
        // IMG1.jpeg and slot 1 to IMG2.jpeg under .pipcollagetemp on external storage.
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + (slot + 1) + ".jpeg");
    }

    private static String nextStarted(Activity frame) {
        // Null when the frame started no activity; otherwise the started component's class name,
        // so it can be compared with a class name directly.
        Intent next = shadowOf(frame).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // C1
    @Test
    public void openFillsBothSlotsAndBackgroundPositionShowsBackgroundArea() throws Exception {
        // Position 3 is one that shows the background area, as the asserts on rlout_background
        // below check.
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3,
                photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));

        assertColour(Color.RED, shownInSlot(frame, 0));
        assertColour(Color.GREEN, shownInSlot(frame, 1));
        assertFalse(visible(frame, PLACEHOLDERS[0]));
        assertFalse(visible(frame, PLACEHOLDERS[1]));
        assertTrue(visible(frame, R.id.rlout_background));
        // With no background chosen yet, the blur layer shows the default background resource.
        assertEquals(CollageResources.defaultBackground, resourceOf(frame, R.id.BackgroundBlurLayer));
        assertFalse("the gears go once the photos have loaded", visible(frame, R.id.processLout));
    }

    // C1, C2
    @Test
    public void emptySlotShowsPlaceholderAndItsTapPutsThePickedPhotoThere() throws Exception {
        // Only one photo is given, so slot 1 starts empty and shows the grey placeholder.
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 5, photo("red.jpg", Color.RED));
        assertTrue(visible(frame, PLACEHOLDERS[1]));
        assertColour(GREY, shownInSlot(frame, 1));

        tap(frame, PLACEHOLDERS[1]);
        pick(photo("blue.jpg", Color.BLUE));

        assertColour(Color.BLUE, shownInSlot(frame, 1));
        assertColour(Color.RED, shownInSlot(frame, 0));
        assertFalse(visible(frame, PLACEHOLDERS[1]));
        // The picked photo is also written to slot 1's temp file, IMG2.jpeg, the same path the
        // Edit item later hands to the filter screen.
        assertColour(Color.BLUE, middle(BitmapFactory.decodeFile(temp(1).getPath())));
    }

    // C3
    @Test
    public void longPressMenuEditsChangesBlursAndRotatesThatSlot() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 4,
                photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));

        // Edit: the filter screen gets slot 1's photo, its grey result replaces that slot only.
        longPress(frame.findViewById(SLOTS[1]));
        // Item 0 of the long-press menu is Edit; it passes the filter screen the temp file of the
        // pressed slot in the image extra.
        chooseMenuItem(0);
        // The lambda works the filter screen that Edit started: it checks the image extra, then
        // applies grayscale and presses done.
        TestSupport.runForResult(frame, FilterActivity.class, screen -> {
            assertEquals(temp(1).getPath(), screen.getIntent().getStringExtra("image"));
            screen.findViewById(R.id.filter_grayscale).performClick();
            screen.findViewById(R.id.filter_done).performClick();
        });
        int edited = shownInSlot(frame, 1);
        // Grey is accepted when red and blue are each within 20 of green; for example 0x7F7F80
        // passes, while the original green fails by a wide margin.
        assertTrue("grey, was " + Integer.toHexString(edited), Math.abs(Color.red(edited) - Color.green(edited)) < 20
                && Math.abs(Color.blue(edited) - Color.green(edited)) < 20);
        assertColour(Color.RED, shownInSlot(frame, 0));

        // Change: the picked photo replaces slot 0.
        longPress(frame.findViewById(SLOTS[0]));
        // Item 1 is Change, which puts the photo picked next into the pressed slot.
        chooseMenuItem(1);
        pick(photo("blue.jpg", Color.BLUE));
        assertColour(Color.BLUE, shownInSlot(frame, 0));

        // Set as blur background: img_blur shows slot 0's photo.
        longPress(frame.findViewById(SLOTS[0]));
        // Item 2 at this position sets the pressed slot's photo as the blur background; the wait
        // covers the drawable arriving after the menu choice returns.
        chooseMenuItem(2);
        ImageView blur = frame.findViewById(R.id.img_blur);
        settleUntil(frame, () -> blur.getDrawable() != null);
        assertColour(Color.BLUE, middle(((BitmapDrawable) blur.getDrawable()).getBitmap()));

        // Rotate turns only the pressed slot.
        longPress(frame.findViewById(SLOTS[1]));
        // Item 4 is Rotate at this position; only the pressed slot turns by 90 degrees.
        chooseMenuItem(4);
        assertEquals(90, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[1])).getOrientation());
        assertEquals(0, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[0])).getOrientation());
    }

    // C3 at a background position: Delete is the fourth item; the slot can be filled again.
    @Test
    public void deletePutsThePlaceholderBackAndTheSlotFillsAgain() throws Exception {
        // Position 7 shows the background area, so its menu includes the blur item and Delete is
        // item 3.
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 7,
                photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));

        longPress(frame.findViewById(SLOTS[0]));
        chooseMenuItem(3);
        assertTrue(visible(frame, PLACEHOLDERS[0]));
        assertFalse(visible(frame, SLOTS[0]));
        // After Delete the slot is drawn as the grey placeholder, while slot 1 keeps its photo.
        assertColour(GREY, shownInSlot(frame, 0));
        assertColour(Color.GREEN, shownInSlot(frame, 1));

        tap(frame, PLACEHOLDERS[0]);
        pick(photo("blue.jpg", Color.BLUE));
        assertColour(Color.BLUE, shownInSlot(frame, 0));
    }

    // Positions 0 to 2: no background area and the menu without the blur item.
    @Test
    public void smallPositionsHideBackgroundAndOfferTheShortMenu() throws Exception {
        // Position 2 is in the 0 to 2 range, which has no background area.
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 2,
                photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        assertFalse(visible(frame, R.id.rlout_background));

        longPress(frame.findViewById(SLOTS[1]));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without the blur item the menu has four entries, so Delete moves to index 2 and Rotate
        // to index 3.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        assertEquals("Delete", menu.getListView().getAdapter().getItem(2));
        chooseMenuItem(2);
        assertTrue(visible(frame, PLACEHOLDERS[1]));
        assertFalse(visible(frame, SLOTS[1]));

        longPress(frame.findViewById(SLOTS[0]));
        chooseMenuItem(3);
        assertEquals(90, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[0])).getOrientation());
    }

    // C4
    @Test
    public void backgroundCardSetsImagesColourAndPhotoOnImgBlur() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));
        File green = photo("green.jpg", Color.GREEN);

        // The first card opens the background panel, which offers four categories.
        tap(frame, R.id.card_view_unselect1);
        assertEquals(4, strip(frame, R.id.gridviewForBOSTCatagory).getChildCount());
        // Category 2 lists backgroundImages1 and category 3 lists backgroundImages2; the item
        // index selects the array entry.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        tapItem(frame, R.id.gridviewForBOSTItem, 1);
        assertEquals(CollageResources.backgroundImages1[1], resourceOf(frame, R.id.img_blur));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 3);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(CollageResources.backgroundImages2[2], resourceOf(frame, R.id.img_blur));

        tap(frame, R.id.back);
        // Category 1 is a plain colour: img_blur drops its drawable and carries the colour as its
        // background instead.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        pickColour(frame, Color.BLUE);
        ImageView blur = frame.findViewById(R.id.img_blur);
        assertNull(blur.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());

        // Category 0 takes a picked photo, which appears on img_blur once loaded.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        pick(green);
        settleUntil(frame, () -> blur.getDrawable() != null);
        assertColour(Color.GREEN, middle(((BitmapDrawable) blur.getDrawable()).getBitmap()));
    }

    // C5
    @Test
    public void overlayCardSetsTheOverlayImageOrNone() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));

        // The second card is overlays: category 1 uses overlayImages1, category 2 uses
        // overlayImages2, and category 0 sets the none drawable.
        tap(frame, R.id.card_view_unselect2);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(CollageResources.overlayImages1[2], resourceOf(frame, R.id.Overlay));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(CollageResources.overlayImages2[0], resourceOf(frame, R.id.Overlay));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, resourceOf(frame, R.id.Overlay));
    }

    // C6
    @Test
    public void stickerCardAddsStickersAndATapShowsOnlyThatOnesControls() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));
        ViewGroup layer = frame.findViewById(R.id.StickerLayout);

        // The third card is stickers; one sticker from each of two categories goes onto
        // StickerLayout, with the back arrow used between them to return to the categories.
        tap(frame, R.id.card_view_unselect3);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 1);

        assertEquals(2, layer.getChildCount());
        StickerImageView first = (StickerImageView) layer.getChildAt(0);
        StickerImageView second = (StickerImageView) layer.getChildAt(1);
        // A newly added sticker starts with its controls hidden.
        assertFalse(first.isControlItemsShown());
        assertTapsShowOneStickersControls(first, second);
    }

    // C7
    @Test
    public void textCardOpensEditorAndAddsItsTextAsSticker() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));

        tap(frame, R.id.card_view_unselect4);
        // The fourth card opens the text editor; writeHelloInRedSerif fills it in and returns it,
        // so the chosen colour can be read back.
        TextFormatActivity editor = writeHelloInRedSerif(frame);

        ViewGroup layer = frame.findViewById(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        TextView text = TestSupport.find(layer.getChildAt(0), TextView.class);
        assertTrue(layer.getChildAt(0) instanceof TextStickerView);
        assertEquals("Hello", text.getText().toString());
        // The expected colour is the tag of the editor's red swatch, parsed as a colour string.
        assertEquals(Color.parseColor((String) editor.findViewById(R.id.color_red).getTag()), text.getCurrentTextColor());
    }

    // C8
    @Test
    public void toolbarSaveWritesTheCollageIntoANewFolderAndOpensShare() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3,
                photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        // The save folder must not exist beforehand, so the save is shown to create it.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PIPCollage").exists());
        // Both slots must be loaded before saving, otherwise the capture could hold placeholders
        // instead of photos.
        settleUntil(frame, () -> loaded(frame, 0) && loaded(frame, 1));

        shadowOf(frame).clickMenuItem(R.id.save);

        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        View full = frame.findViewById(R.id.rlout_full_img);
        // The saved image has the collage view's width, and a pixel a quarter of the way across,
        // at half height, is slot 0's red at position 3.
        assertEquals(full.getWidth(), jpeg.getWidth());
        assertColour(Color.RED, jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2));
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        // Share receives the saved file's path in ImagePath, and the frame finishes.
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    // C9
    @Test
    public void backDialogSavesThenSharesOrClosesOrExitsWithoutSaving() throws Exception {
        File red = photo("red.jpg", Color.RED);

        // Three fresh frames go through the three dialog routes; a negative first answer exits
        // without saving or starting anything.
        TwoCollageFrame exit = startCollage(TwoCollageFrame.class, 3, red);
        exit.onBackPressed();
        pressSweetButton(false);
        assertTrue(exit.isFinishing());
        assertEquals(0, savedCollages().length);
        assertNull(nextStarted(exit));

        TwoCollageFrame share = startCollage(TwoCollageFrame.class, 3, red);
        share.onBackPressed();
        // A positive answer saves, and a second positive on the follow-up dialog starts the share
        // screen.
        pressSweetButton(true);
        assertEquals(1, savedCollages().length);
        pressSweetButton(true);
        assertEquals(ShareActivitySingle.class.getName(), nextStarted(share));
        assertTrue(share.isFinishing());

        TwoCollageFrame notNow = startCollage(TwoCollageFrame.class, 3, red);
        notNow.onBackPressed();
        pressSweetButton(true);
        // Positive then negative saves and closes without starting a screen.
        pressSweetButton(false);
        assertTrue(notNow.isFinishing());
        assertNull(nextStarted(notNow));
    }

    // Each card opens its own panel; the back arrow returns to that panel's categories.
    @Test
    public void cardsOpenTheirOwnPanelAndBackArrowReturnsToIt() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));

        // The sticker card's selected form becomes visible and its panel holds two categories;
        // choosing one swaps the category grid for the item grid.
        tap(frame, R.id.card_view_unselect3);
        assertTrue(visible(frame, R.id.card_view_select3));
        assertEquals(2, strip(frame, R.id.gridviewForBOSTCatagory).getChildCount());
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        assertFalse(visible(frame, R.id.gridviewForBOSTCatagory));
        // The back arrow hides the items and shows the same two sticker categories again.
        tap(frame, R.id.back);
        assertTrue(visible(frame, R.id.gridviewForBOSTCatagory));
        assertFalse(visible(frame, R.id.gridviewForBOSTItem));
        assertEquals(2, strip(frame, R.id.gridviewForBOSTCatagory).getChildCount());

        // Opening the overlay card puts the sticker card back in its unselected form and loads the
        // overlay panel's three categories.
        tap(frame, R.id.card_view_unselect2);
        assertFalse(visible(frame, R.id.card_view_select3));
        assertTrue(visible(frame, R.id.card_view_unselect3));
        assertEquals(3, strip(frame, R.id.gridviewForBOSTCatagory).getChildCount());

        // Tapping the selected card closes the panel and shows the card in its unselected form.
        tap(frame, R.id.card_view_select2);
        assertFalse(visible(frame, R.id.gridviewForBOSTCatagory));
        assertTrue(visible(frame, R.id.card_view_unselect2));
    }

    // Save where PIPCollage cannot be made: from the toolbar and from the back dialog.
    @Test
    public void saveThatCannotBeWrittenSaysSoAndStaysOpen() throws Exception {
        TwoCollageFrame frame = startCollage(TwoCollageFrame.class, 3, photo("red.jpg", Color.RED));
        // With the save folder blocked, the toolbar save must leave no file and keep the frame
        // open, and the back dialog must not be able to save either.
        blockSaveFolder();
        shadowOf(frame).clickMenuItem(R.id.save);
        assertNotSaved(frame);
        assertBackDialogCannotSave(frame);
    }
}
