// Stand-in for Support SQLite's SupportSQLiteOpenHelper (not served on Maven Central): opens a database and hands create/upgrade/open to a Callback.
package android.arch.persistence.db;

import android.content.Context;
import android.database.sqlite.SQLiteException;

public interface SupportSQLiteOpenHelper {
    SupportSQLiteDatabase getWritableDatabase();
    void close();

    /**
     * Unlike the library's Callback, this one has no onCorruption hook, so nothing here deletes a
     * corrupted database's files.
     */
    abstract class Callback {
        public final int version;
        public Callback(int version) { this.version = version; }
        public void onConfigure(SupportSQLiteDatabase db) {}
        public abstract void onCreate(SupportSQLiteDatabase db);
        public abstract void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion);
        public void onDowngrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
            throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }
        public void onOpen(SupportSQLiteDatabase db) {}
    }

    class Configuration {
        public final Context context;
        public final String name;
        public final Callback callback;

        Configuration(Context context, String name, Callback callback) {
            this.context = context;
            this.name = name;
            this.callback = callback;
        }

        public static Builder builder(Context context) { return new Builder(context); }

        public static class Builder {
            private final Context mContext;
            private String mName;
            private Callback mCallback;
            Builder(Context context) { mContext = context; }
            public Builder name(String name) { mName = name; return this; }
            public Builder callback(Callback callback) { mCallback = callback; return this; }
            public Configuration build() {
                if (mCallback == null) throw new IllegalArgumentException("Must set a callback to create the configuration.");
                if (mContext == null) throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
                return new Configuration(mContext, mName, mCallback);
            }
        }
    }

    interface Factory {
        SupportSQLiteOpenHelper create(Configuration configuration);
    }
}
