// Stand-in for Support SQLite's SupportSQLiteQuery (not served on Maven Central): a query's SQL plus the arguments it binds.
package android.arch.persistence.db;

public interface SupportSQLiteQuery {
    String getSql();
    void bindTo(SupportSQLiteProgram statement);
    int getArgCount();
}
