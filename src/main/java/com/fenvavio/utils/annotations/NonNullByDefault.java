package com.fenvavio.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation can be applied to a package, class or method to indicate that the fields,
 * methods and parameters in that element should be considered by default to be non-null.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface NonNullByDefault {
}
