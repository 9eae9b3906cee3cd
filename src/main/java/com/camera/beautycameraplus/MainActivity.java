/*
 * Lists 42 frame styles and opens the chosen frame with one photo. Rows 0-9 are the
 * picture-in-picture styles, followed by eight rows for each collage size from two to five photos.
 * A tap configures GalleryFinal again and opens single-photo picking, using the row position as
 * the request code. photoListener gets that code back with the picked photo and turns it into the
 * target activity and its layout index: PIPFrame for codes below 10, and one of collageFrames for
 * the rest.
 */
package com.camera.beautycameraplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.camera.beautycameraplus.collage.FiveCollageFrame;
import com.camera.beautycameraplus.collage.FourCollageFrame;
import com.camera.beautycameraplus.collage.ThreeCollageFrame;
import com.camera.beautycameraplus.collage.TwoCollageFrame;
import com.camera.beautycameraplus.gallery.CollageThemeConfig;
import com.camera.beautycameraplus.gallery.GalleryConfig;
import com.camera.beautycameraplus.pip.PIPFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the frame styles (rows 0-9 are PIP 1-10, then eight rows for each collage
 * frame), picks one photo and opens the chosen frame with it. The list row is the picker's request code.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order matches the label loop below (2 to 5 photos), so the index is the photo count
     * minus 2.
     */
    Class<?>[] collageFrames = {TwoCollageFrame.class, ThreeCollageFrame.class,
            FourCollageFrame.class, FiveCollageFrame.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Each row's index doubles as the request code, so a collage label "N photos i" sits at
        // row 10 + (N - 2) * 8 + (i - 1). For example, "3 photos 3" is 10 + 8 + 2 = 20.
        ArrayList<String> styles = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            styles.add("PIP " + i);
        }
        for (int photos = 2; photos <= 5; photos++) {
            for (int i = 1; i <= 8; i++) {
                styles.add(photos + " photos " + i);
            }
        }

        ListView list = (ListView) findViewById(R.id.style_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, styles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The frames configure the picker for themselves, so it is configured again here.
                FunctionConfig functionConfig = new FunctionConfig.Builder().a();
                // CollageThemeConfig loads the picker's thumbnails with Picasso.
                // GalleryConfig(false, true) pauses those loads only while the grid is flung, not
                // during an ordinary scroll.
                GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(), new CollageThemeConfig(),
                        new ThemeConfig.Builder().a())
                        .a(functionConfig)
                        .a(new GalleryConfig(false, true))
                        .a());
                // The row position becomes the request code, so photoListener can tell which style
                // was chosen without keeping any state.
                GalleryFinal.openGallerySingle(position, functionConfig, photoListener);
            }
        });
    }

    private GalleryFinal.OnHanlderResultCallback photoListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // The picker was opened in single mode, so only the first photo is read.
            String path = resultList.get(0).getPhotoPath();
            Intent intent;
            // For PIP, "Path" is a plain String and the index goes under lowercase "position".
            if (requestCode < 10) {
                intent = new Intent(getApplicationContext(), PIPFrame.class);
                intent.putExtra("Path", path);
                intent.putExtra("position", requestCode);
            } else {
                // The code after the 10 PIP rows is split into a frame class and a layout: 20
                // gives (20 - 10) / 8 = 1, which is ThreeCollageFrame, and (20 - 10) % 8 = 2,
                // which becomes "Position".
                intent = new Intent(getApplicationContext(), collageFrames[(requestCode - 10) / 8]);
                // For collages, "Path" is a one-element String array and the index goes under
                // capitalised "Position".
                intent.putExtra("Path", new String[]{path});
                intent.putExtra("Position", (requestCode - 10) % 8);
            }
            startActivity(intent);
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // On failure, the picker's message is shown and no frame opens.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };
}
