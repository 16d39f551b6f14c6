/*
 * Lays out a components pack of sticker, thumb, pattern and font folders under FileUtils.filesDir.
 * It then checks what FileUtils' argument-free loaders return from that pack, and checks the
 * editor's tool menu. Each test calls filesDir before any loader.
 */
package com.garlevan.videomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlevan.videomaker.R;
import com.garlevan.videomaker.ui.model.Font;
import com.garlevan.videomaker.ui.model.ImageEditorMenuModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsLoadersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder and its parents, holding empty files of the given names; names are passed
     * out of order so that sorting can be checked.
     */
    private static File folder(File pack, String name, String... files) throws IOException {
        File folder = new File(pack, name);
        folder.mkdirs();
        for (String file : files) {
            new File(folder, file).createNewFile();
        }
        return folder;
    }

    @Test
    public void loadersReadTheComponentsPack() throws IOException {
        File pack = FileUtils.filesDir(context, Constants.DIRECTORY);
        // b.png is created before a.png, yet loadStickers must list a.png first, and as absolute
        // paths.
        File stickers = folder(pack, "stickers", "b.png", "a.png");
        folder(pack, "thumbs", "p2.png", "p1.png");
        // patterns holds plain.jpg besides the two files that have thumbs, and thumbs and full
        // patterns must still pair by file name at each index.
        File patterns = folder(pack, "patterns", "p2.png", "plain.jpg", "p1.png");
        File fonts = folder(pack, "fonts", "readme.txt");
        // A real font from the assets is copied in as Sans.TTF, so the upper-case extension is
        // accepted while readme.txt stays out of the one loaded font.
        try (InputStream font = context.getAssets().open(Constants.DEFAULT_FONT)) {
            Files.copy(font, new File(fonts, "Sans.TTF").toPath());
        }

        assertEquals(Arrays.asList(new File(stickers, "a.png").getAbsolutePath(), new File(stickers, "b.png").getAbsolutePath()),
                FileUtils.loadStickers());
        List<String> thumbs = FileUtils.loadThumbPattern();
        List<String> full = FileUtils.loadPattern();
        assertEquals(2, thumbs.size());
        for (int i = 0; i < thumbs.size(); i++) {
            assertEquals(new File(thumbs.get(i)).getName(), new File(full.get(i)).getName());
        }
        assertEquals(new File(patterns, "plain.jpg").getAbsolutePath(), FileUtils.loadPatternByName("plain.jpg"));
        List<Font> loaded = FileUtils.loadFonts();
        assertEquals(1, loaded.size());
        assertEquals("Sans.TTF", loaded.get(0).getName());
    }

    @Test
    public void beforeThePackIsInstalledTheListsAreEmpty() {
        // No folders are made here, so each loader must return an empty list rather than fail.
        FileUtils.filesDir(context);
        assertTrue(FileUtils.loadStickers().isEmpty());
        assertTrue(FileUtils.loadFonts().isEmpty());
        assertTrue(FileUtils.loadPattern().isEmpty());
    }

    @Test
    public void editorMenuOffersEachToolOnce() {
        List<Integer> ids = new ArrayList<>();
        for (ImageEditorMenuModel menu : FileUtils.loadImgEditorMenu(context)) {
            ids.add(menu.getId());
            // Each tool needs a drawable icon and a non-empty name, and the list below pins the
            // seven ids and their order.
            assertTrue(context.getDrawable(menu.getIcon()) != null && !menu.getName().isEmpty());
        }
        assertEquals(Arrays.asList(R.id.crop, R.id.effect, R.id.brightness, R.id.text, R.id.stickers, R.id.rotate, R.id.flip), ids);
    }
}
