package com.tordetix.camera.selfieeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.collage.OneCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneCollageFrameTest {
    @Test
    public void opensWithThePhotoInItsSlot() throws Exception {
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();
        String path = EditorTestSupport.writePhoto("red.jpg", Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneCollageFrame.class);
        intent.putExtra("Path", path);
        intent.putExtra("Position", 0);
        OneCollageFrame editor = EditorTestSupport.start(OneCollageFrame.class, intent);
        final SubsamplingScaleImageView slot = (SubsamplingScaleImageView) editor.findViewById(R.id.img_main);
        EditorTestSupport.loadSlot(slot);
        EditorTestSupport.idle();
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        int pixel = EditorTestSupport.centrePixel(slot);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }
}
