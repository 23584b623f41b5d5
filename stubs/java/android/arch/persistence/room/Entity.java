// Stand-in for Room's @Entity (android.arch.persistence.room, not served on Maven Central): marks a class stored as a table.
package android.arch.persistence.room;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Entity {
    String tableName() default "";
}
