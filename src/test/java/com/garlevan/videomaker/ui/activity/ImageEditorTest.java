/*
 * Robolectric tests with native graphics that drive the image editor on a generated picture and
 * check pixels of the JPEG it saves. picture writes a 300x200 PNG to the cache directory, open
 * starts the editor with that path, tool taps an entry of the tool row, and save presses done and
 * decodes the written file. The touch and pixel helpers take points in a view's own coordinates
 * but dispatch to and draw its parent, offset by the view's left and top. Colours are compared
 * with near, which allows each channel to differ by less than 40 because JPEG compression shifts
 * exact values.
 */
package com.garlevan.videomaker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlevan.videomaker.MyApplication;
import com.garlevan.videomaker.R;
import com.garlevan.videomaker.getsetdata.ImageData;
import com.garlevan.videomaker.ui.adapters.ImageEffectsAdapter;
import com.garlevan.videomaker.util.Constants;
import com.garlevan.videomaker.util.FileUtils;
import com.garlevan.videomaker.util.Utils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image editor on a 300x200 picture, red on the left half and blue on the right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {
    // the tools' places in the menu row
    private static final int CROP = 0, EFFECT = 1, BRIGHTNESS = 2, TEXT = 3, STICKERS = 4, ROTATE = 5, FLIP = 6;

    /**
     * Writes the bitmap as a PNG, which is lossless, so the quality of 100 has no effect on it.
     */
    private static File png(File folder, String name, Bitmap bitmap) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Fills every pixel with the one colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static String picture() throws IOException {
        Bitmap bitmap = solid(Color.RED, 300, 200);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Fills x 150..300, the right half, with blue, so a point at x 10 is red and one at x 290
        // is blue.
        new Canvas(bitmap).drawRect(150, 0, 300, 200, blue);
        return png(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png", bitmap).getPath();
    }

    private static ActivityImageEditor open() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageEditor.class)
                .putExtra("IMAGE_SOURCE", picture());
        return open(intent);
    }

    private static ActivityImageEditor open(Intent intent) {
        ActivityImageEditor editor = Robolectric.buildActivity(ActivityImageEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, as pictures load on Glide's threads. */
    private static void await(BooleanSupplier condition) {
        // Fails after 500 rounds of an idle and a 20 ms sleep, about 10 s.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 500);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Scrolls and idles so the row is laid out before its holder is looked up; an id of 0 returns
     * the whole row view.
     */
    private static View item(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idle();
        View view = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? view : view.findViewById(id);
    }

    private static View tool(ActivityImageEditor editor, int position) {
        // Positions in rv_menu follow the CROP..FLIP constants.
        View tool = item(editor.findViewById(R.id.rv_menu), position, 0);
        tool.performClick();
        idle();
        return tool;
    }

    /** Saves from the menu: the editor finishes with RESULT_OK and the saved JPEG's path, returned here. */
    private static Bitmap save(ActivityImageEditor editor) {
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        // The editor must be finishing with RESULT_OK before the path is read from its result.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("ImgPath"));
        assertEquals(Utils.INSTANCE.getTEMP_DIRECTORY(), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpeg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds reads the header's MIME type, so the file is checked to be a
        // JPEG and not just named like one.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        return BitmapFactory.decodeFile(saved.getPath());
    }

    private static boolean near(int expected, int actual) {
        // Each channel must differ by less than 40, e.g. red (255,0,0) against (230,20,10) differs
        // by 25, 20 and 10, so it is near.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        assertTrue(Integer.toHexString(actual) + " at " + x + "," + y, near(expected, actual));
    }

    /**
     * A sticker in edit mode has a dark green scale handle, a disc of some 450 pixels; the pictures
     * here show that colour only where green text blends into the red and blue.
     */
    private static void assertNoHandles(Bitmap bitmap) {
        int handle = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Counts every pixel near the handle colour.
                handle += near(0xFF2E7D32, bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        // A handle left in the picture would add some 450 such pixels, far above this limit of 50.
        assertTrue(handle + " handle pixels", handle < 50);
    }

    @Test
    public void flipFromThePhotoListMirrorsThePictureAndReplacesIt() throws IOException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ImageData data = new ImageData();
        data.setImagePath(picture());
        // The picture is placed in the shared selected-images list, so the arrange screen shows it
        // as row 0.
        app.getSelectedImages().add(data);
        ActivityPhotoArrange arrange = Robolectric.buildActivity(ActivityPhotoArrange.class).setup().get();
        idle();
        // Tapping the row's iv_mark starts the editor for a result with request code PICK_EDIT.
        item(arrange.findViewById(R.id.rlAlbumVideo), 0, R.id.iv_mark).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(arrange).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST.PICK_EDIT, edit.requestCode);

        // The editor is opened with the very intent the arrange screen sent.
        ActivityImageEditor editor = open(edit.intent);
        tool(editor, FLIP);
        Bitmap saved = save(editor);
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // Flipped left to right: blue is now at x 10 and red at x 290, and the size stays 300x200.
        assertColor(Color.BLUE, saved, 10, 100);
        assertColor(Color.RED, saved, 290, 100);

        Intent result = shadowOf(editor).getResultIntent();
        // Handing the editor's result back to the arrange screen must replace the stored path of
        // the selected image with the saved file.
        shadowOf(arrange).receiveResult(edit.intent, Activity.RESULT_OK, result);
        assertEquals(result.getStringExtra("ImgPath"), app.getSelectedImages().get(0).getImagePath());
    }

    @Test
    public void cropKeepsTheFramedPart() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, CROP);
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        idle();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        View frame = screen.getChildAt(1); // 320x403, the picture at 0..320 x 95..308
        // Drags the bottom-right corner to x 160 of 320, half the shown width, i.e. 150 of the
        // picture's 300 pixels; y 330 lies below the picture's bottom edge at 308, so the full
        // height of 200 is kept.
        drag(frame, 319, 307, 160, 330);
        // The third child of the crop screen finishes it with the cropped result.
        screen.getChildAt(2).performClick();
        // The cropper's result code and intent are handed back to the editor, as the system would
        // deliver them.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();

        Bitmap saved = save(editor);
        assertEquals(150, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // Only the red left half remains, so x 140 in the 150-wide result is red.
        assertColor(Color.RED, saved, 140, 100);
    }

    @Test
    public void filterAndBrightnessChangeTheColours() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, EFFECT);
        item(editor.findViewById(R.id.rv_filters), 2, R.id.clicker_view).performClick(); // grey
        Bitmap saved = save(editor);
        // Grey values match the usual luminance weights: 0.299 × 255 ≈ 76 for red and 0.114 × 255
        // ≈ 29 for blue.
        assertColor(Color.rgb(76, 76, 76), saved, 10, 100);
        assertColor(Color.rgb(29, 29, 29), saved, 290, 100);

        editor = open();
        tool(editor, BRIGHTNESS);
        ((SeekBar) editor.findViewById(R.id.seek_brightness)).setProgress(255); // all 100 brighter
        saved = save(editor);
        // Red (255,0,0) plus 100 on each channel caps at 255, giving (255,100,100); blue likewise
        // gives (100,100,255).
        assertColor(Color.rgb(255, 100, 100), saved, 10, 100);
        assertColor(Color.rgb(100, 100, 255), saved, 290, 100);
    }

    @Test
    public void rotateTurnsThePicture() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, ROTATE);
        Bitmap saved = save(editor);
        // a quarter turn clockwise: the red half is now on top, in the middle of the frame
        assertColor(Color.RED, saved, 200, 50);
        // The blue half lies below the red after the turn, so a point lower in the frame is blue.
        assertColor(Color.BLUE, saved, 100, 150);
    }

    /** Touches the view's parent at this point of the view. */
    private static void touch(View view, int action, float x, float y) {
        // The event's down and event times are 0 and its meta state 0; the point is moved into the
        // parent's coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x + view.getLeft(), y + view.getTop(), 0);
        ((View) view.getParent()).dispatchTouchEvent(event);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The colour the view's parent shows at this point of the view. */
    private static int pixel(View view, int x, int y) {
        View parent = (View) view.getParent();
        // Draws the whole parent into a fresh bitmap on each call and recycles it after the one
        // pixel is read.
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(x + view.getLeft(), y + view.getTop());
        bitmap.recycle();
        return pixel;
    }

    @Test
    public void stickersAreAddedMovedBroughtToTopAndDeletedWithoutHandles() throws IOException {
        // Two 60x60 sticker files, one green and one magenta, are written into the stickers folder
        // under the app's files directory, so the sticker list shows them at positions 0 and 1.
        File stickers = new File(FileUtils.filesDir(RuntimeEnvironment.getApplication(), Constants.DIRECTORY), "stickers");
        png(stickers, "a.png", solid(Color.GREEN, 60, 60));
        png(stickers, "b.png", solid(Color.MAGENTA, 60, 60));
        ActivityImageEditor editor = open();
        View tool = tool(editor, STICKERS);
        RecyclerView list = editor.findViewById(R.id.rv_stickers);
        View a = item(list, 0, R.id.image_editing);
        View b = item(list, 1, R.id.image_editing);
        // both are asked for before either picture has loaded
        a.performClick();
        tool.performClick();
        b.performClick();
        // Touches and pixel reads below are given in this view's coordinates.
        View image = editor.findViewById(R.id.ivSelectedImage); // the stickers' frame, in picture coordinates
        // each sticker starts at 120..180 x 70..130, b on top
        await(() -> pixel(image, 150, 100) == Color.MAGENTA);
        drag(image, 150, 100, 190, 140); // b now at 160..220 x 110..170, a shows again
        await(() -> pixel(image, 140, 90) == Color.GREEN);
        touch(image, MotionEvent.ACTION_DOWN, 140, 90); // a in edit mode
        touch(image, MotionEvent.ACTION_DOWN, 180, 70); // a's top handle
        // (165,120) lies where a (120..180 x 70..130) and b (160..220 x 110..170) overlap; green
        // there means the handle tap put a above b.
        assertEquals(Color.GREEN, pixel(image, 165, 120));

        tool.performClick();
        touch(image, MotionEvent.ACTION_DOWN, 200, 150); // b in edit mode, then a new sticker over a
        b.performClick();
        // The new b sticker starts at 120..180 x 70..130, so (140,90) turns magenta.
        await(() -> pixel(image, 140, 90) == Color.MAGENTA);
        touch(image, MotionEvent.ACTION_DOWN, 120, 70); // its delete handle
        Bitmap saved = save(editor);
        // After the delete, a shows again at (140,90), still lies over b at (165,120), and the
        // moved b shows alone at (200,150).
        assertColor(Color.GREEN, saved, 140, 90);
        assertColor(Color.GREEN, saved, 165, 120);
        assertColor(Color.MAGENTA, saved, 200, 150);
        // No edit-mode handle may be left in the saved picture.
        assertNoHandles(saved);
    }

    @Test
    public void typedTextWithColourFontAndPatternBecomesASticker() throws IOException {
        File pack = FileUtils.filesDir(RuntimeEnvironment.getApplication(), Constants.DIRECTORY);
        for (String folder : new String[]{"fonts", "patterns", "thumbs"}) {
            new File(pack, folder).mkdirs();
            // Fonts, patterns and thumbnails are copied from stubs/host/packs/components into the
            // pack folder, so the dialog's grids have items to show.
            for (File source : new File("stubs/host/packs/components", folder).listFiles()) {
                Files.copy(source.toPath(), new File(pack, folder + "/" + source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        ActivityImageEditor editor = open();
        tool(editor, TEXT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("HI");
        // The done button puts the typed text in the preview, which the colour, font and pattern
        // taps below then change.
        dialog.findViewById(R.id.btn_addtext_done).performClick();
        TextView preview = dialog.findViewById(R.id.txt_main);
        assertEquals("HI", preview.getText().toString());

        dialog.findViewById(R.id.lin_pattern).performClick();
        item(dialog.findViewById(R.id.grid_pattern), 1, 0).performClick();
        // Pattern row 1 puts a shader on the preview's paint.
        assertNotNull(preview.getPaint().getShader());
        Typeface typeface = preview.getTypeface();
        dialog.findViewById(R.id.lin_style).performClick();
        item(dialog.findViewById(R.id.grid_fontstyle), 0, 0).performClick();
        // Font row 0 must give a different typeface object from the one before.
        assertNotSame(typeface, preview.getTypeface());
        dialog.findViewById(R.id.lin_color).performClick();
        item(dialog.findViewById(R.id.grid_color), 6, R.id.imgbutton).performClick(); // green
        // Saving closes the dialog and places the text on the picture as a sticker.
        dialog.findViewById(R.id.main_img_save).performClick();
        assertFalse(dialog.isShowing());
        idle();

        Bitmap saved = save(editor);
        int green = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                if (near(Color.GREEN, saved.getPixel(x, y))) {
                    // Every green pixel must lie within 60 pixels across and 40 up or down of the
                    // centre (150,100), so the text is placed in the middle.
                    assertTrue(x + "," + y, Math.abs(x - 150) < 60 && Math.abs(y - 100) < 40);
                    green++;
                }
            }
        }
        // More than 50 green pixels show the text was really drawn.
        assertTrue(green > 50);
        assertNoHandles(saved);
    }

    @Test
    public void blankTextIsRefused() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, TEXT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("   ");
        dialog.findViewById(R.id.btn_addtext_done).performClick();
        dialog.findViewById(R.id.main_img_save).performClick();
        assertEquals("add text first to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The count staying at 1 shows no sticker view was added to rlMain.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.rlMain)).getChildCount());
    }

    @Test
    public void textThatDrawsNothingAddsNoSticker() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, TEXT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_text)).setText("\u2800"); // braille blank: not whitespace, no ink
        dialog.findViewById(R.id.btn_addtext_done).performClick();
        dialog.findViewById(R.id.main_img_save).performClick();
        // Unlike blank text, the dialog closes, yet still no sticker is added.
        assertFalse(dialog.isShowing());
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.rlMain)).getChildCount());
    }

    @Test
    public void aFailedSaveKeepsTheEditorOpen() throws IOException {
        ActivityImageEditor editor = open();
        File temp = Utils.INSTANCE.getTEMP_DIRECTORY(), aside = new File(temp.getPath() + ".aside");
        // The temp folder is moved aside and a plain file put at its path, so the editor cannot
        // write its JPEG there.
        temp.renameTo(aside);
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile()); // a file where the folder should be
        try {
            shadowOf(editor).clickMenuItem(R.id.menu_done);
            // The editor must stay open and show the failure toast.
            assertFalse(editor.isFinishing());
            assertEquals("could not save the image", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally, even when an assert fails, since TEMP_DIRECTORY is shared with
            // the other tests.
            temp.delete();
            aside.renameTo(temp);
        }
    }

    @Test
    public void effectRowsPastThePreviewsShowNoPicture() {
        // The shared static preview list is left with one bitmap, so position 5 is past its end.
        ActivityImageEditor.Companion.getBitmapPreview().clear();
        ActivityImageEditor.Companion.getBitmapPreview().add(solid(Color.RED, 4, 4));
        ImageEffectsAdapter adapter = new ImageEffectsAdapter(RuntimeEnvironment.getApplication());
        ImageEffectsAdapter.MyViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 5); // the row recycled for a preview not made yet
        // The recycled row must show no picture at all rather than the preview it showed for
        // position 0.
        assertNull(row.roundedImageView.getDrawable());
    }

    @Test
    public void colourFontAndPatternWaitForText() throws IOException {
        ActivityImageEditor editor = open();
        tool(editor, TEXT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No text has been typed, so each panel tap is refused and none of the panels opens.
        dialog.findViewById(R.id.lin_color).performClick();
        assertEquals("add text first", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.lin_style).performClick();
        dialog.findViewById(R.id.lin_pattern).performClick();
        for (int panel : new int[]{R.id.relTextColor, R.id.relFontStyle, R.id.relPattern}) {
            assertEquals(View.GONE, dialog.findViewById(panel).getVisibility());
        }
        // The preview stays empty.
        assertEquals("", ((TextView) dialog.findViewById(R.id.txt_main)).getText().toString());
    }
}
