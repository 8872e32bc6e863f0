// Stand-in for GalleryFinal's picked-photo record, which no registry serves: holds the path.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String path;

    public PhotoInfo(String path) {
        this.path = path;
    }

    /** The photo's absolute path. */
    public String a() {
        return path;
    }
}
