/*
 * Gives the Robolectric tests one set of tools for driving the editors: files on emulated external
 * storage, waiting loops, touch and click helpers, and pixel checks. The waiting helpers mix short
 * real sleeps with virtual main-looper time, because decoders run on real threads while their
 * callbacks are posted to the paused looper. Helpers that read the next started activity consume
 * Robolectric's queue of started activities, so calls must follow the order in which the app opens
 * screens.
 */
package com.tordetix.camera.selfieeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Helpers shared by the tests: photos on the device, waiting for loads, and reading pixels. */
public final class EditorTestSupport {
    private EditorTestSupport() {
    }

    /** Writes a solid-colour JPEG under the Pictures folder and returns its path. */
    public static String writePhoto(String name, int color) throws Exception {
        // mkdirs because the emulated Pictures folder may not exist yet in a fresh test.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 200 x 150 landscape photo in one solid colour, so the centre pixel stays predictable
        // after any scaling.
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 95 shifts the colour only slightly, which assertNear's tolerance of 60
        // per channel absorbs.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Writes a file under the Pictures folder that is named as a photo but holds no picture. */
    public static void writeDamagedPhoto(String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name));
        // Plain text bytes, in which a bitmap decoder finds no picture.
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
    }

    /**
     * Through the slot's Change option picks photo number damaged, then photo number other while a
     * folder stands where the slot's temp file goes, so that the file can't be opened for writing.
     */
    public static void changeToUnusablePhotos(View slot, String tempFile, int damaged, int other) throws Exception {
        // The first change uses the damaged file, so the slot handles an undecodable photo before
        // the temp file is blocked.
        longPress(slot);
        chooseOption("Change");
        pickPhoto(damaged);
        // A directory with the temp file's name makes opening a FileOutputStream on that path
        // fail.
        File file = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/" + tempFile);
        // Deleted first, because mkdir makes nothing where a file already exists.
        file.delete();
        file.mkdir();
        longPress(slot);
        chooseOption("Change");
        pickPhoto(other);
    }

    /** Runs the main looper, with short real sleeps for the image decoders' threads, until done. */
    public static void idleUntil(Condition condition) throws Exception {
        // At most 300 rounds of a 20 ms sleep and 100 ms of looper time, about 6 s real and 30 s
        // virtual, before giving up.
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        if (!condition.met()) {
            throw new AssertionError("timed out");
        }
    }

    public static void idle() throws Exception {
        // A fixed ten rounds, for steps with nothing specific to wait on: about 100 ms real and 1
        // s of looper time.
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
                // The source width becomes positive once the image's size has been read.
                return slot.getSWidth() > 0;
            }
        });
        // The view decodes its tiles when drawn, so a draw is needed to continue the load.
        draw(slot);
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // Drawing on every check keeps tile loading going until the image is ready.
                draw(slot);
                return slot.isImageLoaded();
            }
        });
    }

    /** Draws a view the way the screen would and returns the pixels. */
    public static Bitmap draw(View view) {
        // The max with 1 keeps createBitmap valid for a view that is not laid out yet, which gives
        // a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int centrePixel(View view) {
        Bitmap bitmap = draw(view);
        // For a 200 x 150 drawing this reads the pixel at (100, 75).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is laid out
        // and ready for touches.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Opens the picker that the app started last and taps photo number index in it. */
    public static void pickPhoto(int index) throws Exception {
        // Started intents come off a queue in order; the intents for other activities are taken
        // off the queue and discarded.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().endsWith("PhotoSelectActivity")) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("the picker was not opened");
        }
        // Built from the app's own intent, so the picker runs with the extras the app sent.
        Activity picker = Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoSelectActivity.class, intent)
                .setup().get();
        // Takes the picker's grid to be the first child of the content frame.
        ViewGroup grid = (ViewGroup) picker.findViewById(android.R.id.content);
        android.widget.GridView photos = (android.widget.GridView) grid.getChildAt(0);
        // performItemClick runs the grid's item listener as a tap would; getChildAt(index) only
        // reaches photos that are already laid out.
        photos.performItemClick(photos.getChildAt(index), index, photos.getItemIdAtPosition(index));
        idle();
    }

    /** Makes the folders that the launcher makes before any editor opens. */
    public static void makeAppFolders() {
        // The same two folders that MainActivity.onCreate makes, since the tests start editors
        // directly.
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();
        new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();
    }

    /** Removes the empty save folder, as when a user has deleted it since the launcher made it. */
    public static void removeSaveFolder() {
        // delete only removes an empty folder, so nothing happens if collages were already saved.
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").delete();
    }

    /** The collages saved so far. */
    public static File[] savedCollages() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        // listFiles returns null when the folder is missing; that case becomes an empty array
        // here.
        return files == null ? new File[0] : files;
    }

    /** Presses a view until its long-press fires. */
    public static void longPress(View view) throws Exception {
        // Both events share one down time, so the view treats them as a single gesture.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        // One second of looper time passes the long-press timeout, so the pending long-press
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // CANCEL rather than UP ends the gesture without a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_CANCEL,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        idle();
    }

    /** Taps the item with this text in the list dialog shown last. */
    public static void chooseOption(String option) throws Exception {
        // Works only for AlertDialog list dialogs; for any other dialog the cast fails.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches the item's toString exactly, for example "Change".
            if (option.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps item index of a bottom-bar grid. */
    public static void tapGridItem(Activity activity, int gridId, int index) throws Exception {
        // Takes the grid's first child to be the row that holds the items.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(gridId)).getChildAt(0);
        row.getChildAt(index).performClick();
        idle();
    }

    /** Clicks the first view under root that shows this text. */
    public static void clickText(View root, String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks only the first match; get(0) throws if no view shows the text.
        found.get(0).performClick();
        idle();
    }

    public static int gridItemCount(Activity activity, int gridId) {
        // Counts the children of the same row that tapGridItem uses.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(gridId)).getChildAt(0)).getChildCount();
    }

    /** Sends a touch to the activity at a point of a view, in the view's own coordinates. */
    public static void touch(Activity activity, View view, int action, float x, float y) {
        int[] at = new int[2];
        // Adds the view's offset in the window, because the activity's dispatch expects window
        // coordinates: point (10, 20) of a view at (0, 300) is sent at (10, 320).
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
    }

    /** Waits for an image request's picture in view (the request cleared the drawable first). */
    public static void waitForDrawable(final ImageView view) throws Exception {
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                // A non-null drawable means the request's result has arrived.
                return view.getDrawable() != null;
            }
        });
        // The extra idle lets the callbacks that follow the picture run.
        idle();
    }

    /** The next activity of this type that the app started, passing over others; null if none. */
    public static Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Asserts that pixel is within 60 of color in each channel. */
    public static void assertNear(int color, int pixel) {
        // The tolerance applies per channel and is exclusive: a difference of 59 passes and 60
        // fails; alpha is not compared.
        if (Math.abs(Color.red(pixel) - Color.red(color)) >= 60 || Math.abs(Color.green(pixel) - Color.green(color)) >= 60
                || Math.abs(Color.blue(pixel) - Color.blue(color)) >= 60) {
            throw new AssertionError(Integer.toHexString(color) + " != " + Integer.toHexString(pixel));
        }
    }

    /** Opens an activity, closes it as Android does, and asserts that nothing holds it then. */
    public static void assertReleasedWhenClosed(ActivityController<?> controller) throws Exception {
        // Keeps only a weak reference, so this helper does not itself hold the activity.
        java.lang.ref.WeakReference<Activity> closed = new java.lang.ref.WeakReference<Activity>(controller.setup().get());
        idle();
        // Runs the closing lifecycle in Android's order, after setup's opening steps.
        controller.pause().stop().destroy();
        // Drops the local reference to the controller, which also holds the activity.
        controller = null;
        // Up to 20 collections, with looper idling between them, because posted work can hold the
        // activity for a while.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            idle();
        }
        if (closed.get() != null) {
            throw new AssertionError("the closed activity is still held");
        }
    }

    /**
     * A check that idleUntil runs again after every round; it may have side effects, as the
     * drawing in loadSlot shows.
     */
    public interface Condition {
        boolean met();
    }
}
