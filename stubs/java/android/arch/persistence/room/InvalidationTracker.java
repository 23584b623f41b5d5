// Stand-in for Room's InvalidationTracker (not served on Maven Central): nothing in the app observes table changes, so it tracks none.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;

public class InvalidationTracker {
    public InvalidationTracker(RoomDatabase database, String... tableNames) {}

    void internalInit(SupportSQLiteDatabase database) {}
}
