package com.ixteren.front.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具集合.
 * 
 */
public class StringUtils {

	private StringUtils() {
	}
	
	public static String formatCurrency(String currency) {
		return formatCurrency(currency, null);
	}
	
	public static String formatCurrency(String currency, Locale locale) {
		double val = 0.0;
		// Null, empty or non-matching text formats as 0.0. The pattern accepts an optional minus
		// sign, then either a number not starting with 0 or a single 0, each with an optional
		// fraction: "12.50" and "-0.5" pass, "012" and "1e3" fall back to 0, and "5." passes and
		// parses as 5.0.
		if (currency != null && 
				!"".equals(currency) && validInput(currency, "^-?[1-9]\\d*(\\.\\d*)?$|^-?0(\\.\\d*)?$")) {
			val = Double.parseDouble(currency);
		}
		return formatCurrency(val, locale);
	}

	public static String formatCurString(double currency) {
		return formatCurrency(currency, null);
	}
	
	/**
	 * Formats currency, according to a specified locale.
	 * if locale is null, use default locale.
	 * 
	 * @param currency
	 * @param locale, english US: Locale.US, chinese PRC: Locale.CHINA
	 * @return
	 */
	public static String formatCurrency(double currency, Locale locale) {
		NumberFormat currencyFormat = null;
		// A null locale selects the JVM default locale, so the symbol and separators follow the
		// device settings.
		if (locale == null) {
			currencyFormat = NumberFormat.getCurrencyInstance();
		} else {
			currencyFormat = NumberFormat.getCurrencyInstance(locale);
		}
		return currencyFormat.format(currency);
	}

	/**
	 * generate MD5 string.
	 * 
	 * @param source
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
	public static String generateMD5Str(String source)
			throws NoSuchAlgorithmException {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };

		// If no provider supplies MD5, getInstance throws NoSuchAlgorithmException, which is
		// passed on to the caller.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(source.getBytes());// 使用平台的默认字符集将此 String 编码为 byte
										// 序列，并将结果存储到一个新的 byte 数组中
		byte byteSource[] = md.digest();// 通过执行诸如填充之类的最终操作完成哈希计算
		char tempStr[] = new char[32];
		int k = 0;
		// An MD5 digest is always 16 bytes, so the loop fills exactly the 32 chars of tempStr,
		// high nibble first.
		for (int i = 0; i < 16; ++i) {
			byte tempByte = byteSource[i];
			// The byte is sign-extended to int before the shift, and & 0xf keeps only the wanted
			// nibble: byte 0xA5 (-91) becomes 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, which masks to
			// 0xA, so the pair written is 'a', '5'.
			tempStr[k++] = hexDigits[tempByte >>> 4 & 0xf];
			tempStr[k++] = hexDigits[tempByte & 0xf];
		}
		String result = new String(tempStr);
		return result;
	}

	/**
	 * verify input data.
	 * 
	 * @param inputData
	 *            input.
	 * @param regex
	 *            regular expression.
	 * @return true if matched, false otherwise.
	 */
	public static boolean validInput(String inputData, String regex) {
		// The pattern is compiled on every call, and matches() needs the whole input to match, not
		// just a prefix.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(inputData);
		return matcher.matches();
	}
	
