package com.ixteren.front.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON工具类
 */
public class JSONUtils {

	/**
	 * 将json格式的字符串转换成bean
	 * 
	 * @param json
	 *            a json string
	 * @param clazz
	 *            the class type of bean
	 * @return the bean, or null if {@code json} is null or cannot be parsed.
	 */
	public static Object toObject(String json, Class<?> clazz) {
		Object object = null;
		Gson gson = new Gson();

		try {
			// JsonSyntaxException extends JsonParseException, so malformed text also returns null;
			// callers must check for null.
			object = gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 针对泛型
	 */
	public static Object toObject(String json, TypeReference<?> typeReference) {
		Object object = null;
		Gson gson = new Gson();
		try {
			object = gson.fromJson(json, typeReference.getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return object;
	}

}
