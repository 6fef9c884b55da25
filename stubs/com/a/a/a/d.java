package com.a.a.a;

/**
 * Stand-in for Answers' AnswersEvent under its shortened name: an event with custom attributes b.
 */
public abstract class d {

	public final c b = new c();

	/**
	 * putCustomAttribute
	 */
	public d a(String key, String value) {
		b.a(key, value);
		return this;
	}
}
