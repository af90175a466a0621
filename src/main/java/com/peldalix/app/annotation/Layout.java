/*
 * Runtime retention is needed because BaseActivity reads it by reflection; it marks types only,
 * with the layout id as value.
 */
package com.peldalix.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout resource that BaseActivity sets as the activity's content view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
	int value();
}
