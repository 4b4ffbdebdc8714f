// Stand-in for the Facebook SDK 3.x GraphObject: typed views (java.lang.reflect.Proxy) over a JSONObject.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public interface GraphObject {
	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();

	// Builds the views: getProperty gives raw JSON values (JSONObject.NULL -> null); any other getXxxYyy() reads "xxx_yyy",
	// a String getter stringifies the value, a GraphObject getter wraps a JSONObject, a GraphObjectList getter wraps a JSONArray.
	final class Factory {
		private Factory() {
		}

		public static <T extends GraphObject> T create(final JSONObject json, Class<T> graphObjectClass) {
			return graphObjectClass.cast(Proxy.newProxyInstance(graphObjectClass.getClassLoader(), new Class<?>[] { graphObjectClass },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, Method method, Object[] args) {
							return Factory.invoke(json, proxy, method, args);
						}
					}));
		}

		private static Object invoke(JSONObject json, Object proxy, Method method, Object[] args) {
			String name = method.getName();
			int argc = args == null ? 0 : args.length;
			if (name.equals("equals") && argc == 1)
				return args[0] instanceof GraphObject && ((GraphObject) args[0]).getInnerJSONObject() == json;
			if (name.equals("hashCode") && argc == 0)
				return json.hashCode();
			if (name.equals("toString") && argc == 0)
				return "GraphObject" + json;
			if (name.equals("getInnerJSONObject") && argc == 0)
				return json;
			if (name.equals("getProperty") && argc == 1)
				return raw(json.opt((String) args[0]));
			if (name.startsWith("get") && name.length() > 3 && argc == 0) {
				Object value = raw(json.opt(propertyName(name.substring(3))));
				Class<?> type = method.getReturnType();
				if (value == null)
					return null;
				if (type == String.class)
					return String.valueOf(value);
				if (type == GraphObjectList.class && value instanceof JSONArray)
					return new ListImpl<GraphObject>((JSONArray) value, GraphObject.class);
				if (GraphObject.class.isAssignableFrom(type) && value instanceof JSONObject)
					return create((JSONObject) value, type.asSubclass(GraphObject.class));
				return value;
			}
			// Setters and any other declared method throw here, unlike the SDK's proxy, which
			// handles setXxx by writing into the JSON.
			throw new UnsupportedOperationException("GraphObject stand-in: " + name);
		}

		private static Object raw(Object value) {
			return value == JSONObject.NULL ? null : value;
		}

		private static String propertyName(String camel) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < camel.length(); i++) {
				char c = camel.charAt(i);
				if (Character.isUpperCase(c)) {
					if (i > 0)
						sb.append('_');
					sb.append(Character.toLowerCase(c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}

		/**
		 * A snapshot taken when built: unlike the SDK's list, which reads and writes its
		 * JSONArray, adding or removing elements here leaves the array unchanged.
		 */
		private static class ListImpl<T> extends ArrayList<T> implements GraphObjectList<T> {
			private final JSONArray array;

			@SuppressWarnings("unchecked")
			ListImpl(JSONArray array, Class<?> elementClass) {
				this.array = array;
				for (int i = 0; i < array.length(); i++) {
					Object v = raw(array.opt(i));
					if (v instanceof JSONObject && GraphObject.class.isAssignableFrom(elementClass))
						v = create((JSONObject) v, elementClass.asSubclass(GraphObject.class));
					add((T) v);
				}
			}

			@Override
			public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
				return new ListImpl<U>(array, graphObjectClass);
			}
		}
	}
}
