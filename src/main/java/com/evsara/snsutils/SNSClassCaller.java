package com.evsara.snsutils;

/** Reflection helpers. */
public class SNSClassCaller {
	/** Value of the public static field, or null when the class or field is missing. */
	public static Object getStaticField(String className, String fieldName) {
		try {
			return Class.forName(className).getField(fieldName).get(null);
		} catch (Throwable e) {
			return null;
		}
	}
}
