/*
 * Robolectric test of the launcher. It checks the style count and the label at row 20. It then
 * drives a tap on that row and a photo pick, and checks that ThreeCollageFrame starts with the
 * photo path array and layout index 2.
 */
package com.camera.beautycameraplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.camera.beautycameraplus.collage.ThreeCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void choosingStyleAndPhotoOpensThatFrame() throws Exception {
        File photo = TestSupport.photo("start.jpg", Color.GREEN);
        MainActivity main = TestSupport.start(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.style_list);
        // 10 PIP rows plus 4 collage sizes times 8 layouts gives 42.
        assertEquals(42, list.getAdapter().getCount());
        // The README's start command runs this test: it shows the launcher's choices.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Launcher choice " + i + ": " + list.getAdapter().getItem(i));
        }
        assertEquals("3 photos 3", list.getAdapter().getItem(20));

        // Row 20 becomes request code 20.
        list.performItemClick(null, 20, 20);
        TestSupport.pick(photo);

        Intent frame = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreeCollageFrame.class.getName(), frame.getComponent().getClassName());
        assertArrayEquals(new String[]{photo.getAbsolutePath()}, frame.getStringArrayExtra("Path"));
        // (20 - 10) % 8 = 2.
        assertEquals(2, frame.getIntExtra("Position", -1));
    }
}
