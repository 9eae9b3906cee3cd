// Stand-in for GalleryFinal's photo picker screen (cn.finalteam.galleryfinal): a small activity
// written for this app, not the library itself. It lists the photos in the Pictures and DCIM
// folders and hands the tapped one to GalleryFinal's callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSelectActivity extends Activity {

    private static final int COLUMNS = 3;

    private final List<String> photoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CoreConfig config = GalleryFinal.coreConfig;

        // Only jpg, jpeg and png files found by walking the Pictures and DCIM folders are listed,
        // sorted by path, unlike the library's picker, which reads its photos from the device's
        // media store.
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(photoPaths);
        if (photoPaths.isEmpty()) {
            GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "No photos found");
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Select a photo");
        title.setTextSize(20);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        ThemeConfig theme = config.themeConfig;
        if (theme != null) {
            root.setBackgroundColor(theme.color);
            if (theme.colorResA != 0) {
                title.setTextColor(getResources().getColor(theme.colorResA));
            }
            if (theme.colorResB != 0) {
                title.setBackgroundColor(getResources().getColor(theme.colorResB));
            }
        }
        root.addView(title);

        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setOnScrollListener(config.onScrollListener);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photoPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return photoPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(PhotoSelectActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                config.imageLoader.displayImage(PhotoSelectActivity.this, photoPaths.get(position), imageView, size, size);
                return imageView;
            }
        });
        // The FunctionConfig switches are never read in this stub, so a tap returns the photo at
        // once, unlike the library, where those settings can add crop or edit steps before the
        // result.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PhotoInfo> result = new ArrayList<>();
                result.add(new PhotoInfo(photoPaths.get(position)));
                GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, result);
                finish();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    // Adds the jpg/jpeg/png files of this folder and its sub-folders.
    private void addPhotos(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addPhotos(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photoPaths.add(file.getAbsolutePath());
            }
        }
    }
}
