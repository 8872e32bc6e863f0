/*
 * Builds the share screen from an intent carrying a saved JPEG's path. It checks that the preview
 * holds a drawable and that the share button starts a chooser wrapping an ACTION_SEND of type
 * image/jpeg. The stream must be a content URI whose readable size equals the file on disk, so the
 * image is handed over through a provider and not as a raw file path.
 */
package com.tordetix.camera.selfieeditor;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The share screen shows the saved picture and sends it to another app. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivitySingleTest {
    @Test
    public void showsThePictureAndSharesIt() throws Exception {
        // Files.copy does not create parent folders, so PIPCollage must exist first or the copy
        // throws NoSuchFileException.
        EditorTestSupport.makeAppFolders();
        File saved = new File(Environment.getExternalStorageDirectory(), "PIPCollage/saved.jpeg");
        // Without copy options, Files.copy throws FileAlreadyExistsException when saved.jpeg
        // already exists, so the test needs the target free.
        Files.copy(new File(writePhoto("saved.jpeg", Color.RED)).toPath(), saved.toPath());
        Intent intent = new Intent().putExtra("ImagePath", saved.getPath());
        ShareActivitySingle screen = Robolectric.buildActivity(ShareActivitySingle.class, intent).setup().get();
        assertNotNull(((ImageView) screen.findViewById(R.id.sharePreview)).getDrawable());
        screen.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT. The type and stream are
        // read from that inner intent, not from the chooser.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The byte count reachable through the content URI is compared with the file length, which
        // shows the URI resolves to the saved file.
        assertEquals(saved.length(), screen.getContentResolver().openInputStream(stream).available());
    }
}
