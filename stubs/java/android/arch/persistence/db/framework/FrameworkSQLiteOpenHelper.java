// Stand-in for Support SQLite's FrameworkSQLiteOpenHelper (not served on Maven Central): a framework SQLiteOpenHelper that passes its callbacks on to the Support SQLite Callback.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final SQLiteOpenHelper mDelegate;
    private FrameworkSQLiteDatabase mWrapped;

    FrameworkSQLiteOpenHelper(Configuration config) {
        Callback cb = config.callback;
        // No DatabaseErrorHandler is passed here, whereas the library's helper forwards a corrupt
        // database to its Callback's onCorruption.
        mDelegate = new SQLiteOpenHelper(config.context, config.name, null, cb.version) {
            @Override public void onConfigure(SQLiteDatabase db) { cb.onConfigure(wrap(db)); }
            @Override public void onCreate(SQLiteDatabase db) { cb.onCreate(wrap(db)); }
            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { cb.onUpgrade(wrap(db), oldVersion, newVersion); }
            @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { cb.onDowngrade(wrap(db), oldVersion, newVersion); }
            @Override public void onOpen(SQLiteDatabase db) { cb.onOpen(wrap(db)); }
        };
    }

    private synchronized FrameworkSQLiteDatabase wrap(SQLiteDatabase db) {
        if (mWrapped == null || mWrapped.mDb != db) mWrapped = new FrameworkSQLiteDatabase(db);
        return mWrapped;
    }

    @Override public SupportSQLiteDatabase getWritableDatabase() { return wrap(mDelegate.getWritableDatabase()); }
    @Override public void close() { mDelegate.close(); }
}
