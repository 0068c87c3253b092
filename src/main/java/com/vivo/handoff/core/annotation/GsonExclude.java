package com.vivo.handoff.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Leaves a field out of the hand-off JSON when written, when read, or both. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GsonExclude {
    boolean serializeExclude() default true;

    boolean deserializeExclude() default true;
}
