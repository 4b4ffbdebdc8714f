package com.evsara.snsutils;

import java.lang.reflect.Method;

/** Base of the optional plugins: lets callers invoke a public method by name. */
public class SNSPluginBase {
	public SNSPluginBase() {}

	/** Calls the public method of this object named method taking args.length parameters; null if absent or failing. */
	public Object callObjectMethod(String method, Object... args) {
		if (method == null) return null;
		if (args == null) args = new Object[0];
		try {
			for (Method m : getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					try {
						return m.invoke(this, args);
					} catch (IllegalArgumentException e) {
						// parameter types do not fit: try another overload
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}
}
