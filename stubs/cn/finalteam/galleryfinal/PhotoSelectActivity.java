// Stand-in for GalleryFinal's picker screen, which no registry serves: lists the photos on the
// device (jpg, jpeg, png under DCIM and Pictures) in a grid and returns the one tapped.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class PhotoSelectActivity extends Activity {

    private static final int COLUMNS = 3;

    private final List<String> photos = new ArrayList<>();
    private int requestCode;
    private GalleryFinal.OnHanlderResultCallback callback;
    private CoreConfig config;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GalleryFinal.getCoreConfig();
        requestCode = GalleryFinal.getRequestCode();
        callback = GalleryFinal.getCallback();

        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(photos);
        if (photos.isEmpty()) {
            callback.onHanlderFailure(requestCode, "No photos found");
            finish();
            return;
        }

        thumbSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / COLUMNS);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setColumnWidth(thumbSize);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new PhotoAdapter());
        if (config.getPauseOnScrollListener() != null) {
            grid.setOnScrollListener(config.getPauseOnScrollListener());
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<PhotoInfo> result = new ArrayList<>();
                result.add(new PhotoInfo(photos.get(position)));
                callback.onHanlderSuccess(requestCode, result);
                finish();
            }
        });
        setContentView(grid);
    }

    /** Adds the photo files directly or recursively under dir, by absolute path. */
    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (isPhoto(file.getName())) {
                photos.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isPhoto(String name) {
        String lower = name.toLowerCase(java.util.Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView instanceof ImageView
                    ? (ImageView) convertView : new ImageView(PhotoSelectActivity.this);
            imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (config.getImageLoader() != null) {
                config.getImageLoader().displayImage(PhotoSelectActivity.this,
                        photos.get(position), imageView, thumbSize, thumbSize);
            }
            return imageView;
        }
    }
}
