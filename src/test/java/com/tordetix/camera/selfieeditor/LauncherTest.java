/*
 * Drives the app the way a user does: it finds the launcher activity through the package manager,
 * starts it, and checks the folders it creates and the screen it draws. The second test follows
 * the launcher's choice of layout and frame through the photo picker and reads the intent it
 * starts. It then builds the editor from that same intent to show that the picked photo reaches
 * the first slot. Both tests depend on launch() running pending work through idle() before any
 * assertion.
 */
package com.tordetix.camera.selfieeditor;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.collage.FourCollageFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The app starts from its icon and opens the chosen editor with the picked photo. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /** Starts the activity that the manifest names as the launcher, as a tap on the app icon does. */
    private static Activity launch() throws Exception {
        // The package restriction limits queryIntentActivities to this app's launcher entries.
        // get(0) takes the first one and throws IndexOutOfBoundsException if the manifest declares
        // none.
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(icon, 0).get(0);
        // An explicit component makes this intent the one a launcher would deliver for the icon,
        // so the activity sees the MAIN action and LAUNCHER category.
        icon.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class name is read from the manifest at run time, so the cast is unchecked. A name
        // that is not an Activity subclass fails later, in buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() runs create, start, post-create, resume and visible, so the decor view is
        // attached and laid out before anything draws it.
        Activity activity = Robolectric.buildActivity(type, icon).setup().get();
        idle();
        return activity;
    }

    /** The README's start command runs this: it writes a picture of the first screen. */
    @Test
    public void startsFromTheAppIcon() throws Exception {
        Activity activity = launch();
        // Starting the launcher must create both folders under external storage: the visible save
        // folder and the hidden temp folder that the editors write slot copies into.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPCollage").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").isDirectory());
        Bitmap screen = draw(activity.getWindow().getDecorView());
        // The path is resolved against the working directory. If no target folder exists there,
        // FileOutputStream throws.
        File picture = new File("target/launcher.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(picture);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Launcher screen written to " + picture);
    }

    /**
     * The frame chosen in the launcher travels as the Position extra and the picked photo as Path,
     * and each editor reads Path with its own type.
     */
    @Test
    public void opensTheChosenEditorOnTheChosenFrameWithThePickedPhoto() throws Exception {
        // The photo is written before launch, so it is the only picture and index 0 in the picker.
        String path = writePhoto("blue.jpg", Color.BLUE);
        Activity launcher = launch();
        View root = launcher.getWindow().getDecorView();
        clickText(root, "4 photos");
        // Frame 3 arrives as Position 2, so the frame index the editor receives is zero-based.
        clickText(root, "Frame 3");
        pickPhoto(0);
        // getNextStartedActivity removes the intent it returns, so the call after the second pick
        // sees the one-photo launch and not this one.
        Intent editor = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FourCollageFrame.class.getName(), editor.getComponent().getClassName());
        // The multi-photo editor receives Path as a String array, even when there is only one
        // photo.
        assertArrayEquals(new String[]{path}, editor.getStringArrayExtra("Path"));
        assertEquals(2, editor.getIntExtra("Position", -1));
        clickText(root, "1 photo");
        clickText(root, "Frame 1");
        pickPhoto(0);
        // The one-photo editor receives Path as a single String, so the two editors read the same
        // key with different types.
        assertEquals(path, shadowOf(launcher).getNextStartedActivity().getStringExtra("Path"));

        // Building the editor from the captured intent shows that the launcher's extras alone are
        // enough to open it with the photo.
        Activity four = Robolectric.buildActivity(FourCollageFrame.class, editor).setup().get();
        SubsamplingScaleImageView first = (SubsamplingScaleImageView) four.findViewById(R.id.img_main1);
        loadSlot(first);
        int pixel = centrePixel(first);
        // JPEG encoding shifts exact values, so thresholds are used instead: blue above 200 and
        // red below 60. The hex pixel is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
        // Only one photo is passed, so the second slot still shows its placeholder icon.
        assertEquals(View.VISIBLE, four.findViewById(R.id.img_main_select2).getVisibility());
    }
}
