/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
