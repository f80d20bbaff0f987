/*
 * Parses JSON text with Gson and hands values back as text. A shared Gson instance replaces its
 * String adapter, so any JSON value can fill a String field of an entity. toText turns primitives
 * into their string form and objects or arrays into their JSON text. Every public method catches
 * parsing failures and returns a fallback.
 */
package com.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Json解析：取到的值都是文本（数字为其文本，嵌套的对象、数组为其json文本），非json的输入不抛异常
 */
public class JsonUtil {

	/** String字段接受任何json值：数字为其文本，对象、数组为其json文本 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			// Reading a whole element lets a number or nested object land in a String field
			// instead of failing the parse.
			return toText(JsonParser.parseReader(in));
		}
	}).create();

	private static String toText(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/** 取键对应的值，键不存在或不是json时返回"" */
	public static String getJsonValueByKey(String json, String key) {
		return getJsonValueByKey(json, key, "");
	}

	/** 取键对应的值，键不存在或不是json时返回defaultValue */
	public static String getJsonValueByKey(String json, String key, String defaultValue) {
		try {
			// Example: for {"a":{"b":2}} and key "a" the result is {"b":2}; a missing key or a
			// JSON null gives null here, and so defaultValue.
			String value = toText(JsonParser.parseString(json).getAsJsonObject().get(key));
			return value == null ? defaultValue : value;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/** json对象转为实体，不是json时返回null */
	public static <T> T toObject(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	/** json数组转为实体列表，不是json时返回空列表 */
	public static <T> List<T> toObjectList(String jsonArray, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			for (JsonElement element : JsonParser.parseString(jsonArray).getAsJsonArray()) {
				// Elements converted before a failure stay in the returned list.
				list.add(gson.fromJson(element, clazz));
			}
		} catch (Exception e) {
		}
		return list;
	}
}
