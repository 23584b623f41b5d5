// Stand-in for Room's RoomDatabase (not served on Maven Central): base of the generated <Name>_Impl; opens its real SQLite database and runs its transactions and queries.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public abstract class RoomDatabase {
    protected volatile SupportSQLiteDatabase mDatabase;
    protected List<Callback> mCallbacks;
    private SupportSQLiteOpenHelper mOpenHelper;
    private InvalidationTracker mInvalidationTracker;
    private boolean mAllowMainThreadQueries;

    public void init(DatabaseConfiguration configuration) {
        mCallbacks = configuration.callbacks;
        mAllowMainThreadQueries = configuration.allowMainThreadQueries;
        mInvalidationTracker = createInvalidationTracker();
        mOpenHelper = createOpenHelper(configuration);
    }

    public SupportSQLiteOpenHelper getOpenHelper() { return mOpenHelper; }
    public InvalidationTracker getInvalidationTracker() { return mInvalidationTracker; }

    protected abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);
    protected abstract InvalidationTracker createInvalidationTracker();
    public abstract void clearAllTables();

    public boolean isOpen() { SupportSQLiteDatabase db = mDatabase; return db != null && db.isOpen(); }
    public void close() { if (isOpen()) mOpenHelper.close(); }

    public void assertNotMainThread() {
        if (!mAllowMainThreadQueries && Looper.getMainLooper().getThread() == Thread.currentThread())
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
    }

    public Cursor query(SupportSQLiteQuery query) { assertNotMainThread(); return mOpenHelper.getWritableDatabase().query(query); }
    public SupportSQLiteStatement compileStatement(String sql) { assertNotMainThread(); return mOpenHelper.getWritableDatabase().compileStatement(sql); }
    /**
     * The library also syncs the invalidation tracker's triggers after beginning; this stub does
     * not, and its tracker does nothing.
     */
    public void beginTransaction() { assertNotMainThread(); mOpenHelper.getWritableDatabase().beginTransaction(); }
    /**
     * The library refreshes the invalidation tracker once the outermost transaction ends; this
     * stub only ends the transaction.
     */
    public void endTransaction() { mOpenHelper.getWritableDatabase().endTransaction(); }
    public void setTransactionSuccessful() { mOpenHelper.getWritableDatabase().setTransactionSuccessful(); }
    public boolean inTransaction() { return mOpenHelper.getWritableDatabase().inTransaction(); }

    protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) { mInvalidationTracker.internalInit(db); }

    public abstract static class Callback {
        public void onCreate(SupportSQLiteDatabase db) {}
        public void onOpen(SupportSQLiteDatabase db) {}
    }

    /**
     * This builder has no addMigrations, so with requireMigration left true any version change
     * throws in RoomOpenHelper.
     */
    public static class Builder<T extends RoomDatabase> {
        private final Context mContext;
        private final Class<T> mDatabaseClass;
        private final String mName;
        private final ArrayList<Callback> mCallbacks = new ArrayList<>();
        private boolean mAllowMainThreadQueries, mRequireMigration = true;

        Builder(Context context, Class<T> klass, String name) {
            mContext = context;
            mDatabaseClass = klass;
            mName = name;
        }

        public Builder<T> allowMainThreadQueries() { mAllowMainThreadQueries = true; return this; }
        public Builder<T> fallbackToDestructiveMigration() { mRequireMigration = false; return this; }
        public Builder<T> addCallback(Callback callback) { mCallbacks.add(callback); return this; }

        public T build() {
            if (mContext == null) throw new IllegalArgumentException("Cannot provide null context for the database.");
            String pkg = mDatabaseClass.getPackage() == null ? "" : mDatabaseClass.getPackage().getName();
            String rest = mDatabaseClass.getCanonicalName();
            if (!pkg.isEmpty()) rest = rest.substring(pkg.length() + 1);
            String implName = (pkg.isEmpty() ? "" : pkg + ".") + rest.replace('.', '_') + "_Impl";
            T db;
            try {
                db = mDatabaseClass.cast(Class.forName(implName, true, mDatabaseClass.getClassLoader()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot find implementation for " + mDatabaseClass.getCanonicalName() + ". " + implName + " does not exist", e);
            }
            // This always uses the framework factory, since the builder has no openHelperFactory
            // setter as the library's builder does.
            db.init(new DatabaseConfiguration(mContext, mName, new FrameworkSQLiteOpenHelperFactory(), mCallbacks, mAllowMainThreadQueries, mRequireMigration));
            return db;
        }
    }
}
