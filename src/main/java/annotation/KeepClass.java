package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class whose names must stay as written (they are read by name, e.g. over the link). */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface KeepClass {
}
