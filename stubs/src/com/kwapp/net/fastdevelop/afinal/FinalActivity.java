/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.afinal;

import android.view.View;

import com.kwapp.net.fastdevelop.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;

public class FinalActivity {

	/**
	 * Sets each @ViewInject field of target to the view with that id under sourceView.
	 */
	public static void initInjectedView(Object target, View sourceView) {
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				field.setAccessible(true);
				try {
					field.set(target, sourceView.findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
