/*
 * Covers the four-slot editor with the same scope, adding checks on temp copies and on pixel
 * positions. open() waits only for the last given slot, so tests that read earlier slots call
 * loadSlot themselves. temp(n) names the editor's copy of slot n, counted from 1. halves() builds
 * a half-red, half-blue photo so that rotation shows in pixel positions. back() and text() read
 * the SweetAlert dialog, and assertSaved with assertShareOpened checks the saved collage and the
 * share launch. makeFolders runs before every test so the app's folders exist.
 */
package com.tordetix.camera.selfieeditor.collage;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import cn.pedant.SweetAlert.R.id;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.EditorTestSupport.Condition;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FourCollageFrameTest {
    /**
     * ICONS runs parallel to SLOTS: ICONS[i] is the placeholder shown while SLOTS[i] has no photo.
     */
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] ICONS = {R.id.img_main_select1, R.id.img_main_select2,
            R.id.img_main_select3, R.id.img_main_select4};

    @Before
    public void makeFolders() {
        makeAppFolders();
    }

    @Test
    public void opensWithEachPhotoInItsSlotAndPlaceholdersAfter() throws Exception {
        // Two photos at Position 4. open() loaded only slot index 1, so slot 0 is loaded here
        // before its pixel is read.
        FourCollageFrame editor = open(4, writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.GREEN));
        loadSlot(slot(editor, 0));
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertNear(Color.RED, centrePixel(slot(editor, 0)));
        assertNear(Color.GREEN, centrePixel(slot(editor, 1)));
        // temp(2) is the copy of slot index 1, decoded straight from disk to show that the copy
        // holds the green photo.
        assertNear(Color.GREEN, centre(BitmapFactory.decodeFile(temp(2).getPath())));
        // Slots 2 and 3 got no photo: their placeholders show and no IMG3 or IMG4 copy exists.
        for (int i = 2; i < 4; i++) {
            assertEquals(View.VISIBLE, editor.findViewById(ICONS[i]).getVisibility());
            assertFalse(temp(i + 1).exists());
        }
    }

    @Test
    public void placeholderAndChangeFillTheirOwnSlotsFromThePicker() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("b.jpg", Color.RED));
        // The blue a.jpg is written after opening, and both picks below take it at index 0.
        writePhoto("a.jpg", Color.BLUE);
        // The third placeholder fills slot index 2, which is copied as IMG3.jpeg.
        editor.findViewById(ICONS[2]).performClick();
        pickPhoto(0);
        loadSlot(slot(editor, 2));
        assertEquals(View.GONE, editor.findViewById(ICONS[2]).getVisibility());
        assertNear(Color.BLUE, centrePixel(slot(editor, 2)));
        assertNear(Color.BLUE, centre(BitmapFactory.decodeFile(temp(3).getPath())));

        longPress(slot(editor, 0));
        chooseOption("Change");
        pickPhoto(0);
        loadSlot(slot(editor, 0));
        assertNear(Color.BLUE, centrePixel(slot(editor, 0)));
    }

    @Test
    public void pickerWithNoPhotosEndsInTheFailureToast() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        // Deleting the only picture leaves the picker empty. The delete returning true also shows
        // that writePhoto stores photos in the public Pictures folder.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg").delete());
        editor.findViewById(ICONS[1]).performClick();
        // The picker is built from the intent the placeholder started. With no photos it shows the
        // failure toast, and the second slot keeps its placeholder.
        Robolectric.buildActivity(PhotoSelectActivity.class, nextStarted(PhotoSelectActivity.class)).setup();
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(ICONS[1]).getVisibility());
    }

    @Test
    public void aPickThatCannotBeReadOrWrittenLeavesTheSlotAsItWas() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        writeDamagedPhoto("b-broken.jpg");
        writePhoto("c.jpg", Color.GREEN);
        // After the attempted change, slot 0 must still show its red photo.
        changeToUnusablePhotos(slot(editor, 0), "IMG1.jpeg", 1, 2);
        assertNear(Color.RED, centrePixel(slot(editor, 0)));
    }

    @Test
    public void slotMenuEditsBlursDeletesAndRotates() throws Exception {
        String photo = writePhoto("a.jpg", Color.RED);
        // Three red slots plus the half-red, half-blue photo in slot 4. The loop loads slots 0 to
        // 2, because open() waited only for the last one.
        FourCollageFrame editor = open(0, photo, photo, photo, halves());
        for (int i = 0; i < 3; i++) {
            loadSlot(slot(editor, i));
        }
        longPress(slot(editor, 1));
        chooseOption("Edit");
        // Edit starts the filter for a result and hands it temp(2), the copy of slot index 1.
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(temp(2).getPath(), edit.intent.getStringExtra("image"));
        Activity filter = Robolectric.buildActivity(FilterActivity.class, edit.intent).setup().get();
        filter.findViewById(R.id.filterGray).performClick();
        filter.findViewById(R.id.filterDone).performClick();
        shadowOf(editor).receiveResult(edit.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        loadSlot(slot(editor, 1));
        int grey = centrePixel(slot(editor, 1));
        assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.green(grey)) < 20);
        // Slot 0 is still red, so the filter result changed only the slot that was edited.
        assertNear(Color.RED, centrePixel(slot(editor, 0)));

        final ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        longPress(slot(editor, 0));
        chooseOption("Set as blur background");
        waitForDrawable(blur);
        assertNear(Color.RED, centrePixel(blur));

        longPress(slot(editor, 2));
        chooseOption("Delete");
        assertEquals(View.GONE, slot(editor, 2).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(ICONS[2]).getVisibility());

        SubsamplingScaleImageView four = slot(editor, 3);
        // Before rotation, 20 px left of the centre of slot 4 is in the red half.
        int x = four.getWidth() / 2, y = four.getHeight() / 2;
        assertNear(Color.RED, draw(four).getPixel(x - 20, y));
        longPress(four);
        chooseOption("Rotate");
        Bitmap turned = draw(four);
        // After Rotate, the left half has moved to the top: red 20 px above the centre and blue 20
        // px below, a clockwise quarter turn.
        assertNear(Color.RED, turned.getPixel(x, y - 20));
        assertNear(Color.BLUE, turned.getPixel(x, y + 20));
    }

    @Test
    public void backgroundTabSetsColourBuiltInAndGalleryBackgrounds() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        final ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        editor.findViewById(R.id.card_view_unselect1).performClick();

        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 1);
        // Category 1 opens the colour dialog. Choosing blue and OK paints the collage area,
        // sampled at its corner pixel (1,1).
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        picker.findViewWithTag(Color.BLUE).performClick();
        clickText(picker, "OK");
        assertNear(Color.BLUE, draw(editor.findViewById(R.id.rlout_full_img)).getPixel(1, 1));

        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 3);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 1);
        // Item 1 of category 3 must show the centre colour of drawable background2_2 on the blur
        // image.
        assertNear(centre(BitmapFactory.decodeResource(editor.getResources(), R.drawable.background2_2)),
                centrePixel(blur));
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.gridviewForBOSTItem).getVisibility());

        // The green b.jpg is written just before the gallery pick, which takes index 1.
        writePhoto("b.jpg", Color.GREEN);
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 0);
        pickPhoto(1);
        // The gallery background is applied after the click returns, so the test idles until the
        // blur centre turns green before the closer check.
        idleUntil(new Condition() {
            @Override
            public boolean met() {
                return Color.green(centrePixel(blur)) > 200;
            }
        });
        assertNear(Color.GREEN, centrePixel(blur));

        // Opening the tab and then tapping its selected card closes it and hides the category
        // grid.
        editor.findViewById(R.id.card_view_unselect1).performClick();
        editor.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
    }

    @Test
    public void overlayTabPutsAnOverlayOverThePhotosAndRemovesIt() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ImageView overlay = (ImageView) editor.findViewById(R.id.Overlay);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 2);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 0);
        // Item 0 of overlay category 2 is drawable overlay2_1. The overlay view's top border at
        // mid-width must be opaque and close to the drawable's top-border colour.
        Bitmap set = BitmapFactory.decodeResource(editor.getResources(), R.drawable.overlay2_1);
        int border = draw(overlay).getPixel(overlay.getWidth() / 2, 3);
        assertEquals(255, Color.alpha(border));
        assertNear(set.getPixel(set.getWidth() / 2, 1), border);

        editor.findViewById(R.id.back).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 0);
        // Category 0 removes the overlay, leaving that same pixel fully transparent.
        assertEquals(0, Color.alpha(draw(overlay).getPixel(overlay.getWidth() / 2, 3)));
    }

    @Test
    public void stickerTabAddsStickersThatFocusMoveAndDelete() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ViewGroup layout = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        tapGridItem(editor, R.id.gridviewForBOSTCatagory, 1);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 0);
        tapGridItem(editor, R.id.gridviewForBOSTItem, 1);
        assertEquals(2, layout.getChildCount());
        StickerView first = (StickerView) layout.getChildAt(0), second = (StickerView) layout.getChildAt(1);

        float x = first.getContentRect().centerX(), y = first.getContentRect().centerY();
        // These touches go to the layout, not to a sticker. At the shared centre the top sticker,
        // second, is dragged 110 px right and gains focus.
        touch(editor, layout, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, layout, MotionEvent.ACTION_MOVE, x + 110, y);
        touch(editor, layout, MotionEvent.ACTION_UP, x + 110, y);
        assertTrue(second.isFocusable());
        assertEquals(x + 110, second.getContentRect().centerX(), 1);

        touch(editor, layout, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, layout, MotionEvent.ACTION_UP, x, y);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        // Tapping first gives it focus and brings it to the top, child index 1.
        assertSame(first, layout.getChildAt(1));

        // The top-right corner of first's content box is where a tap deletes it. That leaves
        // second at index 0 and one entry in stickers.
        float dx = first.getContentRect().right, dy = first.getContentRect().top;
        touch(editor, layout, MotionEvent.ACTION_DOWN, dx, dy);
        touch(editor, layout, MotionEvent.ACTION_UP, dx, dy);
        assertEquals(1, layout.getChildCount());
        assertSame(second, layout.getChildAt(0));
        assertEquals(1, editor.stickers.size());
    }

    @Test
    public void textTabAddsTypedTextAsAStickerAndBlankAddsNothing() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ViewGroup layout = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        // Two rounds on one editor. Hello adds a sticker; a single space adds nothing, so the
        // counts stay at 1 after both.
        for (String text : new String[]{"Hello", " "}) {
            View card = editor.findViewById(R.id.card_view_unselect4);
            card.performClick();
            // The click starts the card's animation and the text screen is looked for only after
            // it ends. Robolectric does not run frames, so endAnimation finishes it.
            endAnimation(card);
            IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(TextFormatActivity.class.getName(), started.intent.getComponent().getClassName());
            Activity form = Robolectric.buildActivity(TextFormatActivity.class, started.intent).setup().get();
            ((EditText) form.findViewById(R.id.textInput)).setText(text);
            form.findViewById(R.id.textDone).performClick();
            shadowOf(editor).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            assertEquals(1, layout.getChildCount());
            assertEquals(1, editor.stickers.size());
        }
    }

    @Test
    public void saveWritesTheCollageAndOpensShare() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        shadowOf(editor).clickMenuItem(R.id.save);
        File saved = assertSaved(editor);
        // The toast text is exact: the fixed prefix and the absolute saved path.
        assertEquals("Image Saved in " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan broadcast carries the saved file as its data path.
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
        assertShareOpened(editor, saved);
    }

    @Test
    public void backAsksThenSavesAndSharesOrClosesOrExits() throws Exception {
        String photo = writePhoto("a.jpg", Color.RED);
        FourCollageFrame editor = open(0, photo);
        removeSaveFolder();
        // Back opens the confirmation dialog. Confirm saves, and the same dialog then changes its
        // content to the share question instead of a new dialog opening.
        Dialog dialog = back(editor);
        assertEquals("Are you sure?", text(dialog, id.title_text));
        dialog.findViewById(id.confirm_button).performClick();
        File saved = assertSaved(editor);
        assertEquals("Share Image?", text(dialog, id.content_text));
        assertFalse(editor.isFinishing());
        dialog.findViewById(id.confirm_button).performClick();
        assertShareOpened(editor, saved);

        editor = open(0, photo);
        dialog = back(editor);
        dialog.findViewById(id.confirm_button).performClick();
        // Cancelling the share question finishes the editor without starting anything.
        dialog.findViewById(id.cancel_button).performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor = open(0, photo);
        // The file count is taken first, so cancelling at the first question must leave it
        // unchanged.
        int files = savedCollages().length;
        back(editor).findViewById(id.cancel_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(files, savedCollages().length);
    }

    /**
     * Only slot paths.length - 1 is waited on, so paths must not be empty or SLOTS is read at
     * index -1.
     */
    private FourCollageFrame open(int position, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FourCollageFrame.class);
        intent.putExtra("Path", paths);
        intent.putExtra("Position", position);
        FourCollageFrame editor = start(FourCollageFrame.class, intent);
        loadSlot(slot(editor, paths.length - 1));
        idle();
        return editor;
    }

    private static SubsamplingScaleImageView slot(Activity editor, int index) {
        return (SubsamplingScaleImageView) editor.findViewById(SLOTS[index]);
    }

    private static File temp(int number) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + number + ".jpeg");
    }

    /**
     * Presses back, idles so the dialog is shown, and returns the latest dialog.
     */
    private static Dialog back(Activity editor) throws Exception {
        editor.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    private static File assertSaved(Activity editor) {
        File[] files = savedCollages();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        View area = editor.findViewById(R.id.rlout_full_img);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(area.getWidth(), saved.getWidth());
        assertEquals(area.getHeight(), saved.getHeight());
        View first = slot(editor, 0);
        int[] a = new int[2], s = new int[2];
        area.getLocationInWindow(a);
        first.getLocationInWindow(s);
        // The slot centre is moved into image coordinates by subtracting the area's window
        // position from the slot's.
        assertNear(Color.RED, saved.getPixel(s[0] - a[0] + first.getWidth() / 2, s[1] - a[1] + first.getHeight() / 2));
        return files[0];
    }

    private static void assertShareOpened(Activity editor, File saved) {
        assertEquals(saved.getAbsolutePath(), nextStarted(ShareActivitySingle.class).getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    /** A photo whose left half is red and right half blue. */
    private static String halves() throws Exception {
        String path = writePhoto("halves.jpg", Color.RED);
        // The decoded bitmap is copied as mutable ARGB_8888, because a Canvas needs a mutable
        // bitmap to draw on.
        Bitmap bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Paints blue from half the width to the right edge; a 100 px wide photo turns blue from x
        // 50 onward.
        new Canvas(bitmap).drawRect(bitmap.getWidth() / 2f, 0, bitmap.getWidth(), bitmap.getHeight(), blue);
        FileOutputStream out = new FileOutputStream(path);
        // The photo is re-encoded over the same file at quality 95, which blurs the seam, so tests
        // sample 20 px away from it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return path;
    }

    /** Runs a view's animation to its end, as the screen's frames would (Robolectric draws none). */
    private static void endAnimation(View view) throws Exception {
        // getAnimation returns null when no animation is set, so this throws if the view was not
        // animating.
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call sets the start time. The second lands 1 ms past the duration, which ends
        // the animation and runs its end handling before idle.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
        idle();
    }

    /**
     * Integer division picks the middle pixel. For an even size it takes the later of the two
     * middle pixels, for example 50 of 100.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
