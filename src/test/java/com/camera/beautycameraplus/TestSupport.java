package com.camera.beautycameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import com.camera.beautycameraplus.sticker.StickerImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Steps the tests share: photos in storage, letting the screens load, the picker and the dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Writes a 400x300 JPEG of one colour into the device's Pictures folder. */
    public static File photo(String name, int color) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Starts an activity as the system would and lets it load. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    /**
     * Lets background tasks, image decoding and Picasso finish: moves the clock and draws the
     * window, as a device does (the zoomable image views decode only when drawn).
     */
    public static void settle(Activity activity) {
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            draw(activity.getWindow().getDecorView());
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the screen shows what the test waits for (decoding and Picasso run on threads of their own). */
    public static void settleUntil(Activity activity, BooleanSupplier shown) {
        for (int i = 0; i < 40 && !shown.getAsBoolean(); i++) {
            settle(activity);
        }
    }

    /** Starts a collage frame as the launcher does: the photos' paths and the style's position. */
    public static <T extends Activity> T startCollage(Class<T> type, int position, File... photos) {
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            paths[i] = photos[i].getAbsolutePath();
        }
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("Path", paths).putExtra("Position", position));
    }

    /** Taps the n-th item of a bottom strip (a TwoWayGridView: its items sit in one row inside it). */
    public static void tapItem(Activity activity, int gridId, int n) {
        ViewGroup grid = activity.findViewById(gridId);
        assertEquals(View.VISIBLE, grid.getVisibility());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(n).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour in the middle of a bitmap. */
    public static int middle(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** JPEG colours are close, not exact. */
    public static void assertColour(int expected, int actual) {
        assertTrue(String.format("expected #%08X, saw #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /** Draws a laid-out view into a new bitmap, as the screen would show it. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Completes the picker the app has just opened by tapping the given photo in it. */
    public static void pick(File photo) {
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, opened).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        Adapter photos = grid.getAdapter();
        for (int i = 0; i < photos.getCount(); i++) {
            if (photo.getAbsolutePath().equals(photos.getItem(i))) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("the picker does not list " + photo);
    }

    /**
     * Runs the screen that the frame has just started for a result (text editor, filter): the
     * steps act on that screen, then its result goes back to the frame as the system hands it.
     */
    public static <T extends Activity> T runForResult(Activity frame, Class<T> type, Consumer<T> steps) {
        ShadowActivity.IntentForResult opened = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, opened.intent).setup().get();
        steps.accept(screen);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(frame).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle(frame);
        return screen;
    }

    /** Answers the text editor the frame has just opened: "Hello" in red serif, then Done. */
    public static TextFormatActivity writeHelloInRedSerif(Activity frame) {
        return runForResult(frame, TextFormatActivity.class, editor -> {
            ((TextView) editor.findViewById(R.id.text_input)).setText("Hello");
            editor.findViewById(R.id.color_red).performClick();
            editor.findViewById(R.id.font_serif).performClick();
            editor.findViewById(R.id.text_done).performClick();
        });
    }

    /** Taps two stickers in turn: a tap shows only that sticker's controls, a second tap hides them. */
    public static void assertTapsShowOneStickersControls(StickerImageView first, StickerImageView second) {
        first.performClick();
        assertTrue(first.isControlItemsShown());
        second.performClick();
        assertTrue(second.isControlItemsShown());
        assertFalse(first.isControlItemsShown());
        second.performClick();
        assertFalse(second.isControlItemsShown());
    }

    /** Holds a finger on a view until its long press fires. */
    public static void longPress(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the list dialog shown last (the long-press menu). */
    public static void chooseMenuItem(int which) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirm or the cancel button of the SweetAlertDialog shown last. */
    public static void pressSweetButton(boolean confirm) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(confirm ? R.id.confirm_button : R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a colour in the colour dialog the activity shows and presses its OK button. */
    public static void pickColour(Activity activity, int color) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("d");
        View root = dialog.getDialog().getWindow().getDecorView();
        root.findViewWithTag(color).performClick();
        find(root, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file where the PIPCollage folder goes: Save cannot write into it. */
    public static void blockSaveFolder() throws IOException {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPCollage").createNewFile());
    }

    /** A JPEG that cannot be decoded, in the Pictures folder where the picker lists it. */
    public static File brokenPhoto() throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a picture".getBytes());
        }
        return file;
    }

    /** A save that could not be written says so, and the frame neither shares nor closes. */
    public static void assertNotSaved(Activity frame) {
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedCollages().length);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(frame.isFinishing());
    }

    /** Save in the back dialog where the file cannot be written: it says so and the frame stays open. */
    public static void assertBackDialogCannotSave(Activity frame) {
        frame.onBackPressed();
        pressSweetButton(true);
        assertNotSaved(frame);
    }

    /** The JPEGs that Save has written so far. */
    public static File[] savedCollages() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The first view of the given type in a view tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
