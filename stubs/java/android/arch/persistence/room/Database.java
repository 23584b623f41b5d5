// Stand-in for Room's @Database (android.arch.persistence.room, not served on Maven Central): marks a RoomDatabase with its entities and schema version.
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Database {
    Class<?>[] entities();
    int version();
    boolean exportSchema() default true;
}
