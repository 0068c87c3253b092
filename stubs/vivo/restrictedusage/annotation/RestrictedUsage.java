package vivo.restrictedusage.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the vendor framework's marker of a feature limited to some regions. */
@Retention(RetentionPolicy.CLASS)
public @interface RestrictedUsage {
    int supportRegions();
}
