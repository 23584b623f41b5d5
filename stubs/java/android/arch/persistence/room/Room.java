// Stand-in for Room's Room entry point (not served on Maven Central): makes the builder of a RoomDatabase.
package android.arch.persistence.room;

import android.content.Context;

public class Room {
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        if (name == null || name.trim().isEmpty()) throw new IllegalArgumentException("Cannot build a database with null or empty name.");
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
