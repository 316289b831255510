/*
 * Static helpers with no shared state: lenient parsing of strings into numbers and booleans that
 * falls back to a default, null and emptiness checks, and array lookups. It also parses URL query
 * strings, which feed findURLQueryParam and fromUrlQuery, builds code-to-message tables from
 * string-array resources, and checks email and mobile-number patterns.
 */
package com.netease.am.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.am.expose.MethodReserved;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class Commons implements MethodReserved {

	/**
	 * Only "true" or "false" in any letter case are parsed; anything else, including "1" or "yes",
	 * yields defaultValue.
	 */
	public static boolean asBool(String value, boolean defaultValue) {
		try {
			if (!TextUtils.isEmpty(value)
					&& ("true".equalsIgnoreCase(value) || "false"
							.equalsIgnoreCase(value))) {
				return Boolean.valueOf(value);
			} else {
				return defaultValue;
			}

		} catch (Exception e) {
		}

		return defaultValue;
	}

	/**
	 * A null or malformed value throws inside valueOf and is answered with defaultValue; the
	 * float, int and long variants below behave the same way.
	 */
	public static double asDouble(String value, double defaultValue) {
		try {
			return Double.valueOf(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float asFloat(String value, float defaultValue) {
		try {
			return Float.valueOf(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int asInt(String value, int defaultValue) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long asLong(String value, long defaultValue) {
		try {
			return Long.valueOf(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean classInstanceOf(Class<?> who, Class<?> parent) {
		if (notNull(who, parent)) {
			return parent.isAssignableFrom(who);
		}
		return false;
	}

	public static String delHiddenStr(String str) {
		// Although \s* can match empty text, replaceAll still strips every whitespace run, so "a
		// b\tc" becomes "abc".
		Matcher matcher = Pattern.compile("\\s*|\t|\r|\n").matcher(str);
		return matcher.replaceAll("");
	}

	/**
	 * XML文件字符串错误码数据需要事先配置，其格式为： code - message
	 * 
	 * <pre>
	 * {@code
	 * <string-array name="error_message_both2_login_result">
	 *    <item>901  -  User Name Not Exist.</item>
	 *    <item>903  -  Wrong Password.</item>
	 *    <item>906  -  Need Captcha Auth.</item>
	 * </string-array>
	 * 
	 * <string-array name="error_message_mobilesecure_regGetSecCode_result">
	 * 	  <item>411  -  mobile phone format error</item>
	 * </string-array>
	 * } 
	 * </pre>
	 * 
	 * @param messageArrayIds
	 *            string-array 列表
	 */
	public static SparseArray<String> errorMessageMap(Context context,
			int... messageArrayIds) {
		SparseArray<String> messageMap = new SparseArray<String>();
		if (messageArrayIds != null) {
			for (int resId : messageArrayIds) {
				String[] messageArr = context.getResources().getStringArray(
						resId);
				if (messageArr != null) {
					for (String item : messageArr) {
						// 结果为{错误码, 错误信息}
						String[] kv = item.split("-");

						// 格式必须是：错误码和错误信息两部分
						if (kv.length != 2) {
							// An extra hyphen inside the message also produces more than two
							// parts, so such an item throws here.
							throw new RuntimeException(
									"The format of error code&message array's item must be {code}-{message}");
						}

						int code = 0;
						try {
							code = Integer.valueOf(kv[0].trim());
						} catch (Exception e) {
							throw new NumberFormatException(
									"Can not convert code " + kv[0]
											+ " into integer");
						}
						// Only the code is trimmed: "901  -  Wrong Password." stores "  Wrong
						// Password." with its leading spaces, and a code repeated in a later item
						// overwrites the earlier message.
						messageMap.put(code, kv[1]);
					}
				}
			}
		}

		return messageMap;
	}

	/**
	 * Parses the whole query on each call; returns null when either argument is empty or the key
	 * is absent, and "" for a key written without a value.
	 */
	public static String findURLQueryParam(String queryString, String queryItem) {
		if (notEmpty(queryString, queryItem)) {
			Map<String, String> paramMap = parseURLQueryParam(queryString);
			return paramMap.get(queryItem);
		}
		return null;
	}

	/**
	 * Goes through JSON: the string map is serialized with LiteJson and read back as cls, so every
	 * value arrives as a JSON string.
	 */
	public static <T> T fromUrlQuery(String queryString, Class<T> cls) {
		Map<String, String> paramMap = parseURLQueryParam(queryString);
		if (paramMap != null) {
			String json = LiteJson.toJson(paramMap);
			if (!TextUtils.isEmpty(json)) {
				return LiteJson.fromJson(json, cls);
			}
		}

		return null;
	}

	/**
	 * Resolving the host name can block on a network lookup; a null url returns the text "URL
	 * INVALID" instead of an address.
	 */
	public static String getHostIP(URL url) throws UnknownHostException {
		if (url != null) {
			InetAddress addr = InetAddress.getByName(url.getHost());
			return addr.getHostAddress();
		}
		return "URL INVALID";
	}

	public static boolean inArray(int who, int[] array) {
		if (array == null) {
			return false;
		}

		for (int i : array) {
			if (i == who) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断元素是否在数组中
	 */
	public static <T> boolean inArray(T who, T[] array) {
		if (array == null || who == null) {
			return false;
		}

		for (T i : array) {
			if (who.equals(i)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 获取目标对象在数组中的索引
	 * 
	 * @param <T>
	 *            对象类型
	 */
	public static <T> int indexInArray(T[] arrays, T target) {
		// Both arrays and target must be non-null, since the loop and target.equals dereference
		// them; returns the first matching index, or -1 when none matches.
		int index = 0;
		for (T i : arrays) {
			if (target.equals(i)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public static boolean isCollectionEmpty(Collection c) {
		return c == null || c.size() == 0;
	}

	public static boolean isMapEmpty(Map m) {
		return m == null || m.size() == 0;
	}

	/**
	 * 获取JSON中某键对应的值，取值失败（如键不存在）时返回空字符串
	 */
	public static Object jsonValue(JSONObject json, String key) {
		try {
			return json.get(key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Strings must also be non-empty, while other objects need only be non-null; a call with no
	 * arguments returns true.
	 */
	public static boolean notEmpty(Object... args) {
		for (Object o : args) {
			if (o == null) {
				return false;
			}

			if (o instanceof String && TextUtils.isEmpty((String) o)) {
				return false;
			}
		}

		return true;
	}

	public static boolean notNull(Object... args) {
		for (Object o : args) {
			if (o == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 解析url中的参数信息
	 * 
	 * @param queryString
	 *            url请求约定参数格式：key1=value1&key2=value2&key3=value3 ...
	 * @return 难以区分无值参数和值为空的参数， 0 <=> ? 1 => ?key key => value
	 */
	@NonNull
	public static Map<String, String> parseURLQueryParam(String queryString) {
		if (!notEmpty(queryString)) {
			return new HashMap<String, String>(0);
		}
		String[] params = queryString.split("&");
		Map<String, String> paramMap = new HashMap<String, String>(
				params.length);
		for (String param : params) {
			// "a=1" maps a to "1"; "b" and "b=" both map b to "" because split drops trailing
			// empty parts; "c=x=y" splits into three parts and is skipped. Values are not
			// URL-decoded, and a repeated key keeps its last value.
			String[] item = param.split("=");
			String value = null;
			if (item.length == 2) {
				value = item[1];
			} else if (item.length == 1) {
				value = "";
			} else {
				continue;
			}

			paramMap.put(item[0], value);
		}

		return paramMap;
	}

	/**
	 * 数组元素交换。
	 * 
	 * @param <T>
	 *            类型
	 * @param beans
	 *            待交换的集合。
	 * @param one
	 *            第一个位置索引
	 * @param other
	 *            第二个位置索引
	 * @return true:交换成功; false:交换失败。
	 */
	public static <T> boolean swap(List<T> beans, int one, int other) {
		// Out-of-range indexes throw from get; a null at either slot leaves the list unchanged and
		// returns false.
		T oneT = beans.get(one);
		T otherT = beans.get(other);
		if (oneT == null || otherT == null) {
			return false;
		}
		beans.set(one, otherT);
		beans.set(other, oneT);
		return true;
	}

	/**
	 * 验证邮箱
	 * 
	 * @param email
	 *            待验证邮箱
	 * @return true 邮箱格式正确 ，false 邮箱格式错误
	 */
	public static boolean verifyEmail(String email) {
		if (email == null) {
			return false;
		}
		Pattern p = Pattern
				.compile("([0-9a-zA-Z_])+(\\.[0-9a-zA-Z_]+)*@([0-9a-zA-Z])+(\\.[a-zA-Z0-9]+)+");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean vertifyMobileNumber(String num) {
		if (TextUtils.isEmpty(num)) {
			return false;
		}
		// Accepts exactly eleven digits starting with 1; empty or null input returns false before
		// matching.
		Pattern p = Pattern.compile("^[1][0-9]{10}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
}
