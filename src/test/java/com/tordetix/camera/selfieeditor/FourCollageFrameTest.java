package com.tordetix.camera.selfieeditor;

import static com.tordetix.camera.selfieeditor.EditorTestSupport.centrePixel;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.draw;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.idle;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.idleUntil;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.loadSlot;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.pickPhoto;
import static com.tordetix.camera.selfieeditor.EditorTestSupport.writePhoto;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoSelectActivity;
import cn.pedant.SweetAlert.R.id;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tordetix.camera.selfieeditor.collage.FourCollageFrame;
import com.tordetix.camera.selfieeditor.edit.FilterActivity;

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
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FourCollageFrameTest {
    private static final int[] SLOTS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] ICONS = {R.id.img_main_select1, R.id.img_main_select2,
            R.id.img_main_select3, R.id.img_main_select4};
    private File storage;

    @Before
    public void makeFolders() {
        storage = Environment.getExternalStorageDirectory();
        new File(storage, ".pipcollagetemp").mkdirs();
        new File(storage, "PIPCollage").mkdirs();
    }

    @Test
    public void opensWithEachPhotoInItsSlotAndPlaceholdersAfter() throws Exception {
        FourCollageFrame editor = open(4, writePhoto("a.jpg", Color.RED), writePhoto("b.jpg", Color.GREEN));
        loadSlot(slot(editor, 0));
        assertEquals(View.GONE, editor.findViewById(R.id.processLout).getVisibility());
        assertColour(Color.RED, centrePixel(slot(editor, 0)));
        assertColour(Color.GREEN, centrePixel(slot(editor, 1)));
        assertColour(Color.GREEN, centre(BitmapFactory.decodeFile(temp(2).getPath())));
        for (int i = 2; i < 4; i++) {
            assertEquals(View.VISIBLE, editor.findViewById(ICONS[i]).getVisibility());
            assertFalse(temp(i + 1).exists());
        }
    }

    @Test
    public void placeholderAndChangeFillTheirOwnSlotsFromThePicker() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("b.jpg", Color.RED));
        writePhoto("a.jpg", Color.BLUE);
        editor.findViewById(ICONS[2]).performClick();
        pickPhoto(0);
        loadSlot(slot(editor, 2));
        assertEquals(View.GONE, editor.findViewById(ICONS[2]).getVisibility());
        assertColour(Color.BLUE, centrePixel(slot(editor, 2)));
        assertColour(Color.BLUE, centre(BitmapFactory.decodeFile(temp(3).getPath())));

        menu(editor, 0, 1);
        pickPhoto(0);
        loadSlot(slot(editor, 0));
        assertColour(Color.BLUE, centrePixel(slot(editor, 0)));
    }

    @Test
    public void pickerWithNoPhotosEndsInTheFailureToast() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg").delete());
        editor.findViewById(ICONS[1]).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(PhotoSelectActivity.class, picker).setup();
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(ICONS[1]).getVisibility());
    }

    @Test
    public void slotMenuEditsBlursDeletesAndRotates() throws Exception {
        String photo = writePhoto("a.jpg", Color.RED);
        FourCollageFrame editor = open(0, photo, photo, photo, halves());
        for (int i = 0; i < 3; i++) {
            loadSlot(slot(editor, i));
        }
        menu(editor, 1, 0);
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(temp(2).getPath(), edit.intent.getStringExtra("image"));
        Activity filter = Robolectric.buildActivity(FilterActivity.class, edit.intent).setup().get();
        filter.findViewById(R.id.filterGray).performClick();
        filter.findViewById(R.id.filterDone).performClick();
        shadowOf(editor).receiveResult(edit.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        loadSlot(slot(editor, 1));
        int grey = centrePixel(slot(editor, 1));
        assertTrue(Integer.toHexString(grey), Math.abs(Color.red(grey) - Color.green(grey)) < 20);
        assertColour(Color.RED, centrePixel(slot(editor, 0)));

        final ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        menu(editor, 0, 2);
        idleUntil(new EditorTestSupport.Condition() {
            @Override
            public boolean met() {
                return blur.getDrawable() != null;
            }
        });
        idle();
        assertColour(Color.RED, centrePixel(blur));

        menu(editor, 2, 3);
        assertEquals(View.GONE, slot(editor, 2).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(ICONS[2]).getVisibility());

        SubsamplingScaleImageView four = slot(editor, 3);
        int x = four.getWidth() / 2, y = four.getHeight() / 2;
        assertColour(Color.RED, draw(four).getPixel(x - 20, y));
        menu(editor, 3, 4);
        Bitmap turned = draw(four);
        assertColour(Color.RED, turned.getPixel(x, y - 20));
        assertColour(Color.BLUE, turned.getPixel(x, y + 20));
    }

    @Test
    public void backgroundTabSetsColourBuiltInAndGalleryBackgrounds() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        final ImageView blur = (ImageView) editor.findViewById(R.id.img_blur);
        editor.findViewById(R.id.card_view_unselect1).performClick();

        item(editor, R.id.gridviewForBOSTCatagory, 1).performClick();
        idle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        picker.findViewWithTag(Color.BLUE).performClick();
        find(picker, "OK").performClick();
        assertColour(Color.BLUE, draw(editor.findViewById(R.id.rlout_full_img)).getPixel(1, 1));

        item(editor, R.id.gridviewForBOSTCatagory, 3).performClick();
        item(editor, R.id.gridviewForBOSTItem, 1).performClick();
        assertColour(centre(BitmapFactory.decodeResource(editor.getResources(), R.drawable.background2_2)),
                centrePixel(blur));
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.gridviewForBOSTItem).getVisibility());

        writePhoto("b.jpg", Color.GREEN);
        item(editor, R.id.gridviewForBOSTCatagory, 0).performClick();
        pickPhoto(1);
        idleUntil(new EditorTestSupport.Condition() {
            @Override
            public boolean met() {
                return Color.green(centrePixel(blur)) > 200;
            }
        });
        assertColour(Color.GREEN, centrePixel(blur));

        editor.findViewById(R.id.card_view_unselect1).performClick();
        editor.findViewById(R.id.card_view_select1).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
    }

    @Test
    public void overlayTabPutsAnOverlayOverThePhotosAndRemovesIt() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ImageView overlay = (ImageView) editor.findViewById(R.id.Overlay);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        item(editor, R.id.gridviewForBOSTCatagory, 2).performClick();
        item(editor, R.id.gridviewForBOSTItem, 0).performClick();
        Bitmap set = BitmapFactory.decodeResource(editor.getResources(), R.drawable.overlay2_1);
        int border = draw(overlay).getPixel(overlay.getWidth() / 2, 3);
        assertEquals(255, Color.alpha(border));
        assertColour(set.getPixel(set.getWidth() / 2, 1), border);

        editor.findViewById(R.id.back).performClick();
        item(editor, R.id.gridviewForBOSTCatagory, 0).performClick();
        assertEquals(0, Color.alpha(draw(overlay).getPixel(overlay.getWidth() / 2, 3)));
    }

    @Test
    public void stickerTabAddsStickersThatFocusMoveAndDelete() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ViewGroup layout = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        editor.findViewById(R.id.card_view_unselect3).performClick();
        item(editor, R.id.gridviewForBOSTCatagory, 1).performClick();
        item(editor, R.id.gridviewForBOSTItem, 0).performClick();
        item(editor, R.id.gridviewForBOSTItem, 1).performClick();
        idle();
        assertEquals(2, layout.getChildCount());
        View first = layout.getChildAt(0), second = layout.getChildAt(1);

        int[] at = new int[2];
        layout.getLocationInWindow(at);
        float x = at[0] + rect(first).centerX(), y = at[1] + rect(first).centerY();
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_MOVE, x + 110, y);
        touch(editor, MotionEvent.ACTION_UP, x + 110, y);
        assertTrue(second.isFocusable());
        assertEquals(x + 110, at[0] + rect(second).centerX(), 1);

        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_UP, x, y);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        assertSame(first, layout.getChildAt(1));

        float dx = at[0] + rect(first).right, dy = at[1] + rect(first).top;
        touch(editor, MotionEvent.ACTION_DOWN, dx, dy);
        touch(editor, MotionEvent.ACTION_UP, dx, dy);
        assertEquals(1, layout.getChildCount());
        assertSame(second, layout.getChildAt(0));
        assertEquals(1, stickers(editor).size());
    }

    @Test
    public void textTabAddsTypedTextAsAStickerAndBlankAddsNothing() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        ViewGroup layout = (ViewGroup) editor.findViewById(R.id.StickerLayout);
        for (String text : new String[]{"Hello", " "}) {
            View card = editor.findViewById(R.id.card_view_unselect4);
            card.performClick();
            endAnimation(card);
            IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(TextFormatActivity.class.getName(), started.intent.getComponent().getClassName());
            Activity form = Robolectric.buildActivity(TextFormatActivity.class, started.intent).setup().get();
            ((EditText) form.findViewById(R.id.textInput)).setText(text);
            form.findViewById(R.id.textDone).performClick();
            shadowOf(editor).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            assertEquals(1, layout.getChildCount());
            assertEquals(1, stickers(editor).size());
        }
    }

    @Test
    public void saveWritesTheCollageAndOpensShare() throws Exception {
        FourCollageFrame editor = open(0, writePhoto("a.jpg", Color.RED));
        shadowOf(editor).clickMenuItem(R.id.save);
        File saved = assertSaved(editor);
        assertEquals("Image Saved in " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getAbsolutePath(), scan.getData().getPath());
        assertShareOpened(editor, saved);
    }

    @Test
    public void backAsksThenSavesAndSharesOrClosesOrExits() throws Exception {
        String photo = writePhoto("a.jpg", Color.RED);
        FourCollageFrame editor = open(0, photo);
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
        dialog.findViewById(id.cancel_button).performClick();
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor = open(0, photo);
        int files = new File(storage, "PIPCollage").list().length;
        back(editor).findViewById(id.cancel_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(files, new File(storage, "PIPCollage").list().length);
    }

    private FourCollageFrame open(int position, String... paths) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FourCollageFrame.class);
        intent.putExtra("Path", paths);
        intent.putExtra("Position", position);
        FourCollageFrame editor = EditorTestSupport.start(FourCollageFrame.class, intent);
        loadSlot(slot(editor, paths.length - 1));
        idle();
        return editor;
    }

    private static SubsamplingScaleImageView slot(Activity editor, int index) {
        return (SubsamplingScaleImageView) editor.findViewById(SLOTS[index]);
    }

    private File temp(int number) {
        return new File(storage, ".pipcollagetemp/IMG" + number + ".jpeg");
    }

    /** Long-presses slot index and chooses item which of its menu. */
    private static void menu(Activity editor, int index, int which) throws Exception {
        View view = slot(editor, index);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    private static View item(Activity editor, int grid, int index) {
        return ((ViewGroup) ((ViewGroup) editor.findViewById(grid)).getChildAt(0)).getChildAt(index);
    }

    private static android.graphics.RectF rect(View sticker) {
        return ((com.tordetix.camera.selfieeditor.sticker.StickerView) sticker).getContentRect();
    }

    private static List<?> stickers(Activity editor) throws Exception {
        java.lang.reflect.Field field = FourCollageFrame.class.getDeclaredField("stickers");
        field.setAccessible(true);
        return (List<?>) field.get(editor);
    }

    private static Dialog back(Activity editor) throws Exception {
        editor.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    private File assertSaved(Activity editor) {
        File[] files = new File(storage, "PIPCollage").listFiles();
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
        assertColour(Color.RED, saved.getPixel(s[0] - a[0] + first.getWidth() / 2, s[1] - a[1] + first.getHeight() / 2));
        return files[0];
    }

    private static void assertShareOpened(Activity editor, File saved) {
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), share.getStringExtra("ImagePath"));
        assertTrue(editor.isFinishing());
    }

    /** A photo whose left half is red and right half blue. */
    private static String halves() throws Exception {
        String path = writePhoto("halves.jpg", Color.RED);
        Bitmap bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(bitmap.getWidth() / 2f, 0, bitmap.getWidth(), bitmap.getHeight(), blue);
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return path;
    }

    /** Runs a view's animation to its end, as the screen's frames would (Robolectric draws none). */
    private static void endAnimation(View view) throws Exception {
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + animation.computeDurationHint() + 1, new Transformation());
        idle();
    }

    private static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse(text, found.isEmpty());
        return found.get(0);
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        boolean close = Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
        assertTrue(Integer.toHexString(expected) + " != " + Integer.toHexString(actual), close);
    }
}
