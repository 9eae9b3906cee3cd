/*
 * Robolectric tests of three screens. The share screen is checked for its preview and for a
 * content URI that resolves to the file. The text editor is checked for refusing empty text and
 * returning the chosen text, colour and font. The filter screen is checked for writing a grey JPEG
 * to a new file and for leaving RESULT_CANCELED when Back is pressed.
 */
package com.camera.beautycameraplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.camera.beautycameraplus.edit.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void shareScreenShowsImageAndSharesContentUri() throws Exception {
        // Save writes into PIPCollage on external storage, the FileProvider's root.
        File image = new File(Environment.getExternalStorageDirectory(), "PIPCollage/saved.jpg");
        image.getParentFile().mkdirs();
        // Moves the generated photo under PIPCollage so that getUriForFile accepts it.
        assertTrue(TestSupport.photo("saved.jpg", Color.RED).renameTo(image));
        Intent start = new Intent().putExtra("ImagePath", image.getPath()).putExtra("FileName", "saved.jpg");
        ShareActivitySingle activity = Robolectric.buildActivity(ShareActivitySingle.class, start).setup().get();

        ImageView shown = activity.findViewById(R.id.share_image);
        // The preview holds the decoded file at its 400px width.
        assertEquals(400, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.camera.beautycameraplus.fileprovider", stream.getAuthority());
        // Reading through the content resolver shows that the URI leads back to the same 400x300
        // image.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(300, BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void textEditorReturnsTextColourAndFontAndRefusesEmptyText() {
        TextFormatActivity activity = Robolectric.buildActivity(TextFormatActivity.class).setup().get();
        // Done with empty text must show the toast and keep the screen open.
        activity.findViewById(R.id.text_done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.text_input)).setText("Hello");
        // The red button's tag parses to #F44336, as the assertion on the colour checks.
        activity.findViewById(R.id.color_red).performClick();
        activity.findViewById(R.id.font_serif).performClick();
        activity.findViewById(R.id.text_done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Hello", result.getStringExtra("Text"));
        assertEquals(Color.parseColor("#F44336"), result.getIntExtra("Color", 0));
        // The serif button's tag is returned unchanged as the font family.
        assertEquals("serif", result.getStringExtra("Font"));
    }

    @Test
    public void filterScreenWritesGreyJpegAndBackCancels() throws Exception {
        File image = TestSupport.photo("IMG1.jpeg", Color.RED);
        Intent start = new Intent().putExtra("image", image.getPath());
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, start).setup().get();
        activity.findViewById(R.id.filter_grayscale).performClick();
        activity.findViewById(R.id.filter_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra("ImageUri"));
        assertEquals("file", uri.getScheme());
        // The filtered image goes to a new file, and the source is not overwritten.
        assertNotEquals(image.getPath(), uri.getPath());
        Bitmap filtered = BitmapFactory.decodeFile(uri.getPath());
        assertNotNull(filtered);
        // A pixel at the centre of the 400x300 image.
        int pixel = filtered.getPixel(200, 150);
        // A tolerance of 3 absorbs JPEG rounding; grey pixels have equal channels before
        // compression.
        assertTrue(Math.abs(Color.red(pixel) - Color.green(pixel)) <= 3);
        assertTrue(Math.abs(Color.blue(pixel) - Color.green(pixel)) <= 3);

        // A fresh instance, so the first activity's result does not carry over.
        FilterActivity second = Robolectric.buildActivity(FilterActivity.class, start).setup().get();
        // Back without Done leaves the default result, RESULT_CANCELED.
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
    }
}
