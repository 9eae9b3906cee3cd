/*
 * Drives the four-slot collage screen under Robolectric with the shared helpers, checking what the
 * user would see. Before each test three single-colour JPEGs are written to Pictures, where the
 * picker lists them. Each test then assigns frame, which every private helper reads, so frame must
 * be set before they are called. Slot contents are checked by drawing each zoomable view and
 * sampling its centre, since these views decode only when drawn. Long-press menu items, card
 * panels, the text editor, Save and the back dialog are exercised in the order a user would use
 * them.
 */
package com.camera.beautycameraplus.collage;

import static com.camera.beautycameraplus.TestSupport.assertBackDialogCannotSave;
import static com.camera.beautycameraplus.TestSupport.assertColour;
import static com.camera.beautycameraplus.TestSupport.assertTapsShowOneStickersControls;
import static com.camera.beautycameraplus.TestSupport.blockSaveFolder;
import static com.camera.beautycameraplus.TestSupport.chooseMenuItem;
import static com.camera.beautycameraplus.TestSupport.draw;
import static com.camera.beautycameraplus.TestSupport.find;
import static com.camera.beautycameraplus.TestSupport.longPress;
import static com.camera.beautycameraplus.TestSupport.middle;
import static com.camera.beautycameraplus.TestSupport.photo;
import static com.camera.beautycameraplus.TestSupport.pick;
import static com.camera.beautycameraplus.TestSupport.pickColour;
import static com.camera.beautycameraplus.TestSupport.pressSweetButton;
import static com.camera.beautycameraplus.TestSupport.runForResult;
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

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.beautycameraplus.R;
import com.camera.beautycameraplus.ShareActivitySingle;
import com.camera.beautycameraplus.TextFormatActivity;
import com.camera.beautycameraplus.edit.FilterActivity;
import com.camera.beautycameraplus.sticker.StickerImageView;
import com.camera.beautycameraplus.sticker.TextStickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FourCollageFrameTest {

    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] PLACEHOLDERS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3, R.id.img_main_select4};

    /**
     * The three photos written before each test.
     */
    private File red;
    private File green;
    private File blue;
    /**
     * The frame under test, set by each test before the helpers are used.
     */
    private FourCollageFrame frame;

    /**
     * Runs before every test, so the picker and startCollage always find these three photos.
     */
    @Before
    public void writePhotos() throws Exception {
        red = photo("red.jpg", Color.RED);
        green = photo("green.jpg", Color.GREEN);
        blue = photo("blue.jpg", Color.BLUE);
    }

    private View view(int id) {
        return frame.findViewById(id);
    }

    /**
     * Settles after the click so whatever it starts (the picker, decoding, a panel change) has run
     * before the next step.
     */
    private void tap(int id) {
        view(id).performClick();
        settle(frame);
    }

    /**
     * A bottom strip keeps its items in one row, its first child, so the count of that row's
     * children is the number of items.
     */
    private int gridSize(int gridId) {
        return ((ViewGroup) ((ViewGroup) view(gridId)).getChildAt(0)).getChildCount();
    }

    /**
     * Waits for the slot to decode, then expects the slot shown, its placeholder hidden, and the
     * drawn centre near the given colour.
     */
    private void assertSlotShows(int slot, int colour) {
        settleUntil(frame, () -> ((SubsamplingScaleImageView) view(SLOTS[slot])).isImageLoaded());
        assertEquals(View.VISIBLE, view(SLOTS[slot]).getVisibility());
        assertEquals(View.GONE, view(PLACEHOLDERS[slot]).getVisibility());
        assertColour(colour, middle(draw(view(SLOTS[slot]))));
    }

    private void assertSlotEmpty(int slot) {
        assertEquals(View.GONE, view(SLOTS[slot]).getVisibility());
        assertEquals(View.VISIBLE, view(PLACEHOLDERS[slot]).getVisibility());
    }

    /**
     * Waits until the blur view has a bitmap, then samples pixel (5, 5), which a one-colour source
     * fills with the same colour.
     */
    private int blurColour() {
        settleUntil(frame, () -> ((ImageView) view(R.id.img_blur)).getDrawable() != null);
        return ((BitmapDrawable) ((ImageView) view(R.id.img_blur)).getDrawable()).getBitmap().getPixel(5, 5);
    }

    private int resourceOf(int imageViewId) {
        return shadowOf(((ImageView) view(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Activities started from the frame are recorded on the application, so this returns the
     * frame's latest start or null.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // C1
    @Test
    public void openFillsOneSlotPerPathAndKeepsTheOtherPlaceholder() {
        // Three paths for four slots: slots 0 to 2 fill in order and slot 3 keeps its placeholder.
        frame = startCollage(FourCollageFrame.class, 6, red, green, blue);

        assertSlotShows(0, Color.RED);
        assertSlotShows(1, Color.GREEN);
        assertSlotShows(2, Color.BLUE);
        assertSlotEmpty(3);
        assertEquals("the gears go once the photos have loaded", View.GONE, view(R.id.processLout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlout_full_img).getVisibility());
    }

    // C2
    @Test
    public void emptySlotTapPutsThePickedPhotoInThatSlot() {
        frame = startCollage(FourCollageFrame.class, 0, red);

        // The third placeholder (index 2) opens the picker. The green photo goes there and index 1
        // stays empty.
        tap(R.id.img_main_select3);
        pick(green);
        settle(frame);

        assertSlotShows(0, Color.RED);
        assertSlotEmpty(1);
        assertSlotShows(2, Color.GREEN);
        assertSlotEmpty(3);
    }

    // C3: Edit
    @Test
    public void longPressEditPutsTheFilteredPhotoBackInTheSameSlot() {
        frame = startCollage(FourCollageFrame.class, 1, red, green);

        longPress(view(R.id.img_main2));
        chooseMenuItem(0);
        // Edit opens the filter; grayscale then Done sends the result back into the pressed slot.
        runForResult(frame, FilterActivity.class, filter -> {
            filter.findViewById(R.id.filter_grayscale).performClick();
            filter.findViewById(R.id.filter_done).performClick();
        });

        SubsamplingScaleImageView second = (SubsamplingScaleImageView) view(R.id.img_main2);
        settleUntil(frame, second::isImageLoaded);
        int grey = middle(draw(second));
        // A grey pixel has equal channels; a tolerance of 8 allows for drawing and JPEG rounding.
        assertEquals(Color.red(grey), Color.green(grey), 8);
        assertEquals(Color.green(grey), Color.blue(grey), 8);
        assertSlotShows(0, Color.RED);
    }

    // C3: Change, then Set as blur background from the changed slot
    @Test
    public void longPressChangeReplacesThePhotoAndSetAsBlurBackgroundUsesIt() {
        frame = startCollage(FourCollageFrame.class, 2, red, green);

        longPress(view(R.id.img_main1));
        // Change on slot 0 picks blue over red. Slot 1 keeps green, and Set as blur background
        // then uses the new blue photo.
        chooseMenuItem(1);
        pick(blue);
        settle(frame);
        assertSlotShows(0, Color.BLUE);
        assertSlotShows(1, Color.GREEN);

        longPress(view(R.id.img_main1));
        chooseMenuItem(2);
        settle(frame);
        assertColour(Color.BLUE, blurColour());
    }

    // C3: Rotate (a quarter turn each time, wrapping) and Delete
    @Test
    public void longPressRotateTurnsAQuarterAndDeleteBringsThePlaceholderBack() {
        frame = startCollage(FourCollageFrame.class, 3, red, green);
        SubsamplingScaleImageView second = (SubsamplingScaleImageView) view(R.id.img_main2);

        longPress(second);
        // Each Rotate adds a quarter turn: 90, then 180, 270, and back to 0 after four.
        chooseMenuItem(4);
        assertEquals(90, second.getOrientation());
        for (int i = 0; i < 3; i++) {
            longPress(second);
            chooseMenuItem(4);
        }
        assertEquals(0, second.getOrientation());

        longPress(second);
        // Delete empties only the pressed slot; slot 0 still shows red.
        chooseMenuItem(3);
        assertSlotEmpty(1);
        assertSlotShows(0, Color.RED);

        // The placeholder that came back picks into its own slot again.
        tap(R.id.img_main_select2);
        pick(blue);
        settle(frame);
        assertSlotShows(1, Color.BLUE);
    }

    // C4
    @Test
    public void backgroundCardSetsPhotoColourAndSetImagesOnTheBackground() {
        frame = startCollage(FourCollageFrame.class, 4, red);

        // The background card shows its selected look and a strip of 4 categories.
        tap(R.id.card_view_unselect1);
        assertEquals(View.VISIBLE, view(R.id.card_view_select1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(4, gridSize(R.id.gridviewForBOSTCatagory));

        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        // Category 0 opens the picker, and the picked green photo becomes the blur background.
        pick(green);
        settle(frame);
        assertColour(Color.GREEN, blurColour());

        // Reopens the background card before the next category.
        tap(R.id.card_view_unselect1);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        // Category 1's colour dialog clears the image and leaves a blue colour background.
        pickColour(frame, Color.BLUE);
        ImageView background = (ImageView) view(R.id.img_blur);
        assertNull(background.getDrawable());
        assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());

        tap(R.id.card_view_unselect1);
        // Category 3 swaps the category strip for the item strip and shows the back button; item 1
        // is expected to be bg2_2.
        tapItem(frame, R.id.gridviewForBOSTCatagory, 3);
        assertEquals(View.GONE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gridviewForBOSTItem).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.back).getVisibility());
        tapItem(frame, R.id.gridviewForBOSTItem, 1);
        assertEquals(R.drawable.bg2_2, resourceOf(R.id.img_blur));

        // Back restores the category strip, and tapping the selected card then closes the panel.
        tap(R.id.back);
        assertEquals(View.VISIBLE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.GONE, view(R.id.gridviewForBOSTItem).getVisibility());
        tap(R.id.card_view_select1);
        assertEquals(View.GONE, view(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.card_view_unselect1).getVisibility());
    }

    // C5
    @Test
    public void overlayCardSetsAnOverlayAndNoneClearsIt() {
        frame = startCollage(FourCollageFrame.class, 5, red);

        tap(R.id.card_view_unselect2);
        // The overlay panel has 3 categories. Category 2 item 0 sets overlay2_1, and category 0
        // sets none directly.
        assertEquals(3, gridSize(R.id.gridviewForBOSTCatagory));
        tapItem(frame, R.id.gridviewForBOSTCatagory, 2);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        assertEquals(R.drawable.overlay2_1, resourceOf(R.id.Overlay));

        tap(R.id.back);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(R.drawable.none, resourceOf(R.id.Overlay));
    }

    // C6
    @Test
    public void stickerCardAddsStickersAndATapShowsOnlyThatStickersControls() {
        frame = startCollage(FourCollageFrame.class, 7, red);

        tap(R.id.card_view_unselect3);
        // The sticker panel has 2 categories. Two item taps in set 1 add two stickers, which start
        // with controls hidden.
        assertEquals(2, gridSize(R.id.gridviewForBOSTCatagory));
        tapItem(frame, R.id.gridviewForBOSTCatagory, 1);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 2);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        assertEquals(2, layer.getChildCount());
        StickerImageView first = (StickerImageView) layer.getChildAt(0);
        StickerImageView second = (StickerImageView) layer.getChildAt(1);
        assertFalse(first.isControlItemsShown());

        assertTapsShowOneStickersControls(first, second);
    }

    // C7, and a text tap hides the stickers' controls
    @Test
    public void textCardOpensTheEditorAndAddsItsTextAsASticker() {
        frame = startCollage(FourCollageFrame.class, 0, red);
        tap(R.id.card_view_unselect3);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 0);
        StickerImageView sticker = (StickerImageView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        // Shows the sticker's controls, so the later text tap can be seen hiding them.
        sticker.performClick();

        tap(R.id.card_view_unselect4);
        // Opening the text card starts the editor, which writeHelloInRedSerif answers and whose
        // result returns to the frame.
        TextFormatActivity editor = writeHelloInRedSerif(frame);

        ViewGroup layer = (ViewGroup) view(R.id.TextLayout);
        assertEquals(1, layer.getChildCount());
        TextStickerView text = (TextStickerView) layer.getChildAt(0);
        TextView shown = find(text, TextView.class);
        assertEquals("Hello", shown.getText().toString());
        // The text colour is the one parsed from the red button's tag in the editor.
        assertEquals(Color.parseColor((String) editor.findViewById(R.id.color_red).getTag()), shown.getCurrentTextColor());
        // After text is added the item strip is hidden.
        assertEquals(View.GONE, view(R.id.gridviewForBOSTItem).getVisibility());

        // Tapping the text sticker shows its own controls and hides the image sticker's.
        text.performClick();
        assertTrue(text.isControlItemsShown());
        assertFalse(sticker.isControlItemsShown());
    }

    // C8, with the handles left out of the picture
    @Test
    public void toolbarSaveWritesTheCollageWithoutHandlesAndOpensTheShareScreen() {
        // Four paths, red twice, fill all four slots.
        frame = startCollage(FourCollageFrame.class, 1, red, green, blue, red);
        tap(R.id.card_view_unselect3);
        tapItem(frame, R.id.gridviewForBOSTCatagory, 0);
        tapItem(frame, R.id.gridviewForBOSTItem, 1);
        StickerImageView sticker = (StickerImageView) ((ViewGroup) view(R.id.StickerLayout)).getChildAt(0);
        sticker.performClick();
        assertTrue(sticker.isControlItemsShown());

        // Save from the toolbar hides the sticker's handles before the picture is taken.
        shadowOf(frame).clickMenuItem(R.id.save);

        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View full = view(R.id.rlout_full_img);
        // The saved picture has the size of the full collage area.
        assertEquals(full.getWidth(), picture.getWidth());
        assertEquals(full.getHeight(), picture.getHeight());
        assertFalse(sticker.isControlItemsShown());
        Intent share = nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    // C9: Save, then Share
    @Test
    public void backDialogSaveThenShareWritesTheCollageAndOpensTheShareScreen() {
        frame = startCollage(FourCollageFrame.class, 2, red, green);

        frame.onBackPressed();
        pressSweetButton(true);
        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        // The saved file decodes to a real image, not an empty file.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).getWidth() > 0);
        // After Save the frame stays open for the share question.
        assertFalse(frame.isFinishing());

        pressSweetButton(true);
        Intent share = nextStarted();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    // C9: Save, then Not now; and Exit
    @Test
    public void backDialogNotNowAndExitCloseWithoutTheShareScreen() {
        frame = startCollage(FourCollageFrame.class, 3, red);
        frame.onBackPressed();
        pressSweetButton(true);
        // Not now closes without the share screen.
        pressSweetButton(false);
        assertEquals(1, savedCollages().length);
        assertNull(nextStarted());
        assertTrue(frame.isFinishing());

        // A fresh frame in the same test. Exit writes nothing, so the count stays at the one file
        // from the first frame.
        frame = startCollage(FourCollageFrame.class, 3, red);
        frame.onBackPressed();
        pressSweetButton(false);
        assertEquals(1, savedCollages().length);
        assertNull(nextStarted());
        assertTrue(frame.isFinishing());
    }

    // The picker without photos: the slot stays empty and the user is told why.
    @Test
    public void emptySlotTapWithNoPhotosKeepsThePlaceholder() {
        frame = startCollage(FourCollageFrame.class, 0, red);
        // Deleting the photos after loading leaves the picker nothing to list.
        for (File f : new File[]{red, green, blue}) {
            f.delete();
        }

        tap(R.id.img_main_select4);
        Intent picker = nextStarted();
        assertEquals(PhotoSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is only set up, not tapped, because it has no photo to choose; the frame is
        // expected to tell the user instead.
        Robolectric.buildActivity(PhotoSelectActivity.class, picker).setup();
        settle(frame);
        assertSlotEmpty(3);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDialogSaveThatCannotBeWrittenSaysSoAndStaysOpen() throws Exception {
        frame = startCollage(FourCollageFrame.class, 2, red);
        // A plain file takes the save folder's place, so the back dialog's Save fails.
        blockSaveFolder();
        assertBackDialogCannotSave(frame);
    }

    // A last photo that is gone, and a slot whose working file cannot be written.
    @Test
    public void photoThatCannotBeLoadedLeavesTheScreenUsable() {
        // The second path does not exist, so the last photo fails, yet the loading overlay is
        // still removed.
        frame = startCollage(FourCollageFrame.class, 0, red, new File(red.getParent(), "gone.jpg"));
        assertEquals(View.GONE, view(R.id.processLout).getVisibility());
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());

        // Clears the earlier toast so the next check sees only the toast from the slot-3 pick.
        ShadowToast.reset();
        // A directory at slot 3's copy path (IMG3.jpeg, index 2) makes the working file impossible
        // to write.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG3.jpeg").mkdirs());
        tap(R.id.img_main_select3);
        pick(green);
        settle(frame);
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        // Slot index 2 keeps its placeholder after the failed pick.
        assertSlotEmpty(2);
    }
}
