// Stand-in for Support SQLite's FrameworkSQLiteProgram (not served on Maven Central): binds arguments into a framework SQLiteProgram.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.database.sqlite.SQLiteProgram;

class FrameworkSQLiteProgram implements SupportSQLiteProgram {
    private final SQLiteProgram mProgram;

    FrameworkSQLiteProgram(SQLiteProgram program) { mProgram = program; }

    @Override public void bindNull(int index) { mProgram.bindNull(index); }
    @Override public void bindLong(int index, long value) { mProgram.bindLong(index, value); }
    @Override public void bindDouble(int index, double value) { mProgram.bindDouble(index, value); }
    @Override public void bindString(int index, String value) { mProgram.bindString(index, value); }
    @Override public void bindBlob(int index, byte[] value) { mProgram.bindBlob(index, value); }
    @Override public void clearBindings() { mProgram.clearBindings(); }
    @Override public void close() { mProgram.close(); }
}
