/*
 * Drives the single-photo collage editor under Robolectric through a user's steps and checks what
 * the screen shows, mostly by sampling pixels. Every test first calls open, which starts the
 * editor on one red photo at a given frame position and waits for the slot to load, so the editor
 * and slot fields are valid only after that call. Screens the editor starts for a result, such as
 * the filter and text screens, are built by hand. Their results are then passed back through the
 * editor's shadow activity. Position 0 offers the blur option and the background tab, and position
 * 2 offers neither.
 */
package com.tordetix.camera.selfieeditor.collage;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OneCollageFrameTest {
    /**
     * Set by open and null until a test calls it.
     */
    private OneCollageFrame editor;
    /**
     * The editor's only photo slot, looked up after the activity has started.
     */
    private SubsamplingScaleImageView slot;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so the folders the editor reads and writes exist; each test writes
        // its own photos.
        makeAppFolders();
    }

    /**
     * Passes a single path string under "Path" and the frame position under "Position". The slot
     * is loaded and the looper drained before returning, so the pixel checks that follow see the
     * decoded photo.
     */
    private void open(int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneCollageFrame.class);
        intent.putExtra("Path", writePhoto("red.jpg", Color.RED));
        intent.putExtra("Position", position);
        editor = start(OneCollageFrame.class, intent);
        slot = (SubsamplingScaleImageView) editor.findViewById(R.id.img_main);
        loadSlot(slot);
        idle();
    }

    /**
     * JPEG encoding shifts the channels, so this accepts any strong red with little green and blue
     * rather than an exact colour.
     */
    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void opensWithThePhotoCopiedAndShown() throws Exception {
        open(0);
        // The editor copies the photo into the hidden temp folder as IMG1.jpeg.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG1.jpeg").exists());
        // Once the photo has loaded, both the progress layout and the empty-slot placeholder must
        // be hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.img_main_select).getVisibility());
        assertTrue(isRed(centrePixel(slot)));
    }

    @Test
    public void deletedSlotIsFilledFromThePicker() throws Exception {
        open(0);
        // The tests expect the picker to list photos in name order, so red.jpg is position 0 and
        // z-green.jpg is position 1.
        writePhoto("z-green.jpg", Color.GREEN);
        longPress(slot);
        // Delete hides the slot and shows the placeholder, and clicking the placeholder reopens
        // the picker.
        chooseOption("Delete");
        View placeholder = editor.findViewById(R.id.img_main_select);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        placeholder.performClick();
        pickPhoto(1);
        assertEquals(View.VISIBLE, slot.getVisibility());
        loadSlot(slot);
        int pixel = centrePixel(slot);
        // The hex string is the failure message, so a wrong colour reports its value.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void aPickThatCannotBeReadOrWrittenLeavesTheSlotAsItWas() throws Exception {
        open(0);
        // In name order, z-broken.jpg falls between red.jpg and z-green.jpg, which puts an
        // unreadable photo at picker position 1 and a readable one at position 2.
        writeDamagedPhoto("z-broken.jpg");
        writePhoto("z-green.jpg", Color.GREEN);
        changeToUnusablePhotos(slot, "IMG1.jpeg", 1, 2);
        // After the unusable picks, the slot must still show the original red copy.
        assertTrue(isRed(centrePixel(slot)));
    }

    @Test
    public void editReplacesTheSlotWithTheFilteredPhoto() throws Exception {
        open(0);
        longPress(slot);
        chooseOption("Edit");
        // Edit must start FilterActivity for a result, and that request intent is reused both to
        // build the screen and to route its result back.
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), edit.getComponent().getClassName());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, edit).setup().get();
        filter.findViewById(R.id.filterGray).performClick();
        filter.findViewById(R.id.filterDone).performClick();
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        loadSlot(slot);
        int pixel = centrePixel(slot);
        // The grey filter makes the channels nearly equal, so red within 20 of green shows the
        // filtered copy replaced the red photo, where the two channels would differ by about 255.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.green(pixel)) < 20);
    }

    @Test
    public void blurBackgroundAndRotateFromTheSlotMenu() throws Exception {
        open(0);
        ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        // Opening the background tab, choosing colour category 1 and confirming with OK sets only
        // a background colour, so the blur view still has no drawable afterwards.
        editor.findViewById(R.id.card_view_unselect1).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 1);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertNull(blur.getDrawable());
        longPress(slot);
        chooseOption("Set as blur background");
        // The blur drawable appears asynchronously, so the test waits for it before sampling.
        waitForDrawable(blur);
        assertTrue(isRed(centrePixel(blur)));
        longPress(slot);
        chooseOption("Rotate");
        // One Rotate turns the slot by 90 degrees.
        assertEquals(90, slot.getOrientation());
    }

    @Test
    public void backgroundTabSetsAColourAndAPicture() throws Exception {
        open(0);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        // The background tab has four categories: index 1 opens a colour dialog and index 2 shows
        // a grid of pictures.
        assertEquals(4, gridItemCount(editor, R.id.gridviewForBOSTCatagory));
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 1);
        // Swatches in the colour dialog are tagged with their colour int, so Color.BLUE finds the
        // blue one.
        View swatch = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Color.BLUE);
        swatch.performClick();
        clickText(swatch.getRootView(), "OK");
        ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        // A chosen colour goes to the blur view's background, not to its drawable.
        assertEquals(Color.BLUE, ((ColorDrawable) blur.getBackground()).getColor());

        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 2);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTItem).getVisibility());
        tapGridItem(editor, R.id.gridviewForBOSTItem, 0);
        assertNotNull(blur.getDrawable());
        // Back leaves the item grid and shows the categories again, and clicking the selected card
        // then closes the tab.
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
        editor.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
    }

    @Test
    public void overlayTabPutsAnOverlayAndRemovesIt() throws Exception {
        open(0);
        View collage = editor.findViewById(R.id.rlout_full_img);
        // Samples a pixel two in from the left edge at mid height and keeps this value from before
        // any overlay for later comparison.
        int edge = draw(collage).getPixel(2, collage.getHeight() / 2);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 1);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 0);
        assertTrue(edge != draw(collage).getPixel(2, collage.getHeight() / 2));
        editor.findViewById(R.id.back).performClick();
        // Category 0 of the overlay tab removes the overlay, so the edge pixel must return to its
        // first value.
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 0);
        assertEquals(edge, draw(collage).getPixel(2, collage.getHeight() / 2));
    }

    @Test
    public void stickersAreAddedFocusedMovedAndDeleted() throws Exception {
        open(0);
        ViewGroup stickerLayout = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 0);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 0);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 1);
        assertEquals(2, editor.stickers.size());
        StickerView first = editor.stickers.get(0), second = editor.stickers.get(1);
        // Drawing the layer first makes sure the sticker content rectangles have been laid out
        // before they are read.
        draw(stickerLayout);
        RectF rect = second.getContentRect();
        // Touching the second sticker's centre focuses it, and moving 120 px right before lifting
        // drags it, so its left edge must shift by 120 within 1 px.
        touch(editor, stickerLayout, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        assertTrue(second.isFocusable());
        touch(editor, stickerLayout, MotionEvent.ACTION_MOVE, rect.centerX() + 120, rect.centerY());
        touch(editor, stickerLayout, MotionEvent.ACTION_UP, rect.centerX() + 120, rect.centerY());
        assertEquals(rect.left + 120, second.getContentRect().left, 1);
        // With the second sticker dragged away, the old centre now hits only the first sticker,
        // which takes focus and is raised to the last child of the layer.
        touch(editor, stickerLayout, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(editor, stickerLayout, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertTrue(first.isFocusable());
        assertTrue(!second.isFocusable());
        assertEquals(first, stickerLayout.getChildAt(stickerLayout.getChildCount() - 1));
        // A tap at the top-right corner of the original rectangle, now the focused first
        // sticker's, removes one sticker from both the list and the layer.
        touch(editor, stickerLayout, MotionEvent.ACTION_DOWN, rect.right, rect.top);
        touch(editor, stickerLayout, MotionEvent.ACTION_UP, rect.right, rect.top);
        assertEquals(1, editor.stickers.size());
        assertEquals(1, stickerLayout.getChildCount());
        // After the sticker work, a touch on the photo slot must still open the slot menu, which
        // has five options at position 0.
        touch(editor, slot, MotionEvent.ACTION_DOWN, 10, 10);
        idle();
        assertEquals(5, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
    }

    @Test
    public void textTabAddsTheTypedTextAsASticker() throws Exception {
        open(0);
        editor.findViewById(R.id.card_view_unselect4).performClick();
        idle();
        // The text tab starts TextFormatActivity for a result, and the typed text, returned with
        // the screen's own result code, becomes one sticker.
        Intent text = shadowOf(editor).getNextStartedActivityForResult().intent;
        TextFormatActivity screen = Robolectric.buildActivity(TextFormatActivity.class, text).setup().get();
        ((EditText) screen.findViewById(R.id.textInput)).setText("Hello");
        screen.findViewById(R.id.textDone).performClick();
        shadowOf(editor).receiveResult(text, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, editor.stickers.size());
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        open(0);
        // Calls the handler directly with a fake menu item instead of opening a menu.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        File[] saved = savedCollages();
        // Exactly one file means the save wrote a single collage, and its pixel size must match
        // the collage view.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View collage = editor.findViewById(R.id.rlout_full_img);
        assertEquals(collage.getWidth(), picture.getWidth());
        assertEquals(collage.getHeight(), picture.getHeight());
        // The toast names the saved path, the share screen receives the same path as "ImagePath",
        // and the editor finishes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getAbsolutePath()));
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backSavesThenSharesFromTheDialog() throws Exception {
        open(0);
        // The save folder is removed first, so the one file found afterwards shows that the
        // back-press save recreates it.
        removeSaveFolder();
        editor.onBackPressed();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The same confirm button is pressed twice: the first press saves, and the second, once
        // the dialog has moved on, opens the share screen.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        assertEquals(1, savedCollages().length);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(savedCollages()[0].getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void framesWithoutTheFlagHideTheBackgroundAndTheBlurOption() throws Exception {
        // Frame position 2 hides the background tab and shows four slot options with Delete third,
        // against five options at position 0.
        open(2);
        assertEquals(View.GONE, editor.findViewById(R.id.rlout_background).getVisibility());
        longPress(slot);
        android.widget.ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, options.getCount());
        assertEquals("Delete", options.getItemAtPosition(2));
    }
}
