/*
 * Builds two rows of buttons at start-up: one button per editor, labelled with its photo count,
 * and eight frame buttons in a row that an editor tap makes visible. A frame tap opens the photo
 * picker, and the success callback starts the chosen editor with the first picked result and a
 * zero-based frame index. The two taps share the fields editor and frame, so an editor should be
 * chosen first; if a frame is tapped before any editor, editor keeps its default 0, the one-photo
 * editor. The PIPCollage and .pipcollagetemp folders under external storage are made on every
 * start when they are missing.
 */
package com.tordetix.camera.selfieeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.tordetix.camera.selfieeditor.collage.FiveCollageFrame;
import com.tordetix.camera.selfieeditor.collage.FourCollageFrame;
import com.tordetix.camera.selfieeditor.collage.OneCollageFrame;
import com.tordetix.camera.selfieeditor.collage.SixCollageFrame;
import com.tordetix.camera.selfieeditor.collage.TwoCollageFrame;
import com.tordetix.camera.selfieeditor.gallery.GalleryCropOptions;
import com.tordetix.camera.selfieeditor.gallery.GalleryImageLoader;

import java.io.File;
import java.util.List;

/**
 * The launcher: the user chooses an editor, then a frame, then one photo, and the editor opens
 * with that photo in its first slot. It also makes the folders that the editors write into.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Photo count of each editor, read with the same index as EDITORS; index 0, the one-photo
     * editor, is the only one that gets Path as a single string.
     */
    private static final int[] PHOTO_COUNTS = {1, 2, 4, 5, 6};
    private static final Class<?>[] EDITORS = {OneCollageFrame.class, TwoCollageFrame.class,
            FourCollageFrame.class, FiveCollageFrame.class, SixCollageFrame.class};
    /**
     * Passed with each pick request; the callbacks below receive it but never check it.
     */
    private static final int PICK_REQUEST = 2000;
    /**
     * editor indexes EDITORS and is set by the last editor tap; frame is the 1-based number of the
     * last frame tap.
     */
    private int editor, frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mkdirs also makes any missing parents; its return value is ignored, so start-up goes on
        // even if a folder cannot be made.
        for (String folder : new String[]{"PIPCollage", ".pipcollagetemp"}) {
            File dir = new File(Environment.getExternalStorageDirectory(), folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        LinearLayout editorList = (LinearLayout) findViewById(R.id.editorList);
        final LinearLayout frameList = (LinearLayout) findViewById(R.id.frameList);
        for (int i = 0; i < EDITORS.length; i++) {
            // Copied into a final local because the anonymous listener can only capture an
            // effectively final value, and i changes on each pass.
            final int index = i;
            // Labels read "1 photo" for index 0 and, for example, "4 photos" for index 2.
            addButton(editorList, PHOTO_COUNTS[i] + (PHOTO_COUNTS[i] == 1 ? " photo" : " photos"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor = index;
                    frameList.setVisibility(View.VISIBLE);
                }
            });
        }
        // Frames are numbered 1 to 8 on the buttons, and the same eight buttons serve every
        // editor.
        for (int i = 1; i <= 8; i++) {
            final int number = i;
            addButton(frameList, "Frame " + i, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frame = number;
                    // Each frame tap starts a new pick; the editor only opens once the picker
                    // reports success.
                    pickPhoto();
                }
            });
        }
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    private void pickPhoto() {
        FunctionConfig functionConfig = new FunctionConfig.Builder().build();
        // The picker is set up again before every pick, with the Picasso loader and a scroll
        // listener that pauses loading on a fling but not on a plain scroll.
        GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(), new GalleryImageLoader(),
                new ThemeConfig.Builder().build())
                .setFunctionConfig(functionConfig)
                .setPauseOnScrollListener(new GalleryCropOptions(false, true)).build());
        GalleryFinal.a(PICK_REQUEST, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // Uses the editor from the last editor tap; only the first result is read, so any
                // further picks are dropped.
                Intent intent = new Intent(MainActivity.this, EDITORS[editor]);
                String path = resultList.get(0).a();
                // The one-photo editor reads Path as a String; the others read it as a String[]
                // with only the first slot filled, such as {path} for the six-photo editor.
                if (editor == 0) {
                    intent.putExtra("Path", path);
                } else {
                    intent.putExtra("Path", new String[]{path});
                }
                // Frame button 1 becomes Position 0, so the buttons map to positions 0 to 7.
                intent.putExtra("Position", frame - 1);
                startActivity(intent);
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                // On failure nothing starts and the picker's message is shown briefly; editor and
                // frame stay set for the next try.
                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
