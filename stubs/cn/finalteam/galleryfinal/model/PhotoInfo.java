// Stand-in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal.model): written for this app,
// not the library itself. It holds the picked photo's path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    // The photo's absolute path.
    public String getPhotoPath() {
        return path;
    }
}
