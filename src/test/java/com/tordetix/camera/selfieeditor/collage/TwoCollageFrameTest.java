/*
 * Robolectric tests that drive the two-photo collage editor end to end through its real screens:
 * it is opened with photo paths and a Position extra, and each slot is loaded before any check.
 * Each test then works one control (slot long-press menu, the background, overlay, sticker and
 * text tabs, save and back) and checks the visible result by sampling pixels, view visibility or
 * the files on disk. Actions that hand off to another activity are finished by building that
 * activity from the captured intent and feeding its result back with receiveResult. Colours are
 * compared with assertNear rather than exactly, since photos pass through JPEG files.
 */
package com.tordetix.camera.selfieeditor.collage;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoCollageFrameTest {
    /**
     * Ids of the bottom panel's two grids: the category grid is shown first, and choosing a
     * category can swap it for the item grid.
     */
    private static final int CATEGORY = R.id.gridviewForBOSTCatagory;
    private static final int ITEM = R.id.gridviewForBOSTItem;
    /**
     * Button ids inside the SweetAlert dialogs that onBackPressed shows.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;
    private static final int CANCEL = cn.pedant.SweetAlert.R.id.cancel_button;
    /**
     * Paths of the solid red and blue photos, written again before every test.
     */
    private String red;
    private String blue;

    @Before
    public void setUp() throws Exception {
        makeAppFolders();
        red = writePhoto("red.jpg", Color.RED);
        blue = writePhoto("blue.jpg", Color.BLUE);
    }

    @Test
    public void opensWithEachPhotoCopiedAndShownInItsSlot() throws Exception {
        // Position 3 is the layout that has the background row; the copies in the temp folder, not
        // the originals, are what the slots show.
        TwoCollageFrame editor = open(3, red, blue);
        assertNear(Color.RED, centre(temp(1)));
        assertNear(Color.BLUE, centre(temp(2)));
        assertNear(Color.RED, centrePixel(slot(editor, 1)));
        assertNear(Color.BLUE, centrePixel(slot(editor, 2)));
        // The progress overlay must be hidden and the gear animation cleared once both slots have
        // loaded.
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(null, editor.findViewById(R.id.bigGear).getAnimation());
    }

    @Test
    public void emptySlotAndChangeFillFromThePicker() throws Exception {
        // With only one path, slot 2 starts empty and shows its placeholder.
        TwoCollageFrame editor = open(0, red);
        View placeholder = editor.findViewById(R.id.img_main_select2);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // The editor already holds its own copy of red, so deleting the originals leaves the
        // picker with no photos at all.
        new File(red).delete();
        new File(blue).delete();
        placeholder.performClick();
        Intent picker = nextStarted(cn.finalteam.galleryfinal.PhotoSelectActivity.class);
        assertNotNull(picker);
        Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoSelectActivity.class, picker).setup();
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());

        writePhoto("green.jpg", Color.GREEN);
        placeholder.performClick();
        pickPhoto(0);
        // With every other photo deleted, green is the only one on disk, so index 0 picks it.
        loadSlot(slot(editor, 2));
        assertEquals(View.GONE, placeholder.getVisibility());
        assertNear(Color.GREEN, centre(temp(2)));
        assertNear(Color.GREEN, centrePixel(slot(editor, 2)));

        writePhoto("yellow.jpg", Color.YELLOW);
        longPress(slot(editor, 1));
        chooseOption("Change");
        // The assertions below expect index 1 to be the new yellow photo.
        pickPhoto(1);
        loadSlot(slot(editor, 1));
        assertNear(Color.YELLOW, centrePixel(slot(editor, 1)));
        assertNear(Color.GREEN, centrePixel(slot(editor, 2)));
    }

    @Test
    public void aPickThatCannotBeReadOrWrittenLeavesTheSlotAsItWas() throws Exception {
        TwoCollageFrame editor = open(0, red, blue);
        writeDamagedPhoto("z-broken.jpg");
        writePhoto("z-green.jpg", Color.GREEN);
        // A damaged file and a valid green one are added first; the assertion then requires slot 1
        // to keep showing red whatever those picks did.
        changeToUnusablePhotos(slot(editor, 1), "IMG1.jpeg", 2, 3);
        assertNear(Color.RED, centrePixel(slot(editor, 1)));
    }

    @Test
    public void closedEditorIsReleased() throws Exception {
        // No Position extra here, so the editor must also open with Path alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoCollageFrame.class);
        intent.putExtra("Path", new String[]{red, blue});
        assertReleasedWhenClosed(Robolectric.buildActivity(TwoCollageFrame.class, intent));
    }

    @Test
    public void slotMenuBlursEditsRotatesAndDeletes() throws Exception {
        TwoCollageFrame editor = open(3, red, blue);
        SubsamplingScaleImageView second = slot(editor, 2);
        ImageView background = (ImageView) editor.findViewById(R.id.img_blur);
        longPress(second);
        chooseOption("Set as blur background");
        waitForDrawable(background);
        assertNear(Color.BLUE, centrePixel(background));

        longPress(second);
        chooseOption("Edit");
        Intent filter = nextStarted(FilterActivity.class);
        // Edit hands FilterActivity the slot's temp copy, not the original photo.
        assertEquals(temp(2), filter.getStringExtra("image"));
        Activity screen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        screen.findViewById(R.id.filterGray).performClick();
        screen.findViewById(R.id.filterDone).performClick();
        // Robolectric does not return activity results on its own, so the filter's result is
        // delivered by hand.
        shadowOf(editor).receiveResult(filter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        loadSlot(second);
        int grey = centrePixel(second);
        // Grey means the red and blue channels lie within 20 of each other; a pure blue pixel
        // fails this by 255.
        assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.blue(grey)) < 20);
        // The edit must reach both the slot's view and its temp file; slot 1 must stay red.
        assertNear(grey, centre(temp(2)));
        assertNear(Color.RED, centrePixel(slot(editor, 1)));

        longPress(second);
        chooseOption("Rotate");
        // One Rotate turns the slot by 90 degrees.
        assertEquals(90, second.getOrientation());
        longPress(second);
        chooseOption("Delete");
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void backgroundTabSetsPhotoColourAndBuiltInBackground() throws Exception {
        TwoCollageFrame editor = open(3, red, blue);
        ImageView background = (ImageView) editor.findViewById(R.id.img_blur);
        // The first unselected card is the background tab; category 1 opens the colour picker
        // dialog.
        editor.findViewById(R.id.card_view_unselect1).performClick();
        tapGridItem(editor, CATEGORY, 1);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The picker tags each swatch with its colour as an Integer, and the boxed Color.GREEN
        // matches that tag.
        picker.findViewWithTag(Color.GREEN).performClick();
        clickText(picker, "OK");
        assertNear(Color.GREEN, centrePixel(background));

        tapGridItem(editor, CATEGORY, 3);
        tapGridItem(editor, ITEM, 1);
        // Category 3, item 1 must paint background2_2; the pixel at (48, 48) of the resource is
        // compared exactly because nothing is re-encoded.
        assertEquals(resourcePixel(R.drawable.background2_2, 48), centrePixel(background));
        // Back must return from the item grid to the category grid.
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, editor.findViewById(ITEM).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(CATEGORY).getVisibility());

        tapGridItem(editor, CATEGORY, 0);
        // Category 0 asks for a photo instead; the assertion expects picker index 1 to be red.
        pickPhoto(1);
        waitForDrawable(background);
        assertNear(Color.RED, centrePixel(background));
        // Tapping the tab's selected card collapses the panel.
        editor.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, editor.findViewById(CATEGORY).getVisibility());
    }

    @Test
    public void overlayTabPutsAndRemovesOverlay() throws Exception {
        TwoCollageFrame editor = open(0, red, blue);
        ImageView overlay = (ImageView) editor.findViewById(R.id.Overlay);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        // On the overlay tab, category 2 lists overlays and category 0 clears the current one,
        // leaving a transparent pixel.
        tapGridItem(editor, CATEGORY, 2);
        tapGridItem(editor, ITEM, 1);
        assertNear(resourcePixel(R.drawable.overlay2_2, 1), draw(overlay).getPixel(1, 1));
        editor.findViewById(R.id.back).performClick();
        tapGridItem(editor, CATEGORY, 0);
        assertEquals(0, Color.alpha(draw(overlay).getPixel(1, 1)));
    }

    @Test
    public void stickersAreAddedFocusedMovedAndDeleted() throws Exception {
        TwoCollageFrame editor = open(0, red, blue);
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        // Sticker category 0, items 0 and 1, adds two stickers in that order.
        tapGridItem(editor, CATEGORY, 0);
        tapGridItem(editor, ITEM, 0);
        tapGridItem(editor, ITEM, 1);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);
        RectF start = second.getContentRect();

        // Dragging from the centre of the top sticker must move it by the same 120 px, within 1
        // px.
        touch(editor, layer, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(editor, layer, MotionEvent.ACTION_MOVE, start.centerX() + 120, start.centerY());
        touch(editor, layer, MotionEvent.ACTION_UP, start.centerX() + 120, start.centerY());
        assertEquals(start.left + 120, second.getContentRect().left, 1);

        RectF rect = first.getContentRect();
        // A tap on the lower sticker must give it focus, take focus from the other and raise it to
        // the top child.
        touch(editor, layer, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(editor, layer, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        assertEquals(first, layer.getChildAt(1));
        // A tap on the top-right corner of the focused sticker deletes it from both the layer and
        // the editor's stickerViews list.
        touch(editor, layer, MotionEvent.ACTION_DOWN, rect.right, rect.top);
        touch(editor, layer, MotionEvent.ACTION_UP, rect.right, rect.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(1, editor.stickerViews.size());
        assertEquals(second, editor.stickerViews.get(0));
    }

    @Test
    public void textTabAddsTypedTextAsStickerAndNothingWhenBlank() throws Exception {
        TwoCollageFrame editor = open(0, red, blue);
        ViewGroup layer = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        // Blank text comes first: two spaces trim to empty and must add nothing, then "Hello" must
        // add one text sticker.
        for (String text : new String[]{"  ", "Hello"}) {
            editor.findViewById(R.id.card_view_unselect4).performClick();
            idle();
            Intent request = nextStarted(TextFormatActivity.class);
            Activity screen = Robolectric.buildActivity(TextFormatActivity.class, request).setup().get();
            ((EditText) screen.findViewById(R.id.textInput)).setText(text);
            screen.findViewById(R.id.textDone).performClick();
            shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            idle();
            assertEquals(text.trim().isEmpty() ? 0 : 1, layer.getChildCount());
        }
        assertEquals(1, editor.stickerViews.size());
    }

    @Test
    public void saveWritesCollageAndOpensShare() throws Exception {
        TwoCollageFrame editor = open(0, red, blue);
        // The save menu item saves, opens the share screen and closes the editor in one step.
        shadowOf(editor).clickMenuItem(R.id.save);
        assertSavedAndShared(editor, nextStarted(ShareActivitySingle.class));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSaveThenShareOrNotNowAndExit() throws Exception {
        // Choice 0 saves then shares, choice 1 saves then answers "not now", choice 2 refuses to
        // save; every path must finish the editor.
        for (int choice = 0; choice < 3; choice++) {
            // Earlier runs leave collages behind, so the folder is emptied and removed before each
            // one, which also makes the editor create it again.
            for (File old : savedCollages()) {
                old.delete();
            }
            removeSaveFolder();
            TwoCollageFrame editor = open(0, red, blue);
            editor.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (choice == 2) {
                dialog.findViewById(CANCEL).performClick();
                assertEquals(0, savedCollages().length);
            } else {
                dialog.findViewById(CONFIRM).performClick();
                // The same dialog object is clicked again, so the test relies on the save dialog
                // being reused to ask the share question.
                dialog.findViewById(choice == 0 ? CONFIRM : CANCEL).performClick();
                Intent share = shadowOf(editor).getNextStartedActivity();
                if (choice == 0) {
                    assertSavedAndShared(editor, share);
                } else {
                    assertEquals(null, share);
                    assertEquals(1, savedCollages().length);
                }
            }
            assertTrue(editor.isFinishing());
        }
    }

    @Test
    public void flagFalseFrameHidesBackgroundAndBlurRow() throws Exception {
        TwoCollageFrame plain = open(0, red, blue);
        assertEquals(View.GONE, plain.findViewById(R.id.rlout_background).getVisibility());
        longPress(slot(plain, 1));
        assertFalse(options().contains("Set as blur background"));
        chooseOption("Delete");
        assertEquals(View.GONE, slot(plain, 1).getVisibility());

        TwoCollageFrame blur = open(3, red, blue);
        assertEquals(View.VISIBLE, blur.findViewById(R.id.rlout_background).getVisibility());
        longPress(slot(blur, 1));
        assertTrue(options().contains("Set as blur background"));
    }

    /**
     * Loads every slot that received a path and then idles the main looper, so tests start with
     * images shown and pending posts run.
     */
    private TwoCollageFrame open(int position, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoCollageFrame.class);
        intent.putExtra("Path", paths);
        intent.putExtra("Position", position);
        TwoCollageFrame editor = start(TwoCollageFrame.class, intent);
        for (int i = 1; i <= paths.length; i++) {
            loadSlot(slot(editor, i));
        }
        idle();
        return editor;
    }

    private void assertSavedAndShared(TwoCollageFrame editor, Intent share) {
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("ImagePath");
        // The shared path must be the only collage on disk, which is why callers clear the folder
        // first.
        assertArrayEquals(new File[]{new File(path)}, savedCollages());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(path));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked; it must be a media scan of the saved file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());
        View area = editor.findViewById(R.id.rlout_full_img);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image keeps the full size of the collage area, with slot 1 on the left and
        // slot 2 on the right; for a width of 400 the samples fall at x = 100 and x = 300.
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(area.getHeight(), saved.getHeight());
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertNear(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    private static SubsamplingScaleImageView slot(Activity editor, int number) {
        // Any number other than 1 gives slot 2.
        return (SubsamplingScaleImageView) editor.findViewById(number == 1 ? R.id.img_main1 : R.id.img_main2);
    }

    private String temp(int number) {
        // For example temp(2) is .pipcollagetemp/IMG2.jpeg under external storage, where the
        // editor keeps its copy of the second photo.
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + number + ".jpeg").getPath();
    }

    private static int centre(String file) {
        // A file that cannot be decoded gives a null bitmap, so the test fails at getPixel.
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The rows of the list dialog shown last. */
    private static List<Object> options() {
        // Fails with a ClassCastException if the latest dialog is not a support AlertDialog, such
        // as a SweetAlert one.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    private static int resourcePixel(int drawable, int at) {
        // Reads the pixel at (at, at), so at must lie inside the decoded bitmap.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(at, at);
    }
}
