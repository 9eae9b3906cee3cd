/*
 * Drives the five-slot collage screen under Robolectric through the shared helpers in TestSupport,
 * one user story per test. Each test writes single-colour JPEGs into Pictures, starts the frame
 * with their paths and a style position, and lets it settle. It then taps, long-presses, answers
 * dialogs, or completes the picker and child screens the frame has opened. Slot contents are
 * checked through the per-slot JPEG copies the frame keeps under .pipcollagetemp, and Save through
 * the files in the PIPCollage folder. pick and runForResult consume the intent the frame started
 * last, so each must follow the tap that opens its screen.
 */
package com.camera.beautycameraplus.collage;

import static com.camera.beautycameraplus.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.adapter.CollageResources;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FiveCollageFrameTest {

    /**
     * Slot view ids in slot order: index i is slot i+1, the same numbering slotCopy uses for the
     * IMG<n>.jpeg copies.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5};
    /**
     * Paired by index with SLOTS; the tests expect exactly one of each pair to be visible, the
     * slot when it holds a photo, the placeholder otherwise.
     */
    private static final int[] PLACEHOLDERS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5};

    /**
     * The copy the frame keeps for a slot counted from 1, so slot 2 maps to
     * .pipcollagetemp/IMG2.jpeg on external storage.
     */
    private static File slotCopy(int slot) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    /** The colour at the middle of the JPEG the frame keeps for a slot. */
    private static int slotColour(int slot) {
        // BitmapFactory.decodeFile returns null when the copy is missing or unreadable, so a slot
        // that was never written fails here with an exception rather than an assertion message.
        return middle(BitmapFactory.decodeFile(slotCopy(slot).getPath()));
    }

    /**
     * Robolectric records which resource a drawable was inflated from, so background, overlay and
     * sticker choices can be compared with CollageResources entries instead of pixels.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int visibility(FiveCollageFrame frame, int id) {
        return frame.findViewById(id).getVisibility();
    }

    // C1 open

    @Test
    public void openShowsEachPhotoInItsSlotAndPlaceholdersInTheRest() throws Exception {
        File red = photo("red.jpg", Color.RED), green = photo("green.jpg", Color.GREEN), blue = photo("blue.jpg", Color.BLUE);
        // Built directly rather than through startCollage so the loading overlay can be checked
        // before any settling runs.
        FiveCollageFrame frame = Robolectric.buildActivity(FiveCollageFrame.class,
                new Intent(RuntimeEnvironment.getApplication(), FiveCollageFrame.class)
                        .putExtra("Path", new String[]{red.getPath(), green.getPath(), blue.getPath()}).putExtra("Position", 7))
                .setup().get();
        // Right after setup the loading overlay is up, because decoding has not happened yet.
        assertEquals(View.VISIBLE, visibility(frame, R.id.processLout));
        // Decoding runs on threads of its own, so the test waits for both conditions instead of a
        // fixed number of settles.
        settleUntil(frame, () -> visibility(frame, R.id.processLout) == View.GONE
                && ((SubsamplingScaleImageView) frame.findViewById(R.id.img_main1)).isImageLoaded());
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        // With three paths, i = 0, 1, 2 are filled with RED, GREEN, BLUE in IMG1, IMG2 and IMG3,
        // while i = 3 and 4 keep their placeholders.
        for (int i = 0; i < 5; i++) {
            boolean filled = i < 3;
            assertEquals(filled ? View.VISIBLE : View.GONE, visibility(frame, SLOTS[i]));
            assertEquals(filled ? View.GONE : View.VISIBLE, visibility(frame, PLACEHOLDERS[i]));
            if (filled) {
                assertTrue(((SubsamplingScaleImageView) frame.findViewById(SLOTS[i])).isImageLoaded());
                assertColour(colours[i], slotColour(i + 1));
            }
        }
        assertEquals(View.GONE, visibility(frame, R.id.processLout));
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_blur));
        // With no background chosen, the blur layer shows the default background resource.
        assertEquals(CollageResources.defaultBackground, resourceOf((ImageView) frame.findViewById(R.id.BackgroundBlurLayer)));
    }

    // C2 empty slot

    @Test
    public void emptySlotTapPicksAPhotoIntoThatSlot() throws Exception {
        // One photo fills slot 1, leaving placeholders in slots 2 to 5.
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 0, photo("red.jpg", Color.RED));
        File yellow = photo("yellow.jpg", Color.YELLOW);

        // The tap opens the picker as a started activity, which pick then completes with the
        // yellow photo.
        frame.findViewById(R.id.img_main_select4).performClick();
        pick(yellow);
        SubsamplingScaleImageView fourth = frame.findViewById(R.id.img_main4);
        settleUntil(frame, fourth::isImageLoaded);

        assertEquals(View.VISIBLE, fourth.getVisibility());
        assertEquals(View.GONE, visibility(frame, R.id.img_main_select4));
        assertTrue(fourth.isImageLoaded());
        assertColour(Color.YELLOW, slotColour(4));
        // The photo lands in the tapped slot 4, not the next free one: slot 3 still shows its
        // placeholder, and slot 1 keeps red.
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_main_select3));
        assertColour(Color.RED, slotColour(1));
    }

    // C3 long-press menu

    @Test
    public void longPressMenuEditsRotatesAndDeletesThePressedSlot() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 2, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        SubsamplingScaleImageView second = frame.findViewById(R.id.img_main2);

        longPress(second);
        // Menu item 0 is expected to open FilterActivity for the pressed slot.
        chooseMenuItem(0);
        runForResult(frame, FilterActivity.class, screen -> {
            // The filter receives the path of slot 2's kept copy, so the filtered result replaces
            // that slot's photo and no other.
            assertEquals(slotCopy(2).getPath(), screen.getIntent().getStringExtra("image"));
            screen.findViewById(R.id.filter_grayscale).performClick();
            screen.findViewById(R.id.filter_done).performClick();
        });
        int grey = slotColour(2);
        // Green starts at red 0 and green 255, so channels within 20 of each other show the
        // grayscale filter was applied.
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 20);
        // Slot 1's copy is still red, so the edit reached only the pressed slot.
        assertColour(Color.RED, slotColour(1));

        longPress(second);
        // Menu item 4 turns the pressed slot a quarter turn, from 0 to 90, while slot 1 stays at
        // 0.
        chooseMenuItem(4);
        assertEquals(90, second.getOrientation());
        assertEquals(0, ((SubsamplingScaleImageView) frame.findViewById(R.id.img_main1)).getOrientation());

        longPress(second);
        // Menu item 3 hides the pressed slot and brings back its placeholder; slot 1 is untouched.
        chooseMenuItem(3);
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_main_select2));
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_main1));
    }

    @Test
    public void longPressChangeAndBlurUseThePressedSlotsPhoto() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 4, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN),
                photo("blue.jpg", Color.BLUE));
        File yellow = photo("yellow.jpg", Color.YELLOW);

        longPress(frame.findViewById(R.id.img_main3));
        // Menu item 1 opens the picker so the chosen photo replaces slot 3's photo.
        chooseMenuItem(1);
        pick(yellow);
        settle(frame);
        assertColour(Color.YELLOW, slotColour(3));
        // Slot 2 keeps green, so Change wrote only the pressed slot's copy.
        assertColour(Color.GREEN, slotColour(2));

        longPress(frame.findViewById(R.id.img_main3));
        // Menu item 2 uses the pressed slot's photo, now yellow, for the blur background.
        chooseMenuItem(2);
        ImageView blur = frame.findViewById(R.id.img_blur);
        settleUntil(frame, () -> blur.getDrawable() != null);
        // A blur of a one-colour picture keeps that colour, so its centre should be close to
        // yellow.
        assertColour(Color.YELLOW, middle(((BitmapDrawable) blur.getDrawable()).getBitmap()));
    }

    @Test
    public void deletedSlotIsFilledAgainThroughItsPlaceholder() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 5, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        longPress(frame.findViewById(R.id.img_main1));
        chooseMenuItem(3);
        // After Delete the emptied slot is filled only through its placeholder, tapped next.
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_main_select1));

        frame.findViewById(R.id.img_main_select1).performClick();
        pick(photo("blue.jpg", Color.BLUE));
        settle(frame);
        assertEquals(View.VISIBLE, visibility(frame, R.id.img_main1));
        assertEquals(View.GONE, visibility(frame, R.id.img_main_select1));
        assertColour(Color.BLUE, slotColour(1));
        // Slot 2's copy stays green while slot 1 takes blue.
        assertColour(Color.GREEN, slotColour(2));
    }

    // C4 background card

    @Test
    public void backgroundCardSetsPhotoColourAndBothSetsOnTheBackground() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 1, photo("red.jpg", Color.RED));
        File magenta = photo("magenta.jpg", Color.MAGENTA);
        ImageView background = frame.findViewById(R.id.img_blur);

        // The first card opens the background panel and swaps to its selected look.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, visibility(frame, R.id.card_view_select1));
        // Background category 0 opens the picker, and the picked photo becomes the background.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        pick(magenta);
        settleUntil(frame, () -> background.getDrawable() != null);
        assertColour(Color.MAGENTA, middle(((BitmapDrawable) background.getDrawable()).getBitmap()));

        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        // Category 1 shows a colour dialog. Picking blue clears the image drawable and leaves a
        // plain colour as the view's background.
        pickColour(frame, Color.BLUE);
        assertNull(background.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());

        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        // Category 2 opens the item strip of the first image set, whose item 1 is expected to be
        // backgroundImages1[1].
        tapItem(frame, R.id.gridviewForBOSTItem, 1);
        assertEquals(CollageResources.backgroundImages1[1], resourceOf(background));

        // Back returns to the category strip so category 3, the second set, can be opened.
        frame.findViewById(R.id.back).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 3);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(CollageResources.backgroundImages2[2], resourceOf(background));
    }

    // C5 overlay card

    @Test
    public void overlayCardSetsNoneAndBothSetsOnTheOverlay() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 3, photo("red.jpg", Color.RED));
        ImageView overlay = frame.findViewById(R.id.Overlay);

        // The second card opens the overlay panel. Its categories 1 and 2 open the two overlay
        // sets, and category 0 sets none directly with no item strip.
        frame.findViewById(R.id.card_view_unselect2).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(CollageResources.overlayImages1[0], resourceOf(overlay));

        frame.findViewById(R.id.back).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        assertEquals(CollageResources.overlayImages2[2], resourceOf(overlay));

        frame.findViewById(R.id.back).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, resourceOf(overlay));
    }

    @Test
    public void cardsOpenTheirOwnPanelAndTheSelectedCardClosesIt() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 6, photo("red.jpg", Color.RED));
        // Opening the second card while the first is open switches panels: only one card shows its
        // selected look.
        frame.findViewById(R.id.card_view_unselect1).performClick();
        frame.findViewById(R.id.card_view_unselect2).performClick();
        assertEquals(View.VISIBLE, visibility(frame, R.id.card_view_select2));
        assertEquals(View.GONE, visibility(frame, R.id.card_view_select1));
        assertEquals(View.VISIBLE, visibility(frame, R.id.card_view_unselect1));
        // The overlay panel has 3 categories, counted as the children of the strip's one row.
        assertEquals(3, ((ViewGroup) ((ViewGroup) frame.findViewById(R.id.gridviewForBOSTCatagory)).getChildAt(0)).getChildCount());

        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        // Choosing a set swaps the category strip for the item strip and shows the back button.
        assertEquals(View.GONE, visibility(frame, R.id.gridviewForBOSTCatagory));
        assertEquals(View.VISIBLE, visibility(frame, R.id.back));
        // Tapping the selected card closes the panel, hiding both strips and the back button and
        // restoring its unselected look.
        frame.findViewById(R.id.card_view_select2).performClick();
        for (int id : new int[]{R.id.gridviewForBOSTCatagory, R.id.gridviewForBOSTItem, R.id.back, R.id.card_view_select2}) {
            assertEquals(View.GONE, visibility(frame, id));
        }
        assertEquals(View.VISIBLE, visibility(frame, R.id.card_view_unselect2));
    }

    // C6 sticker card

    @Test
    public void stickerCardAddsStickersWhoseControlsToggleOnTap() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 0, photo("red.jpg", Color.RED));
        FrameLayout stickers = frame.findViewById(R.id.StickerLayout);

        // The third card opens the sticker panel. Each item tap adds one StickerImageView to
        // StickerLayout, in tap order.
        frame.findViewById(R.id.card_view_unselect3).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        frame.findViewById(R.id.back).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 1);

        assertEquals(2, stickers.getChildCount());
        StickerImageView first = (StickerImageView) stickers.getChildAt(0);
        StickerImageView second = (StickerImageView) stickers.getChildAt(1);
        assertEquals(CollageResources.stickerImages1[0], resourceOf(find(first, ImageView.class)));
        assertEquals(CollageResources.stickerImages2[1], resourceOf(find(second, ImageView.class)));
        // New stickers start with their controls hidden.
        assertFalse(first.isControlItemsShown() || second.isControlItemsShown());

        assertTapsShowOneStickersControls(first, second);
    }

    // C7 text card

    @Test
    public void textCardAddsATextStickerFromTheEditor() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 5, photo("red.jpg", Color.RED));
        frame.findViewById(R.id.card_view_unselect4).performClick();
        // The text card starts the editor for a result, possibly only after settling, so the test
        // waits until that start is recorded before answering it.
        settleUntil(frame, () -> shadowOf(frame).peekNextStartedActivityForResult() != null);
        writeHelloInRedSerif(frame);

        FrameLayout texts = frame.findViewById(R.id.TextLayout);
        assertEquals(1, texts.getChildCount());
        TextView text = find(texts.getChildAt(0), TextView.class);
        assertTrue(texts.getChildAt(0) instanceof TextStickerView);
        assertEquals("Hello", text.getText().toString());
        // The editor's red button is expected to yield this text colour.
        assertEquals(Color.parseColor("#F44336"), text.getCurrentTextColor());
    }

    // C8 Save

    @Test
    public void saveWritesTheCollageWithoutStickerControlsAndOpensTheShareScreen() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 3, photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN));
        frame.findViewById(R.id.card_view_unselect3).performClick();
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        StickerImageView sticker = (StickerImageView) ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildAt(0);
        // The sticker's controls are shown before saving, so the test can check they are hidden in
        // the saved picture.
        sticker.performClick();

        // Save is the toolbar menu item.
        shadowOf(frame).clickMenuItem(R.id.save);

        assertFalse(sticker.isControlItemsShown());
        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        View area = frame.findViewById(R.id.rlout_full_img);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved JPEG has the same size as the collage area.
        assertEquals(area.getWidth(), collage.getWidth());
        assertEquals(area.getHeight(), collage.getHeight());
        View first = frame.findViewById(R.id.img_main1);
        // Samples 10 px inside slot 1's top-left corner, taken from its position within its
        // parent, and expects the red photo there.
        assertColour(Color.RED, collage.getPixel(first.getLeft() + 10, first.getTop() + 10));

        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        // After a successful Save the share screen gets the saved file's path, and the frame
        // closes.
        assertTrue(frame.isFinishing());
    }

    // C9 Back dialog

    @Test
    public void backDialogExitWritesNothingAndCloses() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 1, photo("red.jpg", Color.RED));
        frame.onBackPressed();
        // In the back dialog the cancel button exits without writing a file or starting any
        // screen.
        pressSweetButton(false);
        assertTrue(frame.isFinishing());
        assertEquals(0, savedCollages().length);
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void backDialogSaveWritesTheCollageThenSharesOrCloses() throws Exception {
        File red = photo("red.jpg", Color.RED);
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 2, red);
        frame.onBackPressed();
        // The confirm button saves, writes one file and keeps the frame open for a second dialog.
        pressSweetButton(true);
        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        assertFalse(frame.isFinishing());
        // In that second dialog, confirm opens the share screen with the saved path.
        pressSweetButton(true);
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());

        FiveCollageFrame other = startCollage(FiveCollageFrame.class, 2, red);
        other.onBackPressed();
        pressSweetButton(true);
        // The first frame's file is still in the folder, so at least one file exists rather than
        // exactly one.
        assertTrue(savedCollages().length >= 1);
        // Cancel in the second dialog closes the frame without starting the share screen.
        pressSweetButton(false);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void backDialogSaveThatCannotBeWrittenSaysSoAndStaysOpen() throws Exception {
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 0, photo("red.jpg", Color.RED));
        // A plain file takes the PIPCollage folder's place, so Save cannot write into it.
        blockSaveFolder();
        assertBackDialogCannotSave(frame);
    }

    @Test
    public void lastPhotoThatIsGoneStillReleasesTheScreen() throws Exception {
        File red = photo("red.jpg", Color.RED);
        // The second path does not exist, so the last photo to load fails.
        FiveCollageFrame frame = startCollage(FiveCollageFrame.class, 0, red, new File(red.getParent(), "gone.jpg"));
        // Even then the loading overlay is removed and a toast reports the failure.
        assertEquals(View.GONE, visibility(frame, R.id.processLout));
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
    }
}
