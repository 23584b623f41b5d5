// Stand-in for Room's RoomSQLiteQuery (not served on Maven Central): a generated query's SQL and its bound arguments.
package android.arch.persistence.room;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteQuery;
import java.util.Arrays;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    private final String mQuery;
    private final Object[] mArgs;

    private RoomSQLiteQuery(String query, int argCount) {
        mQuery = query;
        mArgs = new Object[argCount];
    }

    /**
     * This allocates a new query on each call, while the library reuses pooled instances by
     * argument count; release here only clears the arguments rather than returning the instance to
     * a pool.
     */
    public static RoomSQLiteQuery acquire(String query, int argumentCount) { return new RoomSQLiteQuery(query, argumentCount); }
    public void release() { clearBindings(); }

    @Override public String getSql() { return mQuery; }
    @Override public int getArgCount() { return mArgs.length; }

    @Override public void bindNull(int index) { mArgs[index - 1] = null; }
    @Override public void bindLong(int index, long value) { mArgs[index - 1] = value; }
    @Override public void bindDouble(int index, double value) { mArgs[index - 1] = value; }
    @Override public void bindString(int index, String value) { mArgs[index - 1] = value; }
    @Override public void bindBlob(int index, byte[] value) { mArgs[index - 1] = value; }
    @Override public void clearBindings() { Arrays.fill(mArgs, null); }
    @Override public void close() {}

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int i = 1; i <= mArgs.length; i++) {
            Object a = mArgs[i - 1];
            if (a == null) program.bindNull(i);
            else if (a instanceof Long) program.bindLong(i, (Long) a);
            else if (a instanceof Double) program.bindDouble(i, (Double) a);
            else if (a instanceof String) program.bindString(i, (String) a);
            else program.bindBlob(i, (byte[]) a);
        }
    }
}
