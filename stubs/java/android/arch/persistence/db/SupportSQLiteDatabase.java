// Stand-in for Support SQLite's SupportSQLiteDatabase (not served on Maven Central): the database calls Room's generated code makes.
package android.arch.persistence.db;

import android.database.Cursor;
import java.io.Closeable;

public interface SupportSQLiteDatabase extends Closeable {
    SupportSQLiteStatement compileStatement(String sql);
    void beginTransaction();
    void endTransaction();
    void setTransactionSuccessful();
    boolean inTransaction();
    Cursor query(String query);
    Cursor query(SupportSQLiteQuery query);
    void execSQL(String sql);
    boolean isOpen();
}
