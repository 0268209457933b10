/*
 * Keeps an SQLite table of image URLs, each with a last-used timestamp, where a row's _id also
 * names the cached file "<id>.jpg" in the private "image_directory". getImage looks a URL up and
 * refreshes its timestamp, insertImage adds a row, and deleteImages removes files and rows last
 * used before a cutoff. The static helpers open a new SQLiteHelper on each call and use the shared
 * static context, which each new instance's constructor replaces. Instances use openToRead or
 * openToWrite and then close, in that order.
 */
package com.renromex.attendance;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renromex.attendance.Utils.DateUtils;

import java.io.File;
import java.util.Date;

public class SQLiteAdapter {
    public static final String KEY_DATE = "dtp";
    public static final String KEY_ID = "_id";
    public static final String KEY_STS = "sts";
    public static final String MYDATABASE_NAME = "Renromex_attendance";
    /**
     * A version change above the stored one triggers onUpgrade, which reruns the IF NOT EXISTS
     * create script, so existing rows are kept.
     */
    public static final int MYDATABASE_VERSION = 2;
    public static boolean notifyCountChange = true;
    public static long notifyCount = 0;
    public static final String tblimage = "tblimage";
    public static final String[] imageColumns = new String[]{"url", KEY_DATE};
    /**
     * Lists each table's column names, one array per table; imageColumns is the only entry.
     */
    public static final String[][] AllColumns = new String[][]{imageColumns};
    /**
     * Read once when the class loads, so it holds null if the class loads before MyApp.onCreate
     * runs. Each SQLiteAdapter constructor overwrites it for all the static helpers.
     */
    private static Context context = MyApp.getContext();
    /**
     * Sets _id as an autoincrement key, stores url as non-null text and dtp as a non-null datetime
     * string; IF NOT EXISTS lets onUpgrade reuse the script.
     */
    private static final String SCRIPT_CREATE_DATABASE1 = ("Create Table IF NOT EXISTS " + tblimage + " (" + KEY_ID + " integer primary key autoincrement, " + imageColumns[0] + " text not null, " + imageColumns[1] + " datetime not null);");
    private SQLiteDatabase sqLiteDatabase;
    private SQLiteHelper sqLiteHelper;
    public static final String tblLog = "tblLog";

    public static class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQLiteAdapter.SCRIPT_CREATE_DATABASE1);
        }

        public void onUpgrade(SQLiteDatabase db, int ver1, int ver2) {
            if (ver2 > ver1) {
                db.execSQL(SQLiteAdapter.SCRIPT_CREATE_DATABASE1);
            }
        }
    }

    public static SQLiteHelper getSQLiteHelper() {
        // A new helper is created on every call.
        return new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
    }

    /**
     * Returns 0 when the URL has no row; autoincrement ids start at 1, so 0 never matches a stored
     * id. On a match, only the first row's id is used, and its timestamp is set to now so
     * deleteImages keeps images that were read recently.
     */
    public static Long getImage(String url) {
        Long id = 0L;
        Cursor cur = getSQLiteHelper().getReadableDatabase().query(tblimage, new String[]{KEY_ID}, imageColumns[0] + "=?", new String[]{url}, null, null, null);
        if (cur.moveToNext()) {
            id = (long) cur.getInt(0);
            SQLiteDatabase database = getSQLiteHelper().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(imageColumns[1], DateUtils.getCurrentDateFormat(DateUtils.FRMT_YY_MM_DD_HH_MM_SS));
            database.update(tblimage, values, KEY_ID + "=?", new String[]{id.toString()});
        }
        cur.close();
        return id;
    }

    public static Long insertImage(String url) {
        SQLiteDatabase database = getSQLiteHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(imageColumns[0], url);
        values.put(imageColumns[1], DateUtils.getCurrentDateFormat(DateUtils.FRMT_YY_MM_DD_HH_MM_SS));
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database.insert(tblimage, null, values);
    }

    /**
     * The cutoff is formatted with the same pattern the timestamps use, and "<" compares them as
     * text. Files go first while the ids are still queryable, then the matching rows are deleted
     * with the same condition.
     */
    public static void deleteImages(Date creationDate) {
        SQLiteDatabase database = getSQLiteHelper().getReadableDatabase();
        Cursor cur = database.query(tblimage, new String[]{KEY_ID}, imageColumns[1] + "<?", new String[]{DateUtils.getDateInFormat(DateUtils.FRMT_YY_MM_DD_HH_MM_SS, creationDate)}, null, null, null);
        while (cur.moveToNext()) {
            File file = new File(new ContextWrapper(context).getDir("image_directory", Context.MODE_PRIVATE), cur.getInt(0) + ".jpg");
            if (file.exists()) {
                file.delete();
            }
        }
        cur.close();
        database.delete(tblimage, imageColumns[1] + "<?", new String[]{DateUtils.getDateInFormat(DateUtils.FRMT_YY_MM_DD_HH_MM_SS, creationDate)});
    }

    /**
     * Replaces the static context that every static helper and every other instance uses.
     */
    public SQLiteAdapter(Context c) {
        context = c;
    }

    /**
     * Each open creates a new helper, and close closes only the latest one, so an instance must be
     * opened before close is called.
     */
    public SQLiteAdapter openToRead() throws SQLException {
        this.sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
        this.sqLiteDatabase = this.sqLiteHelper.getReadableDatabase();
        return this;
    }

    public SQLiteAdapter openToWrite() throws SQLException {
        this.sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null, MYDATABASE_VERSION);
        this.sqLiteDatabase = this.sqLiteHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        this.sqLiteHelper.close();
    }
}
