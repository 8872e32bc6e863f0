// Stand-in for GalleryFinal's image loader hook, which no registry serves: the picker draws
// each thumbnail through it.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
