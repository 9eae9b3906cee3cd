package com.camera.beautycameraplus.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.camera.beautycameraplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ThreeCollageFrameTest {

    private static File writeJpeg(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private static void settle(View v) throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            v.draw(new Canvas(b));
        }
    }

    @Test
    public void explore() throws Exception {
        File p = writeJpeg(new File(Environment.getExternalStorageDirectory(), "in"), "a.jpg", Color.RED);
        Intent intent = new Intent().putExtra("Path", new String[]{p.getPath()}).putExtra("Position", 1);
        ThreeCollageFrame a = Robolectric.buildActivity(ThreeCollageFrame.class, intent).setup().get();
        View full = a.findViewById(R.id.rlout_full_img);
        System.out.println("full " + full.getWidth() + "x" + full.getHeight());
        System.out.println("proc " + a.findViewById(R.id.processLout).getVisibility());
        settle(a.getWindow().getDecorView());
        System.out.println("slot1 " + a.findViewById(R.id.img_main1).getVisibility() + " sel1 " + a.findViewById(R.id.img_main_select1).getVisibility());
        System.out.println("proc " + a.findViewById(R.id.processLout).getVisibility());
        View s1 = a.findViewById(R.id.img_main1);
        long t = SystemClock.uptimeMillis();
        s1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        a.findViewById(R.id.card_view_unselect4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("next " + shadowOf(a).getNextStartedActivityForResult());
    }
}
