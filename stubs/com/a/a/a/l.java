package com.a.a.a;

/**
 * Stand-in for Answers' CustomEvent under its shortened name; c is the event name.
 */
public class l extends d {

	public final String c;

	public l(String name) {
		c = name;
	}

	@Override
	public String toString() {
		return c + " " + b;
	}
}
