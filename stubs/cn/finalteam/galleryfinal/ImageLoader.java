// Stand-in for GalleryFinal's ImageLoader interface (cn.finalteam.galleryfinal): written for this
// app, not the library itself. The picker shows each thumbnail through it.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView, int width, int height);
}
