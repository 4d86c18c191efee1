/*
 * Marks fields by a runtime-retained annotation, so code can find them through reflection.
 */
package com.bravafen.engagement.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SaveState {

}
