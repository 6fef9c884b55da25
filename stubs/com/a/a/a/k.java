package com.a.a.a;

/**
 * Stand-in for Answers' ContentViewEvent under its shortened name; c holds its predefined
 * attributes.
 */
public class k extends d {

	public final c c = new c();

	@Override
	public String toString() {
		return "content view " + c + " " + b;
	}
}