	public static String chineseToUnicode(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			if (19968 <= ch && ch <= 171941) {// 汉字
				str += "\\u" + Integer.toHexString(ch);
			} else {// 非汉字
				str += s.charAt(i);
			}
		}
		return str;
	}

	/**
	 * Escapes every char of the string as a unicode escape sequence.
	 * 
	 * @param unicode
	 * @return escaped string.
	 */
	public static String encodeUnicode(String unicode) {
		String str = "";
		for (int i = 0; i < unicode.length(); i++) {
			int ch = (int) unicode.charAt(i);
			str += String.format("\\u%04x", ch);
		}
		return str;
	}

	/**
	 * Always returns an empty string.
	 * 
	 * @param unicodeStr
	 * @return empty string.
	 */
	public static String decodeUnicode(String unicodeStr) {
		return "";
	}

	/**
	 * 从inputStream读取字节流并按指定编码转成字符串
	 * 
	 * @param inputStream
	 *            输入流
	 * @param encode
	 *            编码
	 * @return 读取到的字符串
	 */
	public static String inputStreamToString(InputStream inputStream,
			String encode) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			int value = 0;
			// Reads one byte per call until read returns -1 at end of stream, buffering the whole
			// content in memory before decoding.
			while ((value = inputStream.read()) != -1) {
				outStream.write(value);
			}
			outStream.flush();
			// An unknown encode name throws UnsupportedEncodingException, an IOException, and the
			// finally block still closes both streams.
			return new String(outStream.toByteArray(), encode);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	/**
	 * 从输入json字符串生成筛选过的list
	 * 
	 * @param str
	 *            待解析json字符串
	 * @return 解析String字符串json生成的List
	 */
	public static List<Object> filteredJson(String str) {
		Object obj = StringUtils.parseJson(str);
		List<Object> result = null;
		// A single JSON object becomes a one-element list and an array is returned as parsed; a
		// primitive, a JSON null or unparsable text gives null.
		if (obj instanceof Map) {
			result = new ArrayList<Object>();
			result.add(obj);
		} else if (obj instanceof List) {
			result = (List<Object>) obj;
		}
		return result;
	}

	/**
	 * 从输入json字符串生成筛选过的map
	 * 
	 * @param str
	 *            待解析json字符串
	 * @return 解析String字符串json生成的Map、List或字符串
	 */
	public static Object parseJson(String str) {
		Object obj = null;
		JsonParser parser = new JsonParser();
		try {
			JsonElement jsonElement = parser.parse(str);
			if (jsonElement != null) {
				if (jsonElement.isJsonArray()) {
					obj = parseJsonArray(jsonElement.getAsJsonArray());
				} else if (jsonElement.isJsonObject()) {
					obj = parseJsonObject(jsonElement.getAsJsonObject());
				} else {
					// Numbers and booleans come back as text, e.g. 3 gives "3" and true gives
					// "true".
					obj = jsonElement.getAsJsonPrimitive().getAsString();
				}
			}
		} catch (Exception e) {
			// Any exception is swallowed and null is returned, including malformed JSON. A
			// top-level JSON null is neither array nor object, so getAsJsonPrimitive throws and
			// that case also yields null.
			return obj;
		}
		return obj;
	}
	/**
	 * 从输入json元素(jsonArray或jsonObject)生成筛选过的list
	 * 
	 * @param jsonElement
	 *            待解析jsonElement
	 * @return 解析jsonElement生成的List
	 */
	public static List<Object> filteredJson(JsonElement jsonElement) {
		Object obj = StringUtils.parseJson(jsonElement);
		List<Object> result = null;
		if (obj instanceof Map) {
			result = new ArrayList<Object>();
			result.add(obj);
		} else if (obj instanceof List) {
			result = (List<Object>) obj;
		}
		return result;
	}

	/**
	 * 从输入json元素(jsonArray或jsonObject)生成筛选过的map
	 * 
	 * @param jsonElement
	 *            待解析jsonElement
	 * @return 解析jsonElement生成的Map、List或字符串
	 */
	public static Object parseJson(JsonElement jsonElement) {
		// A JSON null matches none of the checks and returns null; unlike parseJson(String),
		// nothing here is caught.
		Object obj = null;
		if (jsonElement.isJsonArray()) {
			obj = parseJsonArray(jsonElement.getAsJsonArray());
		} else if (jsonElement.isJsonObject()) {
			obj = parseJsonObject(jsonElement.getAsJsonObject());
		} else if (jsonElement.isJsonPrimitive()) {
			obj = jsonElement.getAsJsonPrimitive().getAsString();
		}
		return obj;
	}

	/**
	 * Recursively converts each element. JSON nulls inside the array match no branch and are
	 * dropped, so [1,null,2] becomes ["1","2"].
	 */
	private static List<Object> parseJsonArray(JsonArray jsonArray) {
		List<Object> list = new ArrayList<Object>();
		Iterator<JsonElement> jsonElements = jsonArray.iterator();
		while (jsonElements.hasNext()) {
			JsonElement jsonElement = jsonElements.next();
			boolean isJsonPrimitive = jsonElement.isJsonPrimitive();
			if (jsonElement.isJsonArray()) {
				list.add(parseJsonArray(jsonElement.getAsJsonArray()));
			} else if (jsonElement.isJsonObject()) {
				list.add(parseJsonObject(jsonElement.getAsJsonObject()));
			} else if (isJsonPrimitive) {
				list.add(jsonElement.getAsJsonPrimitive().getAsString());
			}
		}
		return list;
	}

	/**
	 * Members go into a HashMap, so key order is not kept. Nested values recurse, and a JSON null
	 * value becomes "" instead of being dropped as parseJsonArray does.
	 */
	private static Map<String, Object> parseJsonObject(JsonObject jsonObject) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
			if (e.getValue().isJsonArray()) {
				jsonMap.put(e.getKey(),
						parseJsonArray(e.getValue().getAsJsonArray()));
			} else if (e.getValue().isJsonObject()) {
				jsonMap.put(e.getKey(),
						parseJsonObject(e.getValue().getAsJsonObject()));
			} else if (e.getValue().isJsonNull()) {
				jsonMap.put(e.getKey(), "");
			} else {
				jsonMap.put(e.getKey(), e.getValue().getAsJsonPrimitive()
						.getAsString());
			}
		}
		return jsonMap;
	}
}
