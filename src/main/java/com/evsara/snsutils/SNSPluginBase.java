package com.evsara.snsutils;

import java.lang.reflect.Method;

/** Base of the optional plugins: lets callers invoke a public method by name. */
public class SNSPluginBase {
	/** Calls the public method of this object named method taking args.length parameters; null if absent or failing. */
	public Object callObjectMethod(String method, Object... args) {
		try {
			for (Method m : getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					return m.invoke(this, args);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
