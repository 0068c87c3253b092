package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that is called only by reflection (an event-bus subscriber), so shrinking must keep it. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface UsedByReflection {
}
