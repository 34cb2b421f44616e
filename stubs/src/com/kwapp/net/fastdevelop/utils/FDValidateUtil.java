/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.utils;

public class FDValidateUtil {

	/**
	 * Whether text is all digits; a length above 0 also asks for exactly that many.
	 */
	public static boolean isDigit(String text, int length) {
		return text != null && text.matches(length > 0 ? "\\d{" + length + "}" : "\\d+");
	}
}
