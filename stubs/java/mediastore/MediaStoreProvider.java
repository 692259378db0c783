// Stand-in for the device's media store (authority "media"), which no provider answers under
// Robolectric. The start command and the tests register it; it keeps the audio rows it is given in
// SQLite and opens the file a row's DATA names.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.AudioColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The null name keeps the database in memory, so rows last only as long as this provider,
        // unlike the device's store, which persists them.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + AudioColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + AudioColumns.TITLE + " TEXT, " + AudioColumns.TRACK + " INTEGER, " + AudioColumns.YEAR + " INTEGER, "
                        + AudioColumns.DURATION + " INTEGER, " + AudioColumns.DATA + " TEXT, " + AudioColumns.ALBUM + " TEXT, "
                        + AudioColumns.ARTIST_ID + " INTEGER, " + AudioColumns.ARTIST + " TEXT, " + AudioColumns.MIME_TYPE + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A row's Uri (…/media/ID) narrows the selection to that row. */
    private static String selection(Uri uri, String selection) {
        if (!uri.getLastPathSegment().matches("\\d+")) return selection;
        String byId = AudioColumns._ID + " = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, selection(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The Uri's path is not checked: every insert goes into the one audio table and gets its
        // new id appended to the Uri it was given.
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection(uri, selection), selectionArgs);
    }

    /** As on the device, deleting a row deletes its file too. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{AudioColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) new File(cursor.getString(0)).delete();
        }
        return mHelper.getWritableDatabase().delete(TABLE, selection(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/*";
    }

    /** Like the device's media store, "w" opens for writing without truncating the file. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{AudioColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            int fileMode = "w".equals(mode) ? ParcelFileDescriptor.MODE_WRITE_ONLY : ParcelFileDescriptor.parseMode(mode);
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), fileMode);
        }
    }
}
