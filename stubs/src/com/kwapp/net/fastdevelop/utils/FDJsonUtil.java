/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FDJsonUtil {

	/**
	 * The value under key as text; null when the key is absent or json is not an object.
	 */
	public static String getString(String json, String key) {
		JsonElement value = get(json, key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * The array under key mapped onto beans of the given class; null when there is none.
	 */
	public static <T> List<T> toBean(String json, String key, Class<T> cls) {
		JsonElement value = get(json, key);
		if (value == null || !value.isJsonArray()) {
			return null;
		}
		return new Gson().fromJson(value, TypeToken.getParameterized(List.class, cls).getType());
	}

	private static JsonElement get(String json, String key) {
		try {
			JsonElement root = JsonParser.parseString(json);
			return root.isJsonObject() ? root.getAsJsonObject().get(key) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
