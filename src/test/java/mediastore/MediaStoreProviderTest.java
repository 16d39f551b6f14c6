package mediastore;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void insert(Uri uri, String path, long dateAdded) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        resolver.insert(uri, values);
    }

    @Test
    public void rowsByPathGetTheirAlbumAndGoAgainByPath() {
        MediaStoreProvider.install();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        insert(images, "/sdcard/DCIM/Camera/a.jpg", 1);
        insert(images, "/sdcard/DCIM/Camera/b.jpg", 2);
        insert(images, "/sdcard/Pictures/c.jpg", 3);
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor c = resolver.query(images, columns, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[] {String.valueOf("/sdcard/dcim/camera".hashCode())}, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("/sdcard/DCIM/Camera/b.jpg", c.getString(0));
            assertEquals("Camera", c.getString(1));
        }
        assertEquals(1, resolver.delete(images, MediaStore.Images.Media.DATA + "= ?", new String[] {"/sdcard/DCIM/Camera/a.jpg"}));
        try (Cursor c = resolver.query(images, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        // audio counts as music unless told otherwise; names sort by the localized collator
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/B song.mp3", 1);
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/a song.mp3", 1);
        try (Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"*"}, "is_music != 0",
                null, MediaStore.Audio.Media.DISPLAY_NAME + " COLLATE LOCALIZED")) {
            c.moveToFirst();
            assertEquals("a song.mp3", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
            assertEquals("a song", c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        }
    }
}
