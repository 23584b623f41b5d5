// Stand-in for Room's InvalidationTracker (not served on Maven Central): keeps the database's table names and open database; nothing in the app observes table changes, so it tracks none.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;

public class InvalidationTracker {
    private final RoomDatabase mDatabase;
    private final String[] mTableNames;
    private SupportSQLiteDatabase mOpenDatabase;

    public InvalidationTracker(RoomDatabase database, String... tableNames) {
        mDatabase = database;
        mTableNames = tableNames;
    }

    void internalInit(SupportSQLiteDatabase database) { mOpenDatabase = database; }
}
