package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database; it holds the TelRecord table (calls made to sellers).
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "taldero.db";
    private static final int DB_VERSION = 1;

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE TelRecord (id TEXT PRIMARY KEY, figure TEXT, account TEXT, userType TEXT,"
                + " name TEXT, phone TEXT, telTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts one row; true when it was written.
     */
    public boolean insert(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return db.insert(table, null, values) != -1;
        } finally {
            db.close();
        }
    }
}
