/*
 * Opens each editor under Robolectric with a shadow on the Google AdListener whose
 * onAdFailedToLoad records the listener it was called on. For each editor it advances the looper
 * by two seconds, then checks that the banner container holds an AdView from com.facebook.ads,
 * that only the editors listed in the test reached a failed interstitial load, and that the editor
 * is still open.
 */
package com.tordetix.camera.selfieeditor;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each editor creates and loads its ads; none loads here and the editor goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.FailedLoads.class)
public class AdsTest {
    /** Records each interstitial listener that a failed load reaches. */
    @Implements(com.google.android.gms.ads.AdListener.class)
    public static class FailedLoads {
        /**
         * Static, so all shadow instances (one per listener) share it; the test clears it before
         * each editor.
         */
        static final List<Object> reached = new ArrayList<>();
        /**
         * Robolectric injects the listener object being shadowed, so the list holds the app's own
         * listener objects.
         */
        @RealObject
        com.google.android.gms.ads.AdListener listener;

        /**
         * Runs in place of the base class's own onAdFailedToLoad.
         */
        @Implementation
        protected void onAdFailedToLoad(int errorCode) {
            reached.add(listener);
        }
    }

    @Test
    public void everyEditorGoesOnWithAdsThatDoNotLoad() throws Exception {
        makeAppFolders();
        // A 200 x 150 red JPEG gives every editor a photo it can decode.
        String photo = writePhoto("photo.jpg", Color.RED);
        Class<?>[] editors = {OneCollageFrame.class, TwoCollageFrame.class, FourCollageFrame.class,
                FiveCollageFrame.class, SixCollageFrame.class};
        for (Class<?> type : editors) {
            FailedLoads.reached.clear();
            // Position 0 is the first frame, which is what MainActivity sends for Frame 1.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("Position", 0);
            // Matches MainActivity: the one-photo editor takes Path as a String, the others as a
            // String[].
            if (type == OneCollageFrame.class) {
                intent.putExtra("Path", photo);
            } else {
                intent.putExtra("Path", new String[]{photo});
            }
            @SuppressWarnings("unchecked")
            AppCompatActivity editor = start((Class<AppCompatActivity>) type, intent);
            // Advances the clock far enough for the delayed interstitial request and its failure
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            ViewGroup banner = (ViewGroup) editor.findViewById(R.id.BannerAd);
            // The editor's name is the assertion message, so a failure names the editor.
            assertTrue(type.getSimpleName(), banner.getChildAt(0) instanceof AdView);
            // Two, Four and Five request a Google interstitial one second after creation.
            boolean google = type == TwoCollageFrame.class || type == FourCollageFrame.class
                    || type == FiveCollageFrame.class;
            assertEquals(type.getSimpleName(), google ? 1 : 0, FailedLoads.reached.size());
            if (google) {
                // The failure must reach the app's AdListener subclass, not some other listener.
                assertTrue(FailedLoads.reached.get(0) instanceof AdListener);
            }
            // A failed ad must not close the editor.
            assertFalse(type.getSimpleName(), editor.isFinishing());
        }
    }
}
