// Stand-in for Support SQLite's FrameworkSQLiteDatabase (not served on Maven Central): a SupportSQLiteDatabase over android.database.sqlite.SQLiteDatabase.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

final class FrameworkSQLiteDatabase implements SupportSQLiteDatabase {
    final SQLiteDatabase mDb;

    FrameworkSQLiteDatabase(SQLiteDatabase db) { mDb = db; }

    @Override public SupportSQLiteStatement compileStatement(String sql) { return new FrameworkSQLiteStatement(mDb.compileStatement(sql)); }
    @Override public void beginTransaction() { mDb.beginTransaction(); }
    @Override public void endTransaction() { mDb.endTransaction(); }
    @Override public void setTransactionSuccessful() { mDb.setTransactionSuccessful(); }
    @Override public boolean inTransaction() { return mDb.inTransaction(); }
    @Override public Cursor query(String query) { return mDb.rawQuery(query, null); }
    @Override public Cursor query(SupportSQLiteQuery query) {
        return mDb.rawQueryWithFactory((db, driver, editTable, q) -> {
            query.bindTo(new FrameworkSQLiteProgram(q));
            return new SQLiteCursor(driver, editTable, q);
        }, query.getSql(), new String[0], null);
    }
    @Override public void execSQL(String sql) { mDb.execSQL(sql); }
    @Override public boolean isOpen() { return mDb.isOpen(); }
    @Override public void close() { mDb.close(); }
}
