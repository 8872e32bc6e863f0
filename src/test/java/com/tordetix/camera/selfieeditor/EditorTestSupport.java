package com.tordetix.camera.selfieeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Helpers shared by the tests: photos on the device, waiting for loads, and reading pixels. */
public final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** Writes a solid-colour JPEG under the Pictures folder and returns its path. */
    public static String writePhoto(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Runs the main looper, with short real sleeps for the image decoders' threads, until done. */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        if (!condition.met()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets a SubsamplingScaleImageView finish loading: it decodes on its own threads and on draw. */
    public static void loadSlot(final SubsamplingScaleImageView slot) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return slot.getSWidth() > 0;
            }
        });
        draw(slot);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                draw(slot);
                return slot.isImageLoaded();
            }
        });
    }

    /** Draws a view the way the screen would and returns the pixels. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int centrePixel(View view) {
        Bitmap bitmap = draw(view);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Opens the picker that the app started last and taps photo number index in it. */
    public static void pickPhoto(int index) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().endsWith("PhotoSelectActivity")) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("the picker was not opened");
        }
        Activity picker = Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoSelectActivity.class, intent)
                .setup().get();
        ViewGroup grid = (ViewGroup) picker.findViewById(android.R.id.content);
        android.widget.GridView photos = (android.widget.GridView) grid.getChildAt(0);
        photos.performItemClick(photos.getChildAt(index), index, photos.getItemIdAtPosition(index));
        idle();
    }

    public interface Condition {
        boolean met();
    }
}
