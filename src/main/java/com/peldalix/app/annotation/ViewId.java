/*
 * Kept at runtime so BaseActivity can read it by reflection; it marks fields, and value is the
 * view id.
 */
package com.peldalix.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The id of the view that BaseActivity puts into the marked field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewId {
	int value();
}
