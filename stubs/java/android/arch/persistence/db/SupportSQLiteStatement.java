// Stand-in for Support SQLite's SupportSQLiteStatement (not served on Maven Central): a compiled statement that Room binds and runs.
package android.arch.persistence.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    int executeUpdateDelete();
    long executeInsert();
}
