// Stand-in for Support SQLite's FrameworkSQLiteStatement (not served on Maven Central): a SupportSQLiteStatement over a framework SQLiteStatement.
package android.arch.persistence.db.framework;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.database.sqlite.SQLiteStatement;

/**
 * Unlike Support SQLite, this statement has no execute or simpleQueryFor methods.
 */
final class FrameworkSQLiteStatement extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
    private final SQLiteStatement mStatement;

    FrameworkSQLiteStatement(SQLiteStatement statement) { super(statement); mStatement = statement; }

    @Override public int executeUpdateDelete() { return mStatement.executeUpdateDelete(); }
    @Override public long executeInsert() { return mStatement.executeInsert(); }
}
