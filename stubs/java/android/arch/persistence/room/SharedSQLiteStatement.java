// Stand-in for Room's SharedSQLiteStatement (not served on Maven Central): one compiled statement reused by a generated adapter.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final RoomDatabase mDatabase;
    private final AtomicBoolean mInUse = new AtomicBoolean(false);
    private volatile SupportSQLiteStatement mStmt;

    public SharedSQLiteStatement(RoomDatabase database) { mDatabase = database; }

    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        mDatabase.assertNotMainThread();
        if (!mInUse.compareAndSet(false, true)) return mDatabase.compileStatement(createQuery());
        if (mStmt == null) mStmt = mDatabase.compileStatement(createQuery());
        return mStmt;
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == mStmt) mInUse.set(false);
    }
}
