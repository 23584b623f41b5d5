// Stand-in for Room's RoomOpenHelper (not served on Maven Central): the open callback that creates the tables through the generated delegate, checks the schema, migrates destructively when allowed and checks the stored identity hash on open.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.database.Cursor;

public class RoomOpenHelper extends SupportSQLiteOpenHelper.Callback {
    private final DatabaseConfiguration mConfiguration;
    private final Delegate mDelegate;
    private final String mIdentityHash, mLegacyHash;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate, String identityHash, String legacyHash) {
        super(delegate.version);
        mConfiguration = configuration;
        mDelegate = delegate;
        mIdentityHash = identityHash;
        mLegacyHash = legacyHash;
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        mDelegate.createAllTables(db);
        mDelegate.validateMigration(db);
        mDelegate.onCreate(db);
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // The library first looks for a registered Migration path between the two versions; this
        // stub has none, so any version change either throws or drops and recreates every table.
        if (mConfiguration == null || mConfiguration.requireMigration)
            throw new IllegalStateException("A migration from " + oldVersion + " to " + newVersion + " was required but not found. Provide a Migration or allow destructive migration with RoomDatabase.Builder.fallbackToDestructiveMigration().");
        mDelegate.dropAllTables(db);
        mDelegate.createAllTables(db);
        mDelegate.validateMigration(db);
    }

    @Override
    public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) { onUpgrade(db, oldVersion, newVersion); }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        checkIdentity(db);
        mDelegate.onOpen(db);
    }

    private void checkIdentity(SupportSQLiteDatabase db) {
        try (Cursor t = db.query("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = 'room_master_table'")) {
            if (!t.moveToFirst()) return;
        }
        String hash = null;
        try (Cursor c = db.query("SELECT identity_hash FROM room_master_table WHERE id = 42 LIMIT 1")) {
            if (c.moveToFirst()) hash = c.getString(0);
        }
        if (!mIdentityHash.equals(hash) && !mLegacyHash.equals(hash))
            throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed schema but forgot to update the version number.");
    }

    public abstract static class Delegate {
        public final int version;
        public Delegate(int version) { this.version = version; }
        public abstract void createAllTables(SupportSQLiteDatabase database);
        public abstract void dropAllTables(SupportSQLiteDatabase database);
        protected abstract void onCreate(SupportSQLiteDatabase database);
        public abstract void onOpen(SupportSQLiteDatabase database);
        protected abstract void validateMigration(SupportSQLiteDatabase db);
    }
}
