/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.utils;

import android.util.Log;

public class Debug {

	public static void Log(String msg) {
		Log.d("Debug", msg);
	}
}
