/*
 * Exercises the five-slot collage editor end to end under Robolectric. Each test opens it through
 * open(), which builds the intent with the Path array and Position and loads every given slot
 * before returning. The tests then drive the slot long-press menu, the four bottom tabs, saving
 * and the back dialogs. setUp writes three solid-colour photos before each test; the tests rely on
 * picker index 0 being blue and index 1 green. Colours are checked with assertNear because JPEG
 * encoding shifts them. temp is the folder where the editor copies each slot's photo as IMGn.jpeg,
 * numbered from 1.
 */
package com.tordetix.camera.selfieeditor.collage;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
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

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.R;
import com.tordetix.camera.selfieeditor.ShareActivitySingle;
import com.tordetix.camera.selfieeditor.TextFormatActivity;
import com.tordetix.camera.selfieeditor.adapter.CollageResources;
import com.tordetix.camera.selfieeditor.edit.FilterActivity;
import com.tordetix.camera.selfieeditor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FiveCollageFrameTest {
    /**
     * Slot views in on-screen order. Slot index i is copied as IMG(i+1).jpeg, as the Edit check on
     * index 1 reading IMG2.jpeg shows.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4, R.id.img_main5};
    /**
     * The category grid and the item grid shared by the bottom tabs. Some categories fill the item
     * grid, and back returns to the categories.
     */
    private static final int CATEGORIES = R.id.gridviewForBOSTCatagory, ITEMS = R.id.gridviewForBOSTItem;
    /**
     * Button ids from the SweetAlert library's dialog, used to answer the back and share
     * questions.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button, CANCEL = cn.pedant.SweetAlert.R.id.cancel_button;
    private String red, green, blue;
    private final File temp = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp");

    @Before
    public void setUp() throws Exception {
        makeAppFolders();
        blue = writePhoto("a_blue.jpg", Color.BLUE);
        green = writePhoto("b_green.jpg", Color.GREEN);
        red = writePhoto("c_red.jpg", Color.RED);
    }

    /**
     * Every given slot is loaded and pending work is idled, so tests can read pixels straight
     * away. Slots beyond paths.length keep their placeholders.
     */
    private FiveCollageFrame open(int position, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveCollageFrame.class);
        intent.putExtra("Path", paths);
        intent.putExtra("Position", position);
        FiveCollageFrame editor = start(FiveCollageFrame.class, intent);
        for (int i = 0; i < paths.length; i++) {
            loadSlot(slot(editor, i));
        }
        idle();
        return editor;
    }

    private static SubsamplingScaleImageView slot(Activity editor, int i) {
        return (SubsamplingScaleImageView) editor.findViewById(SLOTS[i]);
    }

    /**
     * Only the centre pixel is sampled, so a view that is correct at its centre but wrong
     * elsewhere still passes.
     */
    private static void assertShows(View view, int color) {
        assertNear(color, centrePixel(view));
    }

    /**
     * Down and up at the same point with no move in between, which the stickers treat as a tap and
     * not a drag.
     */
    private static void tap(Activity activity, View view, float x, float y) {
        touch(activity, view, ACTION_DOWN, x, y);
        touch(activity, view, ACTION_UP, x, y);
    }

    @Test
    public void opensWithEachPhotoInItsSlotAndPlaceholdersAfter() throws Exception {
        // Two photos at Position 4. Both are copied into temp as IMG1 and IMG2.
        FiveCollageFrame editor = open(4, red, green);
        assertTrue(new File(temp, "IMG1.jpeg").exists() && new File(temp, "IMG2.jpeg").exists());
        assertShows(slot(editor, 0), Color.RED);
        assertShows(slot(editor, 1), Color.GREEN);
        // Slot 2 is filled, so its placeholder is gone. Slots 3 and 5 have no photo, so their
        // placeholders show.
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select2).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select3).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select5).getVisibility());
        // The progress layout is hidden and the gear has no animation once loading is done, which
        // is why open() idles before returning.
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertNull(editor.findViewById(R.id.bigGear).getAnimation());
    }

    @Test
    public void placeholderAndChangeFillSlotsFromThePicker() throws Exception {
        FiveCollageFrame editor = open(0, red);
        // The fourth slot's placeholder opens the picker. The blue pick lands in slot index 3,
        // hides that placeholder and is copied as IMG4.jpeg.
        editor.findViewById(R.id.img_main_select4).performClick();
        pickPhoto(0);
        loadSlot(slot(editor, 3));
        assertShows(slot(editor, 3), Color.BLUE);
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select4).getVisibility());
        assertTrue(new File(temp, "IMG4.jpeg").exists());

        // A long press on a filled slot opens its option menu. Change replaces that slot's photo
        // through the picker, here with the green pick.
        longPress(slot(editor, 0));
        chooseOption("Change");
        pickPhoto(1);
        loadSlot(slot(editor, 0));
        assertShows(slot(editor, 0), Color.GREEN);
    }

    @Test
    public void aPickThatCannotBeReadOrWrittenLeavesTheSlotAsItWas() throws Exception {
        FiveCollageFrame editor = open(0, red);
        writeDamagedPhoto("d_broken.jpg");
        // Whatever the attempted change does, slot 0 must still show its red photo afterwards.
        changeToUnusablePhotos(slot(editor, 0), "IMG1.jpeg", 3, 0);
        assertShows(slot(editor, 0), Color.RED);
    }

    @Test
    public void closedEditorIsReleased() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveCollageFrame.class);
        // Only Path is set and no Position extra is given; the editor must still open and be
        // released when closed.
        intent.putExtra("Path", new String[]{red});
        assertReleasedWhenClosed(Robolectric.buildActivity(FiveCollageFrame.class, intent));
    }

    @Test
    public void slotMenuEditsBlursDeletesAndRotates() throws Exception {
        FiveCollageFrame editor = open(0, red, green, blue);
        longPress(slot(editor, 1));
        chooseOption("Edit");
        // Edit hands FilterActivity the slot's temp copy, not the original photo path.
        Intent filter = nextStarted(FilterActivity.class);
        assertEquals(new File(temp, "IMG2.jpeg").getPath(), filter.getStringExtra("image"));
        Activity screen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        screen.findViewById(R.id.filterGray).performClick();
        screen.findViewById(R.id.filterDone).performClick();
        // receiveResult passes the filter screen's result code and data to the editor, as a
        // returning activity would. The slot is reloaded before its pixel is read.
        shadowOf(editor).receiveResult(filter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        loadSlot(slot(editor, 1));
        int pixel = centrePixel(slot(editor, 1));
        // Grey has near-equal red and green channels. Untouched green would differ by about 255,
        // so a gap below 20 shows the grey filter was applied.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.green(pixel)) < 20);

        longPress(slot(editor, 2));
        // Slot index 2 holds the third path, blue, so the blur background must turn blue once its
        // drawable is set.
        chooseOption("Set as blur background");
        ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        waitForDrawable(blur);
        assertShows(blur, Color.BLUE);

        longPress(slot(editor, 0));
        // Delete hides the slot view itself and brings back that slot's placeholder icon.
        chooseOption("Delete");
        assertEquals(View.GONE, slot(editor, 0).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select1).getVisibility());

        longPress(slot(editor, 2));
        chooseOption("Rotate");
        // Rotate turns the slot by 90 degrees, read back as the view's orientation.
        assertEquals(90, slot(editor, 2).getOrientation());
    }

    @Test
    public void backgroundTabSetsColourBuiltInAndGalleryBackgrounds() throws Exception {
        FiveCollageFrame editor = open(0, red);
        ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        // The first unselected card opens the background tab. Category 1 there opens a colour
        // dialog.
        editor.findViewById(R.id.card_view_unselect1).performClick();
        tapGridItem(editor, CATEGORIES, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Swatches carry their colour as an Integer tag, and findViewWithTag matches tags with
        // equals.
        picker.getWindow().getDecorView().findViewWithTag(Integer.valueOf(Color.YELLOW)).performClick();
        clickText(picker.getWindow().getDecorView(), "OK");
        // A colour background clears the blur image's drawable and paints the colour on that view
        // instead.
        assertNull(blur.getDrawable());
        assertShows(blur, Color.YELLOW);

        tapGridItem(editor, CATEGORIES, 3);
        tapGridItem(editor, ITEMS, 0);
        // Built-in backgrounds follow CollageResources.backgroundImages2 in grid order, so item 0
        // must show the centre colour of entry 0.
        Bitmap picture = BitmapFactory.decodeResource(editor.getResources(), CollageResources.backgroundImages2[0]);
        int shown = centrePixel(blur);
        assertTrue(Integer.toHexString(shown), shown != Color.YELLOW);
        assertNear(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), shown);
        // Back leaves the item grid and shows the category grid again.
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(CATEGORIES).getVisibility());
        assertEquals(View.GONE, editor.findViewById(ITEMS).getVisibility());

        // Category 0 takes the background from the gallery. The green pick becomes the blur image
        // once its drawable arrives, which waitForDrawable waits for.
        tapGridItem(editor, CATEGORIES, 0);
        pickPhoto(1);
        waitForDrawable(blur);
        assertShows(blur, Color.GREEN);

        // Tapping the selected card closes the tab: the category grid hides and the unselected
        // card shows again.
        editor.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, editor.findViewById(CATEGORIES).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.card_view_unselect1).getVisibility());
    }

    @Test
    public void overlayTabPutsAnOverlayOverThePhotosAndRemovesIt() throws Exception {
        FiveCollageFrame editor = open(0, red);
        View collage = editor.findViewById(R.id.rlout_full_img);
        // Samples a pixel 2 px inside the left edge at mid-height with no overlay, so the test can
        // check that an overlay changes it and that removal restores it exactly.
        int edge = draw(collage).getPixel(2, collage.getHeight() / 2);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        tapGridItem(editor, CATEGORIES, 2);
        tapGridItem(editor, ITEMS, 1);
        assertTrue(edge != draw(collage).getPixel(2, collage.getHeight() / 2));
        editor.findViewById(R.id.back).performClick();
        // Category 0 of the overlay tab removes the overlay. Exact equality shows nothing else on
        // the collage changed.
        tapGridItem(editor, CATEGORIES, 0);
        assertEquals(edge, draw(collage).getPixel(2, collage.getHeight() / 2));
    }

    @Test
    public void stickerTabAddsStickersThatFocusMoveAndDelete() throws Exception {
        FiveCollageFrame editor = open(0, red);
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        // Category 1 of the sticker tab lists stickers. Each item tap adds a view to StickerLayout
        // and an entry to the editor's stickers list, and the two must stay in step.
        tapGridItem(editor, CATEGORIES, 1);
        tapGridItem(editor, ITEMS, 0);
        tapGridItem(editor, ITEMS, 1);
        assertEquals(2, layer.getChildCount());
        assertEquals(2, editor.stickers.size());

        StickerView first = (StickerView) layer.getChildAt(0), second = (StickerView) layer.getChildAt(1);
        RectF box = first.getContentRect();
        // Both stickers start at the same centre, as the move check shows. A drag from first's
        // centre sent to second moves second 100 px left and gives it focus.
        touch(editor, second, ACTION_DOWN, box.centerX(), box.centerY());
        touch(editor, second, ACTION_MOVE, box.centerX() - 100, box.centerY());
        touch(editor, second, ACTION_UP, box.centerX() - 100, box.centerY());
        assertTrue(second.isFocusable() && !first.isFocusable());
        assertEquals(box.centerX() - 100, second.getContentRect().centerX(), 1);
        // Tapping first gives it focus and moves it to the top of the layer, child index 1.
        tap(editor, first, box.centerX(), box.centerY());
        assertTrue(first.isFocusable() && !second.isFocusable());
        assertEquals(first, layer.getChildAt(1));
        // Tapping the top-right corner of first's content box deletes it. idle lets the removal
        // finish before the counts are read.
        tap(editor, first, box.right, box.top);
        idle();
        assertEquals(1, layer.getChildCount());
        assertEquals(1, editor.stickers.size());
        // The deleted sticker is detached from its parent and dropped from the list, not just
        // hidden.
        assertTrue(first.getParent() == null && !editor.stickers.contains(first));
    }

    /** Taps the text card, types text on the screen it opens, taps Done and hands the result back. */
    private static void addText(FiveCollageFrame editor, String text) throws Exception {
        editor.findViewById(R.id.card_view_unselect4).performClick();
        idle();
        // nextStarted yields null when the card did not start TextFormatActivity, hence the
        // message on the check.
        Intent intent = nextStarted(TextFormatActivity.class);
        assertNotNull("text screen not opened", intent);
        Activity screen = Robolectric.buildActivity(TextFormatActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.textInput)).setText(text);
        screen.findViewById(R.id.textDone).performClick();
        // The text screen's result code and data are handed back to the editor, and idle lets the
        // editor add the sticker.
        shadowOf(editor).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    @Test
    public void textTabAddsTheTypedTextAsASticker() throws Exception {
        FiveCollageFrame editor = open(0, red);
        addText(editor, "Hello");
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        assertEquals(1, layer.getChildCount());
        assertEquals(1, editor.stickers.size());
        // A positive content width shows the typed text was drawn into the sticker at a real size.
        assertTrue(((StickerView) layer.getChildAt(0)).getContentRect().width() > 0);
    }

    @Test
    public void textScreenLeftWithoutTextAddsNoSticker() throws Exception {
        FiveCollageFrame editor = open(0, red);
        // Text made only of spaces counts as empty and must add neither a view nor a list entry.
        addText(editor, "  ");
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.StickerLayout)).getChildCount());
        assertEquals(0, editor.stickers.size());
    }

    /** Checks the one collage under PIPCollage (size, red first slot) and that ShareActivitySingle opened with it. */
    private void assertSavedAndShared(FiveCollageFrame editor) {
        // Exactly one file must be in PIPCollage, so each test that saves starts from an empty
        // folder.
        File[] saved = savedCollages();
        assertEquals(1, saved.length);
        // The name is a year-month-day_hour-minute-second stamp with a .jpeg ending.
        assertTrue(saved[0].getName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        View area = editor.findViewById(R.id.rlout_full_img), first = slot(editor, 0);
        // The JPEG has the collage area's pixel size, so it is a render of that view, not a scaled
        // copy.
        assertEquals(area.getWidth(), jpeg.getWidth());
        assertEquals(area.getHeight(), jpeg.getHeight());
        int[] at = new int[2], origin = new int[2];
        first.getLocationInWindow(at);
        area.getLocationInWindow(origin);
        // The slot centre is moved into image coordinates by subtracting the area's window
        // position. For example, a 200 by 100 slot at (40,120) inside an area at (0,100) gives
        // pixel (140,70).
        assertNear(Color.RED, jpeg.getPixel(at[0] - origin[0] + first.getWidth() / 2, at[1] - origin[1] + first.getHeight() / 2));
        assertEquals(saved[0].getPath(), nextStarted(ShareActivitySingle.class).getStringExtra("ImagePath"));
        // Once share has started, the editor finishes itself.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWritesTheCollageAndOpensShare() throws Exception {
        FiveCollageFrame editor = open(0, red);
        shadowOf(editor).clickMenuItem(R.id.save);
        // The toast ends with the saved path, and the first broadcast asks the media scanner to
        // index the file.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(savedCollages()[0].getPath()));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertSavedAndShared(editor);
    }

    /**
     * Clicks a button on the latest SweetAlert dialog and idles, so the next dialog or activity is
     * in place before the test goes on.
     */
    private static void sweetButton(int id) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void backAsksThenSavesAndSharesOrClosesOrExits() throws Exception {
        FiveCollageFrame editor = open(0, red);
        // The save folder is removed first, so saving from the back dialog must recreate it.
        removeSaveFolder();
        // First confirm saves one collage and keeps the editor open to ask about sharing. Second
        // confirm opens share and finishes the editor.
        editor.onBackPressed();
        sweetButton(CONFIRM);
        assertEquals(1, savedCollages().length);
        assertTrue(!editor.isFinishing());
        sweetButton(CONFIRM);
        assertSavedAndShared(editor);

        // Confirming the save and then cancelling the share finishes the editor without starting
        // the share screen.
        FiveCollageFrame notNow = open(0, red);
        notNow.onBackPressed();
        sweetButton(CONFIRM);
        sweetButton(CANCEL);
        assertTrue(notNow.isFinishing());
        assertNull(nextStarted(ShareActivitySingle.class));

        // Earlier collages are cleared so the last run can prove that cancelling writes nothing.
        for (File file : savedCollages()) {
            file.delete();
        }
        FiveCollageFrame exit = open(0, red);
        exit.onBackPressed();
        // Cancel at the first question exits without saving.
        sweetButton(CANCEL);
        assertTrue(exit.isFinishing());
        assertEquals(0, savedCollages().length);
    }
}
