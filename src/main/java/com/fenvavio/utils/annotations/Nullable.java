package com.fenvavio.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks that the annotated field, method result or parameter may be null.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
