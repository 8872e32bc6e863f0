package com.tordetix.camera.selfieeditor;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.facebook.ads.AdView;
import com.tordetix.camera.selfieeditor.collage.FiveCollageFrame;
import com.tordetix.camera.selfieeditor.collage.FourCollageFrame;
import com.tordetix.camera.selfieeditor.collage.OneCollageFrame;
import com.tordetix.camera.selfieeditor.collage.SixCollageFrame;
import com.tordetix.camera.selfieeditor.collage.TwoCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.TimeUnit;

/** Job 11: each editor creates and loads its ads; none loads here and the editor goes on. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void everyEditorWorksWithAdsThatDoNotLoad() throws Exception {
        makeAppFolders();
        String photo = writePhoto("photo.jpg", Color.RED);
        Class<?>[] editors = {OneCollageFrame.class, TwoCollageFrame.class, FourCollageFrame.class,
                FiveCollageFrame.class, SixCollageFrame.class};
        for (Class<?> type : editors) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Position", 0);
            if (type == OneCollageFrame.class) {
                intent.putExtra("Path", photo);
            } else {
                intent.putExtra("Path", new String[]{photo});
            }
            @SuppressWarnings("unchecked")
            AppCompatActivity editor = start((Class<AppCompatActivity>) type, intent);
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            ViewGroup banner = (ViewGroup) editor.findViewById(R.id.BannerAd);
            assertTrue(type.getSimpleName(), banner.getChildAt(0) instanceof AdView);
            int saved = savedCollages().length;
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
            assertEquals(type.getSimpleName(), saved + 1, savedCollages().length);
            assertEquals(ShareActivitySingle.class.getName(),
                    shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            // Collages are named by the second: the next editor's save must not overwrite this one.
            Thread.sleep(1000);
        }
    }
}
