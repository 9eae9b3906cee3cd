/*
 * Robolectric tests that start ThreeCollageFrame with a layout position and some photo files, then
 * drive it through taps, long-press menus, option cards, the save menu item and the back dialog.
 * Slots are checked by rendering the whole collage view and sampling the pixel at a slot's centre,
 * so a loaded photo shows its colour and an empty slot shows the placeholder grey. The parallel
 * SLOTS and PLACEHOLDERS arrays let every test refer to a slot by index 0 to 2. Each helper calls
 * settle or settleUntil after acting, so assertions only run after the frame has handled the
 * action.
 */
package com.camera.beautycameraplus.collage;

import static com.camera.beautycameraplus.TestSupport.assertBackDialogCannotSave;
import static com.camera.beautycameraplus.TestSupport.assertColour;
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
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.TestSupport;
import com.camera.beautycameraplus.adapter.CollageResources;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Each test starts a fresh frame, so no test depends on another's slots or saved files, except
 * where one test makes several frames and deletes the saved file between them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreeCollageFrameTest {

    /**
     * Index i of SLOTS and of PLACEHOLDERS name the photo view and the empty-slot view of the same
     * slot, so they must stay in the same order.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3};
    private static final int[] PLACEHOLDERS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3};
    /**
     * The colour sampled from an empty slot: shownInSlot returns it wherever the photo view is
     * hidden and the placeholder shows.
     */
    private static final int PLACEHOLDER_GREY = Color.parseColor("#90A4AE");

    /** Opens the frame as the launcher does: the chosen photos and the layout position. */
    private static ThreeCollageFrame open(int position, File... photos) {
        ThreeCollageFrame frame = startCollage(ThreeCollageFrame.class, position, photos);
        // Returns only once processLout is hidden, which the frame does after loading the given
        // photos, so every test starts with its slots already filled.
        settleUntil(frame, () -> !visible(frame, R.id.processLout));
        return frame;
    }

    /** The colour the collage shows in the middle of a slot, once its photo has loaded. */
    private static int shownInSlot(Activity activity, int slot) {
        SubsamplingScaleImageView photo = activity.findViewById(SLOTS[slot]);
        // Either the slot is empty (photo view not visible) or its image has finished loading;
        // drawing earlier would sample a blank view instead of the photo colour.
        settleUntil(activity, () -> photo.getVisibility() != View.VISIBLE || photo.isImageLoaded());
        // The sample point comes from the placeholder, which keeps its position even when it is
        // hidden, so empty and filled slots are measured at the same spot.
        View view = activity.findViewById(PLACEHOLDERS[slot]);
        Bitmap collage = TestSupport.draw(activity.findViewById(R.id.rlout_full_img));
        // getLeft and getTop are relative to the placeholder's parent, so this point matches the
        // rendered bitmap while that parent starts at the collage's origin; e.g. left 10, width
        // 100, top 20, height 200 gives pixel (60, 120).
        return collage.getPixel(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(activity);
    }

    private static int resourceOf(ImageView view) {
        // Robolectric's shadow records which drawable resource built the image, which the tests
        // compare with the id arrays in CollageResources.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits for Picasso's image (the first blur starts slow RenderScript) and reads its centre. */
    private static int centrePixel(Activity activity, ImageView view) {
        // The blur image arrives asynchronously, so the wait is on the drawable appearing, not on
        // a fixed number of settles.
        settleUntil(activity, () -> view.getDrawable() != null);
        return middle(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    // C1
    @Test
    public void openFillsGivenSlotsInOrderAndShowsBackground() throws Exception {
        // Position 1 with two photos: red goes to slot 0 and green to slot 1 in the given order,
        // and slot 2 has no photo, so it shows the grey placeholder.
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));

        assertColour(Color.RED, shownInSlot(frame, 0));
        assertColour(Color.GREEN, shownInSlot(frame, 1));
        assertColour(PLACEHOLDER_GREY, shownInSlot(frame, 2));
        assertFalse(visible(frame, PLACEHOLDERS[0]));
        assertTrue(visible(frame, PLACEHOLDERS[2]));
        assertFalse(visible(frame, SLOTS[2]));
        assertTrue(visible(frame, R.id.rlout_background));
        // With no background chosen, the blur layer shows the default background resource.
        assertEquals(CollageResources.defaultBackground, resourceOf((ImageView) frame.findViewById(R.id.BackgroundBlurLayer)));
        assertFalse("the gear goes once the photos have loaded", visible(frame, R.id.processLout));
    }

    // C2
    @Test
    public void emptySlotTapPutsPickedPhotoIntoThatSlot() throws Exception {
        ThreeCollageFrame frame = open(2, photo("red.jpg", Color.RED));
        File blue = photo("blue.jpg", Color.BLUE);

        // Tapping an empty slot's placeholder opens the picker, and the picked file lands only in
        // that slot; slots 0 and 1 keep their earlier state.
        tap(frame, PLACEHOLDERS[2]);
        pick(blue);

        assertColour(Color.BLUE, shownInSlot(frame, 2));
        assertColour(Color.RED, shownInSlot(frame, 0));
        assertColour(PLACEHOLDER_GREY, shownInSlot(frame, 1));
        assertFalse(visible(frame, PLACEHOLDERS[2]));
    }

    // C3
    @Test
    public void longPressMenuEditsChangesBlursAndRotatesThatSlot() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN),
                photo("blue.jpg", Color.BLUE));

        // Edit: the filter screen gets the slot's photo and its result replaces it.
        longPress(frame.findViewById(SLOTS[1]));
        // At position 1 the long-press menu is 0 Edit, 1 Change, 2 Set as blur background, 3
        // Delete, 4 Rotate, and the later chooseMenuItem calls depend on these indices.
        chooseMenuItem(0);
        IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(FilterActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The filter screen gets a temporary copy named after the slot counted from 1, so the
        // second slot (index 1) gives IMG2.jpeg.
        assertEquals(Environment.getExternalStorageDirectory() + "/.pipcollagetemp/IMG2.jpeg", edit.intent.getStringExtra("image"));
        File filtered = photo("filtered.jpg", Color.YELLOW);
        // The result carries the edited file as a URI string under "ImageUri"; the frame loads it
        // into the slot whose menu started the edit.
        shadowOf(frame).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("ImageUri", Uri.fromFile(filtered).toString()));
        assertColour(Color.YELLOW, shownInSlot(frame, 1));

        // Change: the picker's photo replaces this slot only.
        longPress(frame.findViewById(SLOTS[2]));
        chooseMenuItem(1);
        pick(photo("white.jpg", Color.WHITE));
        assertColour(Color.WHITE, shownInSlot(frame, 2));
        assertColour(Color.RED, shownInSlot(frame, 0));

        // Set as blur background: img_blur gets this slot's photo.
        longPress(frame.findViewById(SLOTS[0]));
        chooseMenuItem(2);
        // img_blur is loaded asynchronously, so centrePixel waits for its drawable before
        // sampling.
        assertColour(Color.RED, centrePixel(frame, (ImageView) frame.findViewById(R.id.img_blur)));

        // Rotate turns only this slot.
        longPress(frame.findViewById(SLOTS[2]));
        chooseMenuItem(4);
        // One Rotate turns the slot's photo view by 90 degrees, and the other slots stay at 0.
        assertEquals(90, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[2])).getOrientation());
        assertEquals(0, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[0])).getOrientation());
    }

    // C3, Delete
    @Test
    public void deletePutsThePlaceholderBackAndTheSlotCanBeFilledAgain() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));

        longPress(frame.findViewById(SLOTS[1]));
        // Index 3 is Delete on the five-item menu.
        chooseMenuItem(3);
        assertTrue(visible(frame, PLACEHOLDERS[1]));
        assertFalse(visible(frame, SLOTS[1]));
        // After Delete the photo view is hidden, so the sample shows the placeholder grey again.
        assertColour(PLACEHOLDER_GREY, shownInSlot(frame, 1));
        assertColour(Color.RED, shownInSlot(frame, 0));

        tap(frame, PLACEHOLDERS[1]);
        pick(photo("blue.jpg", Color.BLUE));
        assertColour(Color.BLUE, shownInSlot(frame, 1));
    }

    // Position 0: no background area, and the shorter menu (no blur item) keeps its own indices.
    @Test
    public void positionZeroHidesBackgroundAndOffersMenuWithoutBlur() throws Exception {
        ThreeCollageFrame frame = open(0, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN),
                photo("blue.jpg", Color.BLUE));
        assertFalse(visible(frame, R.id.rlout_background));

        longPress(frame.findViewById(SLOTS[2]));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 has no background area, so its menu has four items and drops the blur entry;
        // Delete moves to index 2 and Rotate to 3.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // The adapter items are the menu texts, so comparing strings confirms that no entry is
            // the blur one.
            assertFalse("Set as blur background".equals(menu.getListView().getAdapter().getItem(i)));
        }
        // Index 2 here deletes, which the placeholder reappearing shows, while slot 1 keeps its
        // green photo.
        chooseMenuItem(2);
        assertTrue(visible(frame, PLACEHOLDERS[2]));
        assertColour(Color.GREEN, shownInSlot(frame, 1));

        longPress(frame.findViewById(SLOTS[1]));
        chooseMenuItem(3);
        assertEquals(90, ((SubsamplingScaleImageView) frame.findViewById(SLOTS[1])).getOrientation());
    }

    // C4
    @Test
    public void backgroundCardSetsPhotoColourAndPresetsOnBlurImage() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED));
        ImageView blur = frame.findViewById(R.id.img_blur);

        // Card 1 is the background card: categories are 0 a picked photo, 1 a plain colour, 2 the
        // first image set and 3 the second image set.
        tap(frame, R.id.card_view_unselect1);
        assertTrue(visible(frame, R.id.card_view_select1));
        assertTrue(visible(frame, R.id.gridviewForBOSTCatagory));

        // A set category opens the item grid and the back button; the item index selects the same
        // index in that set's resource array.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        assertTrue(visible(frame, R.id.gridviewForBOSTItem));
        assertTrue(visible(frame, R.id.back));
        tapItem(frame, R.id.gridviewForBOSTItem, 1);
        assertEquals(CollageResources.backgroundImages1[1], resourceOf(blur));

        // Back returns to the category grid, so another category can be chosen without reopening
        // the card.
        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 3);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(CollageResources.backgroundImages2[0], resourceOf(blur));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        pickColour(frame, Color.BLUE);
        // A colour clears the blur image's drawable and paints its background with that colour
        // instead.
        assertNull(blur.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());

        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        pick(photo("green.jpg", Color.GREEN));
        assertColour(Color.GREEN, centrePixel(frame, blur));
        // The picked photo goes only to the background, so the empty slot 1 still shows grey.
        assertColour(PLACEHOLDER_GREY, shownInSlot(frame, 1)); // the slots keep their photos

        // Tapping the selected card collapses it: the unselected card returns and the category
        // grid hides.
        tap(frame, R.id.card_view_select1);
        assertTrue(visible(frame, R.id.card_view_unselect1));
        assertFalse(visible(frame, R.id.gridviewForBOSTCatagory));
    }

    // C5
    @Test
    public void overlayCardSetsOverlayImageOrNone() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED));
        ImageView overlay = frame.findViewById(R.id.Overlay);

        // Card 2 is the overlay card: category 0 sets the "none" drawable, while 1 and 2 open the
        // two overlay sets.
        tap(frame, R.id.card_view_unselect2);
        assertTrue(visible(frame, R.id.card_view_select2));
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(CollageResources.overlayImages1[2], resourceOf(overlay));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(CollageResources.overlayImages2[0], resourceOf(overlay));

        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, resourceOf(overlay));
    }

    // C6
    @Test
    public void stickerCardAddsStickersWhoseControlsToggleOnTap() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED));
        ViewGroup stickers = frame.findViewById(R.id.StickerLayout);

        // Card 3 is the sticker card; each item tap adds one sticker to StickerLayout, in the
        // order tapped.
        tap(frame, R.id.card_view_unselect3);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        tap(frame, R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);

        assertEquals(2, stickers.getChildCount());
        StickerImageView first = (StickerImageView) stickers.getChildAt(0);
        StickerImageView second = (StickerImageView) stickers.getChildAt(1);
        assertEquals(CollageResources.stickerImages1[0], resourceOf(TestSupport.find(first, ImageView.class)));
        assertEquals(CollageResources.stickerImages2[2], resourceOf(TestSupport.find(second, ImageView.class)));
        // A newly added sticker starts with its controls hidden.
        assertFalse(first.isControlItemsShown());

        assertTapsShowOneStickersControls(first, second);
    }

    // C7, and one selection across image and text stickers
    @Test
    public void textCardAddsTextStickerFromEditor() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED));
        tap(frame, R.id.card_view_unselect3);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        StickerImageView image = (StickerImageView) ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildAt(0);

        // Card 4 opens the text editor, and writeHelloInRedSerif fills it in and confirms, adding
        // one sticker to TextLayout.
        tap(frame, R.id.card_view_unselect4);
        writeHelloInRedSerif(frame);

        ViewGroup texts = frame.findViewById(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        TextStickerView text = (TextStickerView) texts.getChildAt(0);
        TextView label = TestSupport.find(text, TextView.class);
        assertEquals("Hello", label.getText().toString());
        // #F44336 is the red that writeHelloInRedSerif picks in the editor.
        assertEquals(Color.parseColor("#F44336"), label.getCurrentTextColor());
        // Adding text closes the category grid, as collapsing a card does.
        assertFalse(visible(frame, R.id.gridviewForBOSTCatagory));

        // Clicking the image sticker and then the text sticker leaves only the text sticker's
        // controls shown, even though the two live in different layouts.
        image.performClick();
        text.performClick();
        assertTrue(text.isControlItemsShown());
        assertFalse(image.isControlItemsShown());
    }

    // C8
    @Test
    public void saveWritesCollageJpegAndOpensShareScreen() throws Exception {
        // The save folder must be absent at the start, so the file count below counts only this
        // save.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PIPCollage").exists());
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        View full = frame.findViewById(R.id.rlout_full_img);

        // Saving goes through the options menu item, with no dialog in between.
        shadowOf(frame).clickMenuItem(R.id.save);

        assertEquals(1, savedCollages().length);
        File saved = savedCollages()[0];
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The JPEG has exactly the collage view's size, so slot coordinates from the view map one
        // to one onto its pixels.
        assertEquals(full.getWidth(), jpeg.getWidth());
        assertEquals(full.getHeight(), jpeg.getHeight());
        View slot = frame.findViewById(SLOTS[1]);
        assertColour(Color.GREEN, jpeg.getPixel(slot.getLeft() + slot.getWidth() / 2, slot.getTop() + slot.getHeight() / 2));
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getPath(), share.getStringExtra("ImagePath"));
        // After starting the share screen with the saved path, the frame finishes itself.
        assertTrue(frame.isFinishing());
    }

    // C9
    @Test
    public void backDialogSavesThenSharesOrNotNowOrExits() throws Exception {
        File red = photo("red.jpg", Color.RED);

        ThreeCollageFrame sharing = open(1, red);
        // The back dialog's first button saves; a second dialog then offers share (true) or not
        // now (false).
        sharing.onBackPressed();
        pressSweetButton(true);
        assertEquals(1, savedCollages().length);
        // Saving alone keeps the frame open until the second choice is made.
        assertFalse(sharing.isFinishing());
        pressSweetButton(true);
        Intent share = shadowOf(sharing).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(savedCollages()[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(sharing.isFinishing());
        // Deleting the file resets the count, so the next case again expects exactly one saved
        // collage.
        assertTrue(savedCollages()[0].delete());

        ThreeCollageFrame notNow = open(1, red);
        notNow.onBackPressed();
        pressSweetButton(true);
        assertEquals(1, savedCollages().length);
        pressSweetButton(false);
        assertTrue(notNow.isFinishing());
        // Not now finishes without starting any activity.
        assertNull(shadowOf(notNow).getNextStartedActivity());
        assertTrue(savedCollages()[0].delete());

        ThreeCollageFrame exiting = open(1, red);
        exiting.onBackPressed();
        // Declining the first dialog exits without saving anything.
        pressSweetButton(false);
        assertTrue(exiting.isFinishing());
        assertEquals(0, savedCollages().length);
    }

    @Test
    public void backDialogSaveThatCannotBeWrittenSaysSoAndStaysOpen() throws Exception {
        ThreeCollageFrame frame = open(1, photo("red.jpg", Color.RED));
        // blockSaveFolder makes the save fail; assertBackDialogCannotSave then checks that the
        // frame reports it and stays open.
        blockSaveFolder();
        assertBackDialogCannotSave(frame);
    }
}
