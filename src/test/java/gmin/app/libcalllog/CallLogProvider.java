/*
 * Stands in for the system call-log provider in tests: onCreate builds an in-memory SQLite table
 * with the call columns used here, insert adds rows, and query passes projection, selection,
 * arguments and sort order straight to SQLite.
 */
package gmin.app.libcalllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog.Calls;

/** The phone's call log for the tests: an in-memory calls table, queried through SQLite. */
public class CallLogProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (" + Calls._ID + " INTEGER PRIMARY KEY, " + Calls.CACHED_NAME + " TEXT, "
                + Calls.CACHED_NUMBER_LABEL + " TEXT, " + Calls.CACHED_FORMATTED_NUMBER + " TEXT, "
                + Calls.NUMBER + " TEXT, " + Calls.DATE + " INTEGER, "
                + Calls.DURATION + " INTEGER, " + Calls.TYPE + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The Uri is ignored, so every query reads the one calls table.
        return db.query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives the new row id, or -1 on failure, and that value is appended
        // to the Uri as it is.
        return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
