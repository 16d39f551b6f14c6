package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store (authority "media") as an app targeting API 28 sees it:
 * tables of pictures, videos and audio in SQLite under content://media/<volume>/{images,video,audio}/media.
 * A row is given by its file path in _data; like the platform's scanner, the store fills in the
 * file's display name, title and album (bucket id and name, from the parent folder) when the row
 * leaves them out. Audio rows count as music unless is_music says otherwise. A video's thumbnail
 * (content://media/external/video/media/<id> opened as an image) is its first frame, drawn by
 * /usr/bin/ffmpeg.
 * Robolectric installs its own media store, which refuses a path in _data; {@link #install()}
 * replaces it (tests and the start command call it).
 */
public final class MediaStoreProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("images", "video", "audio");
    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " _data TEXT NOT NULL, _display_name TEXT, title TEXT, mime_type TEXT,"
                            + " date_added INTEGER DEFAULT (strftime('%s', 'now')), datetaken INTEGER,"
                            + " bucket_id INTEGER, bucket_display_name TEXT"
                            + (table.equals("audio") ? ", is_music INTEGER NOT NULL DEFAULT 1)" : ")"));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(2).equals("media") && TABLES.contains(path.get(1))) {
            return path.get(1);
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String name = file.getName();
        putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(row, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        File folder = file.getParentFile();
        if (folder != null) {
            if (!row.containsKey(MediaStore.MediaColumns.BUCKET_ID)) row.put(MediaStore.MediaColumns.BUCKET_ID, folder.getPath().toLowerCase(Locale.ROOT).hashCode());
            putIfAbsent(row, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, row));
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) row.put(key, value);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 4 || !path.get(1).equals("video") || !mimeTypeFilter.startsWith("image/")) {
            throw new FileNotFoundException(uri.toString());
        }
        File thumb = new File(getContext().getCacheDir(), "thumb" + path.get(3) + ".png");
        try (Cursor c = db.query("video", new String[] {"_data"}, "_id = ?", new String[] {path.get(3)}, null, null, null)) {
            if (!c.moveToFirst() || new ProcessBuilder("/usr/bin/ffmpeg", "-y", "-loglevel", "error", "-i", c.getString(0),
                    "-frames:v", "1", thumb.getPath()).inheritIO().start().waitFor() != 0) {
                throw new FileNotFoundException(uri.toString());
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new FileNotFoundException(e.toString());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
