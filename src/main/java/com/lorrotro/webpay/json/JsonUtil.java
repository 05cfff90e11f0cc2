/*
 * Serialises an object graph into a JSON string using org.json's JSONStringer and reflection.
 * toJson starts one builder, and writeValue recurses through the graph. Null becomes JSON null;
 * arrays, collections and maps go to their own writers; strings, characters, booleans and numbers
 * are written as scalars. Any other object becomes a JSON object built from the fields that have a
 * matching getter. Because the builder is shared through the recursion, each writer must close
 * exactly the object or array it opened.
 */
package com.lorrotro.webpay.json;

import cn.pelderix.meetoftuhao.StringDecoder;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/** 
 * 非第三方库实现JavaBean to JSON串 
 */
public final class JsonUtil {
	private static String tag = StringDecoder
			.decode("");

	/** 
	 * Object to Json 
	 */
	public static String toJson(final Object object) {

		JSONStringer jsonBuilder = new JSONStringer();
		writeValue(jsonBuilder, object);
		return jsonBuilder.toString();
	}

	/**
	 * JSON value
	 */
	private static void writeValue(final JSONStringer jsonBuilder,
			final Object object) {
		boolean isValue = false;
		// JSONObject.NULL and Java null both produce a JSON null.
		if (object == JSONObject.NULL) {
			isValue = true;
		} else {
			if (object == null) {
				isValue = true;
			}
		}
		if (isValue == true) {
			try {
				jsonBuilder.value(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 一般对象的处理
			if (!isPrimitiveBooleanType(object.getClass())
					&& !isPrimitiveNumberType(object.getClass())
					&& !isPrimitiveOthersType(object.getClass())
					&& !isArrayType(object.getClass())
					&& !isCollectionType(object.getClass())
					&& !isMapType(object.getClass())) {
				// In the bean branch, only fields declared on the object's own class are seen, not
				// inherited ones. A field is written only when a getter named from it exists among
				// the declared methods.
				try {
					jsonBuilder.object();
					Class clz = object.getClass();
					final Method[] methods = clz.getDeclaredMethods();
					final Field[] fields = clz.getDeclaredFields();
					for (Field field : fields) {
						try {
							String fieldTypeName = field.getType()
									.getSimpleName();
							String fieldGetName = parseMethodName(field
									.getName());
							if (!hasMethod(methods, fieldGetName)) {
								continue;
							}

							// getMethod finds only public methods, so a non-public getter throws
							// here and the catch below skips the field.
							Method fieldGetMet = clz.getMethod(fieldGetName,
									new Class[] {});
							Object fieldVal = fieldGetMet.invoke(object,
									new Object[] {});
							String datePattern = StringDecoder
									.decode("");
							// A field whose simple type name equals the decoded constant is cast
							// to Date and formatted in Locale.US, so the output does not depend on
							// the device locale. A null date makes format throw, and the field is
							// skipped.
							if (StringDecoder
									.decode("").equals(
										fieldTypeName)) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										datePattern, Locale.US);
								fieldVal = sdf.format((Date) fieldVal);
							}
							// The key is written only after the getter and the formatting have
							// succeeded, so a failing field leaves no key without a value.
							jsonBuilder.key(field.getName());
							writeValue(jsonBuilder, fieldVal);
						} catch (Exception e) {
							// 无法读取的字段直接跳过
						}
					}
					jsonBuilder.endObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (isArrayType(object.getClass())) {
				writeArray(jsonBuilder, object);
			} else if (isCollectionType(object.getClass())) {
				writeCollection(jsonBuilder, (Collection) object);
			} else if (isMapType(object.getClass())) {
				writeMap(jsonBuilder, (Map) object);
			} else {
				try {
					// Strings, characters, booleans and numbers reach value(), which writes them
					// as JSON scalars.
					jsonBuilder.value(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static boolean hasMethod(final Method[] methods,
			final String methodName) {
		for (Method method : methods) {
			if (methodName.equals(method.getName())) {
				return true;
			}
		}
		return false;
	}

	/** 
	 * 根据属性名称取得方法 
	 */
	private static String parseMethodName(final String fieldName) {
		// The getter name is the prefix plus the field name with its first letter upper-cased,
		// e.g. "deviceId" gives prefix + "DeviceId". A null or empty name returns null.
		if (null == fieldName || "".equals(fieldName)) {
			return null;
		}
		String getterPrefix = StringDecoder
				.decode("");
		String s = fieldName.substring(0, 1).toUpperCase();
		String s1 = fieldName.substring(1);
		s = getterPrefix + s + s1;
		return s;
	}

	/** 
	 * 写入集合 
	 */
	private static void writeCollection(final JSONStringer jsonBuilder,
			final Collection collection) {
		try {
			jsonBuilder.array();
			for (Object object : collection) {
				writeValue(jsonBuilder, object);
			}
			jsonBuilder.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 写入映射
	 */
	private static void writeMap(final JSONStringer jsonBuilder,
			final Map map) {
		try {
			jsonBuilder.object();
			Set set = map.entrySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// String.valueOf turns a null key into "null" and gives any other non-string key
				// its toString() text.
				String key = String.valueOf(entry.getKey());
				jsonBuilder.key(key);
				Object value = entry.getValue();
				writeValue(jsonBuilder, value);
			}
			jsonBuilder.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 写入数组 
	 */
	private static void writeArray(final JSONStringer jsonBuilder,
			final Object array) {
		try {
			jsonBuilder.array();
			// java.lang.reflect.Array lets one loop handle primitive arrays too, e.g. int[] {1, 2}
			// is boxed element by element and written as [1,2].
			for (int i = 0; i < Array.getLength(array); i++) {
				Object obj = Array.get(array, i);
				writeValue(jsonBuilder, obj);
			}
			jsonBuilder.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/** 
	 * 判断对象为boolean数值类型，如：boolean,Boolean。 
	 */
	private static boolean isPrimitiveBooleanType(
			final Class<?> paramClassType) {
		// A runtime class from getClass() is never primitive, so for values coming from writeValue
		// only the wrapper test can match.
		if (paramClassType != null
				&& (boolean.class.isAssignableFrom(paramClassType) || Boolean.class
						.isAssignableFrom(paramClassType))) {
			return true;
		}
		return false;
	}

	/** 
	 * 判断对象为number类型，如:byte,short,int,long,float,double,Number以及子类。 
	 */
	private static boolean isPrimitiveNumberType(
			final Class<?> paramClassType) {
		// Number.class covers Integer, Long, Double, BigDecimal and every other subclass.
		if (paramClassType != null
				&& (byte.class.isAssignableFrom(paramClassType)
						|| short.class.isAssignableFrom(paramClassType)
						|| int.class.isAssignableFrom(paramClassType)
						|| long.class.isAssignableFrom(paramClassType)
						|| float.class.isAssignableFrom(paramClassType)
						|| double.class.isAssignableFrom(paramClassType) || Number.class
							.isAssignableFrom(paramClassType))) {
			return true;
		}
		return false;
	}

	/** 
	 * 判断对象是否为其它类型，如:String,char,Character。 
	 */
	private static boolean isPrimitiveOthersType(final Class<?> paramClassType) {
		if (paramClassType != null
				&& (String.class.isAssignableFrom(paramClassType)
						|| char.class.isAssignableFrom(paramClassType) || Character.class
							.isAssignableFrom(paramClassType))) {
			return true;
		}
		return false;
	}

	/** 
	 * 判断对象类型是否为java里的数组类型。 
	 */
	private static boolean isArrayType(final Class<?> paramClassType) {
		if (paramClassType != null && paramClassType.isArray()) {
			return true;
		}
		return false;
	}

	/** 
	 * 判断对象类型是否为java里的集合类型。 
	 */
	private static boolean isCollectionType(final Class<?> paramClassType) {
		if (paramClassType != null
				&& Collection.class.isAssignableFrom(paramClassType)) {
			return true;
		}
		return false;
	}

	/** 
	 * 判断对象类型是否为java里的键值对映射类型。 
	 */
	private static boolean isMapType(final Class<?> paramClassType) {
		if (paramClassType != null
				&& Map.class.isAssignableFrom(paramClassType)) {
			return true;
		}
		return false;
	}

}
