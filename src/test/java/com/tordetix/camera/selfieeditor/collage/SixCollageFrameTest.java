/*
 * Exercises the six-slot collage editor under Robolectric: photos reaching slots, the slot menu,
 * the background, overlay, sticker and text tabs, and saving. SLOTS and PLACEHOLDERS are parallel,
 * so index i names both a photo slot and the placeholder shown while that slot is empty. The
 * editor's copy for slot i is IMG(i+1).jpeg in the temp folder. setUp writes three solid photos
 * whose name prefixes put them at picker positions 0, 1 and 2 as red, green and blue. Round trips
 * to screens started for a result go through startedForResult, which builds the screen, and
 * returnResult, which hands its result back.
 */
package com.tordetix.camera.selfieeditor.collage;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.R;
import com.tordetix.camera.selfieeditor.ShareActivitySingle;
import com.tordetix.camera.selfieeditor.TextFormatActivity;
import com.tordetix.camera.selfieeditor.edit.FilterActivity;
import com.tordetix.camera.selfieeditor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SixCollageFrameTest {
    /**
     * Indexed 0 to 5, in the same order as PLACEHOLDERS.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3,
            R.id.img_main4, R.id.img_main5, R.id.img_main6};
    private static final int[] PLACEHOLDERS = {R.id.img_main_select1, R.id.img_main_select2,
            R.id.img_main_select3, R.id.img_main_select4, R.id.img_main_select5, R.id.img_main_select6};
    private static final int CATEGORIES = R.id.gridviewForBOSTCatagory, ITEMS = R.id.gridviewForBOSTItem;
    /**
     * Hidden folder where the editor keeps its copies of the slot photos.
     */
    private File temp;
    /**
     * Paths returned by writePhoto, passed to open as the "Path" array.
     */
    private String red, green, blue;
    private SixCollageFrame editor;

    @Before
    public void setUp() throws Exception {
        makeAppFolders();
        temp = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp");
        red = writePhoto("a_red.jpg", Color.RED);
        green = writePhoto("b_green.jpg", Color.GREEN);
        blue = writePhoto("c_blue.jpg", Color.BLUE);
    }

    /** Opens the editor on frame position with the paths and waits for each photo. */
    private void open(int position, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SixCollageFrame.class);
        // The paths go as a String array, and only the first paths.length slots are loaded while
        // the rest stay empty.
        intent.putExtra("Path", paths);
        intent.putExtra("Position", position);
        editor = start(SixCollageFrame.class, intent);
        for (int i = 0; i < paths.length; i++) {
            loadSlot(slot(i));
        }
        idle();
    }

    private SubsamplingScaleImageView slot(int i) {
        // i indexes SLOTS and runs from 0 to 5.
        return (SubsamplingScaleImageView) editor.findViewById(SLOTS[i]);
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private void click(int id) throws Exception {
        // Drains the looper after each click so posted work and dialogs are in place for the next
        // step.
        view(id).performClick();
        idle();
    }

    /** True when each channel of pixel is within 40 of (r, g, b), closer than assertNear checks. */
    private static boolean near(int pixel, int r, int g, int b) {
        // For example, near(grey, g, g, g), with g taken from grey's green channel, checks that
        // red and blue sit within 40 of green.
        return Math.abs(Color.red(pixel) - r) < 40 && Math.abs(Color.green(pixel) - g) < 40
                && Math.abs(Color.blue(pixel) - b) < 40;
    }

    /** Builds the screen the editor started for a result. */
    private <T extends Activity> T startedForResult(Class<T> type) {
        // Checks that a request exists and targets type before building it, so a missing launch
        // fails with a clear message rather than a null pointer.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(type.getSimpleName() + " was not started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the editor. */
    private void returnResult(Activity screen) throws Exception {
        // The screen must be finishing, and the request intent is taken from the screen itself.
        assertTrue(screen.isFinishing());
        shadowOf(editor).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** The one JPEG under PIPCollage, at the collage area's size. */
    private File savedCollage() {
        File[] files = savedCollages();
        assertEquals(1, files.length);
        // The name must be four digits followed by two-digit groups joined by dashes and one
        // underscore, ending in .jpeg.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(files[0].getPath());
        View area = view(R.id.rlout_full_img);
        assertEquals(area.getWidth(), jpeg.getWidth());
        assertEquals(area.getHeight(), jpeg.getHeight());
        return files[0];
    }

    private void assertShareOpened(File file) {
        // Checks that the share screen was started with the file's path and that the editor is
        // finishing.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void opensEachPhotoInItsSlotAndHidesTheGears() throws Exception {
        // Frame position 6 with two photos fills slots 0 and 1, writes slot 1's copy as IMG2.jpeg,
        // and leaves placeholders 2 to 5 visible.
        open(6, red, green);
        assertNear(Color.RED, centrePixel(slot(0)));
        assertNear(Color.GREEN, centrePixel(slot(1)));
        // Samples the stored copy itself, not only what the slot displays.
        assertNear(Color.GREEN, BitmapFactory.decodeFile(new File(temp, "IMG2.jpeg").getPath()).getPixel(5, 5));
        assertEquals(GONE, view(PLACEHOLDERS[1]).getVisibility());
        for (int i = 2; i < 6; i++) {
            assertEquals(VISIBLE, view(PLACEHOLDERS[i]).getVisibility());
        }
        assertEquals(GONE, view(R.id.processLout).getVisibility());
    }

    @Test
    public void fillsAnEmptySlotAndChangesAPhotoFromThePicker() throws Exception {
        open(0, red);
        // Renaming the public Pictures folder away leaves the picker nothing to list, which must
        // produce the "No photos found" toast; the folder is renamed back before the real pick.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File away = new File(pictures.getParentFile(), "away");
        assertTrue(pictures.renameTo(away));
        click(PLACEHOLDERS[3]);
        Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoSelectActivity.class,
                nextStarted(cn.finalteam.galleryfinal.PhotoSelectActivity.class)).setup();
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertTrue(away.renameTo(pictures));

        click(PLACEHOLDERS[3]);
        // Picker position 2 is c_blue.jpg, so slot 3 turns blue and its copy is written as
        // IMG4.jpeg.
        pickPhoto(2);
        loadSlot(slot(3));
        assertEquals(GONE, view(PLACEHOLDERS[3]).getVisibility());
        assertNear(Color.BLUE, centrePixel(slot(3)));
        assertNear(Color.BLUE, BitmapFactory.decodeFile(new File(temp, "IMG4.jpeg").getPath()).getPixel(5, 5));

        longPress(slot(0));
        // Change on a filled slot reopens the picker, where position 1 is b_green.jpg.
        chooseOption("Change");
        pickPhoto(1);
        loadSlot(slot(0));
        assertNear(Color.GREEN, centrePixel(slot(0)));
    }

    @Test
    public void aPickThatCannotBeReadOrWrittenLeavesTheSlotAsItWas() throws Exception {
        open(0, red);
        // d_broken.jpg comes last in name order, so it is picker position 3 and c_blue.jpg is
        // position 2.
        writeDamagedPhoto("d_broken.jpg");
        changeToUnusablePhotos(slot(0), "IMG1.jpeg", 3, 2);
        assertNear(Color.RED, centrePixel(slot(0)));
    }

    @Test
    public void closedEditorIsReleased() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SixCollageFrame.class);
        intent.putExtra("Path", new String[]{red});
        assertReleasedWhenClosed(Robolectric.buildActivity(SixCollageFrame.class, intent));
    }

    @Test
    public void slotMenuEditsBlursRotatesAndDeletes() throws Exception {
        open(0, red, green);
        longPress(slot(1));
        chooseOption("Edit");
        FilterActivity filter = startedForResult(FilterActivity.class);
        // Edit hands FilterActivity the slot's copy under "image", not the originally picked file.
        assertEquals(new File(temp, "IMG2.jpeg").getPath(), filter.getIntent().getStringExtra("image"));
        filter.findViewById(R.id.filterGray).performClick();
        filter.findViewById(R.id.filterDone).performClick();
        returnResult(filter);
        loadSlot(slot(1));
        int grey = centrePixel(slot(1));
        // Grey here means every channel is within 40 of the green channel, and green between 30
        // and 200 excludes black and white.
        assertTrue(Integer.toHexString(grey), near(grey, Color.green(grey), Color.green(grey), Color.green(grey))
                && Color.green(grey) > 30 && Color.green(grey) < 200);

        ImageView blur = (ImageView) view(R.id.img_blur);
        longPress(slot(1));
        chooseOption("Set as blur background");
        waitForDrawable(blur);
        // The blur background is made from slot 1's filtered copy, so it must match that grey
        // rather than the original green.
        assertTrue(near(centrePixel(blur), Color.red(grey), Color.green(grey), Color.blue(grey)));

        longPress(slot(0));
        chooseOption("Rotate");
        longPress(slot(0));
        chooseOption("Rotate");
        // Each Rotate adds 90 degrees, so two give 180.
        assertEquals(180, slot(0).getOrientation());

        longPress(slot(1));
        chooseOption("Delete");
        // Delete hides slot 1 and shows its placeholder.
        assertEquals(GONE, slot(1).getVisibility());
        assertEquals(VISIBLE, view(PLACEHOLDERS[1]).getVisibility());
    }

    @Test
    public void backgroundTabSetsPicturesColourAndGalleryPhoto() throws Exception {
        open(0, red);
        ImageView blur = (ImageView) view(R.id.img_blur);
        click(R.id.card_view_unselect1);
        tapGridItem(editor, CATEGORIES, 3);
        tapGridItem(editor, ITEMS, 0);
        assertTrue(near(centrePixel(blur), 255, 245, 157));
        // Back hides the item grid and shows the categories again.
        click(R.id.back);
        assertEquals(VISIBLE, view(CATEGORIES).getVisibility());
        assertEquals(GONE, view(ITEMS).getVisibility());

        tapGridItem(editor, CATEGORIES, 1);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Swatches are tagged with their colour as an Integer, which is the value findViewWithTag
        // matches against.
        picker.findViewWithTag(Integer.valueOf(Color.BLUE)).performClick();
        clickText(picker, "OK");
        // Exact equality holds here because a chosen colour is drawn without JPEG loss.
        assertEquals(Color.BLUE, centrePixel(blur));

        // Category 0 opens the photo picker, where position 1 is b_green.jpg; the photo reaches
        // the blur view asynchronously.
        tapGridItem(editor, CATEGORIES, 0);
        pickPhoto(1);
        waitForDrawable(blur);
        assertNear(Color.GREEN, centrePixel(blur));

        // Clicking the selected card closes the tab and brings back its unselected card.
        click(R.id.card_view_select1);
        assertEquals(GONE, view(CATEGORIES).getVisibility());
        assertEquals(VISIBLE, view(R.id.card_view_unselect1).getVisibility());
    }

    @Test
    public void overlayTabPutsAnOverlayOverThePhotosAndRemovesIt() throws Exception {
        open(0, red);
        View overlay = view(R.id.Overlay);
        click(R.id.card_view_unselect2);
        // Category 2, item 1 draws a coloured overlay that is checked at pixel (1, 1), and
        // category 0 later clears it to fully transparent.
        tapGridItem(editor, CATEGORIES, 2);
        tapGridItem(editor, ITEMS, 1);
        assertNear(Color.rgb(156, 39, 176), draw(overlay).getPixel(1, 1));
        click(R.id.back);
        tapGridItem(editor, CATEGORIES, 0);
        assertEquals(0, Color.alpha(draw(overlay).getPixel(1, 1)));
    }

    @Test
    public void stickerTabAddsStickersThatFocusMoveAndDelete() throws Exception {
        open(0, red);
        ViewGroup layer = (ViewGroup) view(R.id.StickerLayout);
        click(R.id.card_view_unselect3);
        tapGridItem(editor, CATEGORIES, 0);
        tapGridItem(editor, ITEMS, 0);
        tapGridItem(editor, ITEMS, 1);
        assertEquals(2, layer.getChildCount());
        StickerView first = editor.stickers.get(0), second = editor.stickers.get(1);
        // The drag below is expected to move the second sticker, so the test relies on both
        // stickers starting at this rectangle with the second on top.
        RectF rect = first.getContentRect();

        touch(editor, layer, ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(editor, layer, ACTION_MOVE, rect.centerX() + 110, rect.centerY());
        touch(editor, layer, ACTION_UP, rect.centerX() + 110, rect.centerY());
        assertEquals(rect.left + 110, second.getContentRect().left, 1);

        // After the drag, rect.left + 10 lies outside the second sticker, so the tap reaches the
        // first, which takes focus and is raised to child index 1, the top.
        touch(editor, layer, ACTION_DOWN, rect.left + 10, rect.centerY());
        touch(editor, layer, ACTION_UP, rect.left + 10, rect.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        assertEquals(first, layer.getChildAt(1));

        // A tap at the top-right corner of the first sticker's rectangle removes it, leaving only
        // the second.
        touch(editor, layer, ACTION_DOWN, rect.right, rect.top);
        touch(editor, layer, ACTION_UP, rect.right, rect.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(1, editor.stickers.size());
        assertEquals(second, editor.stickers.get(0));
    }

    @Test
    public void textTabAddsTheTypedTextAsASticker() throws Exception {
        open(0, red);
        click(R.id.card_view_unselect4);
        TextFormatActivity text = startedForResult(TextFormatActivity.class);
        ((EditText) text.findViewById(R.id.textInput)).setText("Hello");
        text.findViewById(R.id.textDone).performClick();
        returnResult(text);
        assertEquals(1, editor.stickers.size());
        assertEquals(1, ((ViewGroup) view(R.id.StickerLayout)).getChildCount());

        // Pressing done with no typed text adds no sticker, so the count stays at one.
        click(R.id.card_view_unselect4);
        text = startedForResult(TextFormatActivity.class);
        text.findViewById(R.id.textDone).performClick();
        returnResult(text);
        assertEquals(1, editor.stickers.size());
    }

    @Test
    public void saveWritesTheCollageAndOpensShare() throws Exception {
        open(0, red, green);
        // Goes through the shadow's menu click rather than calling onOptionsItemSelected directly.
        shadowOf(editor).clickMenuItem(R.id.save);
        File file = savedCollage();
        int[] at = new int[2], area = new int[2];
        slot(1).getLocationInWindow(at);
        view(R.id.rlout_full_img).getLocationInWindow(area);
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        // Subtracting the area's window position from slot 1's gives slot 1's offset inside the
        // collage, so the saved JPEG is sampled at the centre of where slot 1 was drawn.
        assertNear(Color.GREEN, jpeg.getPixel(at[0] - area[0] + slot(1).getWidth() / 2, at[1] - area[1] + slot(1).getHeight() / 2));
        assertEquals("Image Saved in " + file.getPath(), ShadowToast.getTextOfLatestToast());
        // Saving must broadcast a media-scan request for the saved file's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());
        assertShareOpened(file);
    }

    @Test
    public void backSaveThenShareOpensShare() throws Exception {
        open(0, red);
        // Removing the save folder first shows that the back-press save creates it again.
        removeSaveFolder();
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        File file = savedCollage();
        // After saving, the same dialog asks about sharing, and its confirm button then opens the
        // share screen.
        assertEquals("Share Image?", ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertShareOpened(file);
    }

    @Test
    public void backExitClosesWithoutSaving() throws Exception {
        open(0, red);
        editor.onBackPressed();
        // Cancel on the back dialog must exit without saving a file or starting any screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertEquals(0, savedCollages().length);
        assertTrue(editor.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
