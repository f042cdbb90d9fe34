/*
 * Converts values to and from URL-form key/value pairs. Encoding walks a value recursively:
 * scalars as defined by isPrimitive become one key=value pair, arrays and collections repeat their
 * key, and maps and bean getters extend it with dotted names. Decoding takes a map from key to
 * string values, either given directly or parsed from a Reader by parseQuery, and rebuilds each
 * value from its declared class. Scalars, arrays and collections come from one key, while maps and
 * beans come from keys under a dotted prefix. Argument i is named by its index, and the first uses
 * the empty name, which getParameter reads as key "0".
 */
package com.alibaba.dubbo.rpc.http.codec.support;

import com.alibaba.dubbo.rpc.http.codec.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表单编解码器。
 * <p>
 * 支持基本数据类型、数组、Collection和Map。
 * <p>
 * 注：表单的键不能为空。
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FormCodec extends MapCodec {

	// Returned by getContentType in place of the base class's "text/form".
	public static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	// Each match is an optional '&' or '=' separator, optional whitespace, then a token free of
	// '&', '=' and whitespace; "a=1&b=2" yields ("", "a"), ("=", "1"), ("&", "b"), ("=", "2"),
	// plus empty matches that parseQuery skips.
	private static Pattern QUERY_PATTERN = Pattern.compile("([&=]?)\\s*([^&=\\s]*)");

	private static void encodeValues(StringBuilder sb, Object[] value, String property) throws Exception {
		if (value == null || value.length == 0) {
			return;
		}
		for (int i = 0; i < value.length; i++) {
			// The first value is written with the empty name and the rest under their index, e.g.
			// {5, bean} gives "0=5" then keys such as "1.name=x".
			encodeValue(sb, Array.get(value, i), i == 0 ? "" : String.valueOf(i));
		}
	}

	private static void encodeValue(StringBuilder sb, Object value, String property) throws Exception {
		// Null values produce no pair at all, so decoding later sees the key as missing and falls
		// back to defaults.
		if (value == null) {
			return;
		}
		Class<?> type = value.getClass();
		if (isPrimitive(type)) {
			// The '&' separator goes only between pairs, never before the first one in the
			// builder.
			if (sb.length() > 0) {
				sb.append("&");
			}
			// A scalar with an empty name is written under key "0", matching the key getParameter
			// reads for the first argument.
			sb.append(URLEncoder.encode(property == null || property.length() <= 0 ? "0" : property, "UTF-8"));
			sb.append("=");
			// Dates use the pattern "yyyy-MM-dd HH:mm:ss", which parseDate tries first on
			// decoding.
			sb.append(URLEncoder.encode(value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : String.valueOf(value), "UTF-8"));
		} else if (type.isArray()) {
			// Array and collection elements repeat the same key, e.g. name "1" with int[]{3,4}
			// gives "1=3&1=4".
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++) {
				encodeValue(sb, Array.get(value, i), property);
			}
		} else if (Collection.class.isAssignableFrom(type)) {
			Collection<Object> collection = (Collection<Object>) value;
			for (Object item : collection) {
				encodeValue(sb, item, property);
			}
		} else if (Map.class.isAssignableFrom(type)) {
			Map<Object, Object> map = (Map<Object, Object>) value;
			for (Map.Entry<Object, Object> entry : map.entrySet()) {
				String key = String.valueOf(entry.getKey());
				// Map keys are appended with a dot, e.g. name "1" and {a=2} give "1.a=2", and an
				// empty name gives just "a=2".
				encodeValue(sb, entry.getValue(), property == null || property.length() <= 0 ? key : property + "." + key);
			}
		} else {
			// Any other object is flattened through its getters; a non-public class yields no
			// properties and so writes nothing.
			Map<String, Object> properties = getProperties(value);
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				encodeValue(sb, entry.getValue(), property == null || property.length() <= 0 ? entry.getKey() : property + "." + entry.getKey());
			}
		}
	}

	private static Object[] decodeValues(Class<?>[] type, Map<String, String[]> params, String property) throws Exception {
		Object[] ret = new Object[type.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = decodeValue(type[i], params, i == 0 ? "" : String.valueOf(i));
		}
		return ret;
	}

	private static Object decodeValue(Class<?> type, Map<String, String[]> params, String property) throws Exception {
		if (isPrimitive(type)) {
			String[] values = getParameter(params, property);
			// A missing key passes null, which convertValue turns into the type's default, such as
			// 0 or false.
			return convertValue(values == null || values.length == 0 ? null : values[0], type);
		} else if (type.isArray()) {
			String[] values = getParameter(params, property);
			Class<?> comp = type.getComponentType();
			// A missing key gives a zero-length array rather than null.
			int length = values == null ? 0 : values.length;
			Object array = Array.newInstance(comp, length);
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					Object value = convertValue(values[i], comp);
					Array.set(array, i, value);
				}
			}
			return array;
		} else if (Collection.class.isAssignableFrom(type)) {
			String[] values = getParameter(params, property);
			int length = values == null ? 0 : values.length;
			Collection<Object> collection;
			if (type == Collection.class || type == List.class) {
				collection = new ArrayList<Object>();
			} else if (type == Set.class) {
				collection = new HashSet<Object>();
			} else {
				// Other collection types are built through their no-arg constructor, and the
				// elements are added as raw strings without conversion.
				collection = (Collection) type.newInstance();
			}
			if (length > 0) {
				for (int i = 0; i < length; i++) {
					collection.add(values[i]);
				}
			}
			return collection;
		} else if (Map.class.isAssignableFrom(type)) {
			// Map entries come from keys under "name.", or from the whole parameter map when the
			// name is empty.
			Map<String, String[]> sub = getSubParameterMap(params, property == null || property.length() <= 0 ? "" : property + ".");
			Map<Object, Object> map;
			if (type == Map.class) {
				map = new HashMap<Object, Object>();
			} else if (type == ConcurrentMap.class) {
				map = new ConcurrentHashMap<Object, Object>();
			} else {
				map = (Map) type.newInstance();
			}
			if (sub != null && sub.size() > 0) {
				for (Map.Entry<String, String[]> entry : sub.entrySet()) {
					String[] values = entry.getValue();
					if (values != null && values.length > 0) {
						Object value;
						Object key = entry.getKey();
						// A single value is guessed into Integer, Long, Float, Double or String;
						// several values become a typed array when every converted value shares
						// one class, e.g. ["1","2"] gives Integer[]{1,2} while ["1","x"] gives
						// Object[]{1,"x"}.
						if (values.length == 1) {
							value = convertValue(values[0]);
						} else {
							Object[] vs = new Object[values.length];
							Class<?> t = null;
							boolean same = true;
							for (int i = 0; i < values.length; i++) {
								vs[i] = convertValue(values[i]);
								if (vs[i] != null) {
									Class<?> c = vs[i].getClass();
									if (t == null) {
										t = c;
									} else if (c != t) {
										same = false;
									}
								}
							}
							if (same) {
								value = Array.newInstance(t, vs.length);
								for (int i = 0; i < vs.length; i++) {
									Array.set(value, i, vs[i]);
								}
							} else {
								value = vs;
							}
						}
						map.put(key, value);
					}
				}
			}
			return map;
		} else {
			// Beans need a no-arg constructor, and each public one-argument setXxx method is
			// filled from key "xxx", with the first letter lowercased and the name prefixed when
			// one is given.
			Object obj = type.newInstance();
			for (Method method : type.getMethods()) {
				String name = method.getName();
				if (Modifier.isPublic(method.getModifiers())
						&& method.getParameterTypes().length == 1
						&& name.length() > 3
						&& name.startsWith("set")) {
					String p = name.substring(3, 4).toLowerCase() + name.substring(4);
					Class<?> t = method.getParameterTypes()[0];
					String key = property == null || property.length() <= 0 ? p : property + "." + p;
					// 嵌套的对象属性只在表单带有其子键时解码，避免无法实例化的类型和自引用类型的无限递归
					if (isPrimitive(t) || t.isArray() || Collection.class.isAssignableFrom(t) || Map.class.isAssignableFrom(t)
							|| !getSubParameterMap(params, key + ".").isEmpty() || !getSubParameterMap(params, "0." + key + ".").isEmpty()) {
						Object value = decodeValue(t, params, key);
						method.invoke(obj, value);
					}
				}
			}
			return obj;
		}
	}

	private static Map<String, String[]> getSubParameterMap(Map<String, String[]> params, String prefix) {
		if (params == null) {
			return null;
		}
		// An empty prefix returns the same map, not a copy.
		if (prefix == null || prefix.length() == 0) {
			return params;
		}
		int len = prefix.length();
		Map<String, String[]> sub = new HashMap<String, String[]>();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String key = entry.getKey();
			// Keys equal to the prefix itself are left out, and the prefix is stripped: prefix
			// "a." turns {"a.b", "a.", "c"} into {"b"}.
			if (key.length() > len && key.startsWith(prefix)) {
				sub.put(key.substring(len), entry.getValue());
			}
		}
		return sub;
	}

	private static String[] getParameter(Map<String, String[]> params, String property) {
		if (property == null || property.length() == 0) {
			property = "0";
		}
		// Lookup order is the exact key, then "0." plus the key, then for key "0" any one value in
		// the map; e.g. decoding "x=5" as a lone int finds neither "0" nor "0.0" and takes ["5"],
		// giving 5.
		String[] values = params.get(property);
		if (values == null || values.length == 0) {
			// 再按第一个参数的前缀查找
			if (!property.matches("^\\d+\\.")) {
				values = params.get("0." + property);
			}
			// 仍未找到第一个参数时，取任意一个参数值
			if ((values == null || values.length == 0) && "0".equals(property) && params.size() > 0) {
				// The values are a map, so which entry comes first on this fallback is not defined
				// when the form has several keys.
				values = params.values().iterator().next();
			}
		}
		return values;
	}

	private static boolean isPrimitive(Class<?> type) throws Exception {
		// These types are written as a single key=value pair and read back through convertValue;
		// everything else is treated as an array, collection, map or bean.
		return type.isPrimitive()
				|| type.isEnum()
				|| type == Boolean.class
				|| type == Character.class
				|| type == Byte.class
				|| type == Short.class
				|| type == Integer.class
				|| type == Long.class
				|| type == Float.class
				|| type == Double.class
				|| type == String.class
				|| type == Date.class;
	}

	private static Object convertValue(String value) throws Exception {
		if (value == null) {
			return null;
		}
		if (value.matches("^[+\\-]?\\d+$")) {
			// Digit strings longer than ten characters or outside int range become Long:
			// "2147483648" overflows the int cast and gives Long, "12" gives Integer, and too many
			// digits for a long make Long.valueOf throw NumberFormatException.
			if (value.length() > 10 || Long.parseLong(value) != (int) Long.parseLong(value)) {
				return Long.valueOf(value);
			}
			return Integer.valueOf(value);
		} else if (value.matches("^[+\\-]?\\d{0,4}\\.\\d{1,2}$")) {
			return Float.valueOf(value);
		} else if (value.matches("^[+\\-]?\\d*\\.\\d+$")) {
			return Double.valueOf(value);
		}
		return value;
	}

	private static Object convertValue(String value, Class<?> type) throws Exception {
		if (type == boolean.class || type == Boolean.class) {
			// Null or empty input gives the type's default (false, '\0', zero, or null for Date
			// and enums); a char takes only the first character, and malformed numbers throw
			// NumberFormatException.
			return value == null || value.length() == 0 ? false : Boolean.parseBoolean(value);
		} else if (type == char.class || type == Character.class) {
			return value == null || value.length() == 0 ? '\0' : value.charAt(0);
		} else if (type == byte.class || type == Byte.class) {
			return value == null || value.length() == 0 ? (byte) 0 : Byte.parseByte(value);
		} else if (type == short.class || type == Short.class) {
			return value == null || value.length() == 0 ? (short) 0 : Short.parseShort(value);
		} else if (type == int.class || type == Integer.class) {
			return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
		} else if (type == long.class || type == Long.class) {
			return value == null || value.length() == 0 ? 0L : Long.parseLong(value);
		} else if (type == float.class || type == Float.class) {
			return value == null || value.length() == 0 ? 0F : Float.parseFloat(value);
		} else if (type == double.class || type == Double.class) {
			return value == null || value.length() == 0 ? 0D : Double.parseDouble(value);
		} else if (type == Date.class) {
			return value == null || value.length() == 0 ? null : parseDate(value);
		} else if (type.isEnum()) {
			// Enum constants must match their declared name exactly.
			return value == null || value.length() == 0 ? null : Enum.valueOf((Class<Enum>) type, value);
		} else {
			return value;
		}
	}

	private static Date parseDate(String value) throws ParseException {
		try {
			// Tries date and time, then date only, then time only; the last ParseException reaches
			// the caller.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(value);
			} catch (ParseException e1) {
				return new SimpleDateFormat("HH:mm:ss").parse(value);
			}
		}
	}

	/**
	 * 表单查询解析器
	 */
	private static Map<String, String[]> parseQuery(Reader reader) throws IOException {
		String query = readToString(reader);
		Matcher matcher = QUERY_PATTERN.matcher(query);
		// Repeated keys collect their values in order, e.g. "a=1&a=2&b=" gives {a=[1,2], b=[""]}.
		Map<String, List<String>> params = new HashMap<String, List<String>>();
		String key = null;
		while (matcher.find()) {
			String separator = matcher.group(1);
			// URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters.
			String content = URLDecoder.decode(matcher.group(2), "UTF-8");
			if (content.length() == 0 && !"=".equals(separator)) { // 空值之外的空匹配
				continue;
			}
			if (separator == null || separator.length() == 0 || "&".equals(separator)) { // 开始
				if (key != null) {
					// A new key while the previous one still waits for "=" is an error, so a bare
					// key such as "a&b=1" throws IllegalStateException.
					throw new IllegalStateException("Illegal route rule \"" + query + "\", The error char '" + separator + "' at index " + matcher.start() + " before \"" + content + "\".");
				}
				key = content;
			} else if ("=".equals(separator)) {
				if (key == null) {
					throw new IllegalStateException("Illegal route rule \"" + query + "\", The error char '" + separator + "' at index " + matcher.start() + " before \"" + content + "\".");
				}
				List<String> list = params.get(key);
				if (list == null) {
					list = new ArrayList<String>();
					params.put(key, list);
				}
				list.add(content);
				key = null;
			} else {
				if (key == null) {
					throw new IllegalStateException("Illegal route rule \"" + query + "\", The error char '" + separator + "' at index " + matcher.start() + " before \"" + content + "\".");
				}
			}
		}
		// A key left without "=value" at the end of the query is an error as well.
		if (key != null) {
			throw new IllegalStateException("Illegal route rule \"" + query + "\", The error in the end char: " + key);
		}
		Map<String, String[]> result = new HashMap<String, String[]>(params.size());
		for (Map.Entry<String, List<String>> entry : params.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		return result;
	}

	/**
	 * 从流读取文本
	 *
	 * @param reader 流
	 * @return 字符串
	 * @throws IOException 读取流错误
	 */
	private static String readToString(Reader reader) throws IOException {
		StringBuffer buffer = new StringBuffer();
		// Reads the whole reader into memory in 8192-character chunks until read returns -1; the
		// reader is not closed here.
		char[] buf = new char[8192];
		int len = 0;
		while ((len = reader.read(buf)) != -1) {
			buffer.append(buf, 0, len);
		}
		return buffer.toString();
	}

	private static Map<String, Object> getProperties(Object object) {
		if (object == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Class<?> cls = object.getClass();
		// Only public classes are read, and only public no-argument methods that return a value
		// and are not declared by Object, so getClass is excluded.
		if (cls != null && Modifier.isPublic(cls.getModifiers())) {
			Method[] methods = cls.getMethods();
			for (int i = 0, n = methods.length; i < n; i++) {
				try {
					Method method = methods[i];
					if (Modifier.isPublic(method.getModifiers())
							&& method.getDeclaringClass() != Object.class
							&& method.getReturnType() != void.class
							&& method.getParameterTypes().length == 0) {
						String property = null;
						String methodName = method.getName();
						if (methodName.startsWith("get")) {
							property = methodName.substring(3);
						} else if (methodName.startsWith("is")) {
							property = methodName.substring(2);
						}
						if (property != null) {
							// The prefix is cut and the first letter lowercased: getUserName gives
							// "userName" and isActive gives "active".
							property = property.substring(0, 1).toLowerCase() + property.substring(1);
							if (!method.isAccessible()) {
								method.setAccessible(true);
							}
							// A getter that throws, or a method named just "get", is skipped by
							// the catch below, so that property is simply missing.
							map.put(property, method.invoke(object));
						}
					}
				} catch (Throwable e) {
				}
			}
		}
		return map;
	}

	@Override
	public String getName() {
		return "form";
	}

	@Override
	public String getContentType() {
		return FORM_CONTENT_TYPE;
	}

	public void encode(Writer writer, Object value) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			// The full text is built first and written to the writer in a single call.
			encodeValue(sb, value, "");
			writer.write(sb.toString());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Runtime exceptions pass through unchanged, and checked ones from reflection or URL
			// encoding are rethrown as IOException with only their message.
			throw new IOException(e.getMessage());
		}
	}

	public void encode(Writer writer, Object[] value) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			encodeValues(sb, value, "");
			writer.write(sb.toString());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public Object decode(Reader reader, Class<?> type) throws IOException {
		try {
			// The whole reader is parsed into a parameter map before decoding starts at the empty
			// name.
			return decodeValue(type, parseQuery(reader), "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public Object decode(Reader reader, Class<?>[] type) throws IOException {
		try {
			return decodeValues(type, parseQuery(reader), "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void encode(Map<String, String[]> output, Object value) throws IOException {
		final StringBuilder sb = new StringBuilder();
		try {
			// Runtime exceptions pass through unchanged, and checked ones are rethrown as
			// IOException with only their message.
			encodeValue(sb, value, "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void encode(Map<String, String[]> output, Object[] value) throws IOException {
		final StringBuilder sb = new StringBuilder();
		try {
			encodeValues(sb, value, "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public Object decode(Map<String, String[]> input, Class<?> type) throws IOException {
		try {
			// The map is used as given, so keys must already be decoded; no query parsing happens
			// here.
			return decodeValue(type, input, "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public Object[] decode(Map<String, String[]> input, Class<?>[] types) throws IOException {
		try {
			// Each type i is decoded as argument i, with the first at the empty name, mirroring
			// encodeValues.
			return decodeValues(types, input, "");
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

}
