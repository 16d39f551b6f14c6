/*
 * Checks two Utils helpers. drawableToBitmap must hand back a BitmapDrawable's own bitmap and
 * render any other drawable into a new one. deleteFile must raise its running byte counter by the
 * size of the deleted tree.
 */
package com.garlevan.videomaker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {
    @Test
    public void drawableToBitmapGivesTheDrawablesPicture() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // assertSame requires the very same Bitmap object, not a copy of it.
        assertSame(picture, Utils.INSTANCE.drawableToBitmap(resources, new BitmapDrawable(resources, picture)));
        // A ColorDrawable has no bitmap of its own, so the pixel read back must be its colour;
        // native graphics mode makes that drawing real.
        assertEquals(Color.RED, Utils.INSTANCE.drawableToBitmap(resources, new ColorDrawable(Color.RED)).getPixel(0, 0));
    }

    @Test
    public void deleteFileCountsEachByteOnce() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "a").toPath(), new byte[1000]);
        // The directory's own length is folded into the baseline, so the counter must rise by that
        // length plus 1000. With a 4096-byte directory entry, for example, it must rise by 5096.
        long before = Utils.INSTANCE.getDeleteFileCount() + dir.length();
        assertTrue(Utils.INSTANCE.deleteFile(dir));
        assertEquals(1000, Utils.INSTANCE.getDeleteFileCount() - before);
    }
}
