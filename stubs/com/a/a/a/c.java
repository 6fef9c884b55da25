package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Answers' AnswersAttributes under its shortened name: the attributes of an event.
 */
public class c {

	public final Map<String, Object> b = new LinkedHashMap<String, Object>();

	public void a(String key, String value) {
		b.put(key, value);
	}

	@Override
	public String toString() {
		return b.toString();
	}
}
