package com.a.a.a;

/**
 * Stand-in for Answers' LoginEvent under its shortened name; c holds its predefined attributes.
 */
public class q extends d {

	public final c c = new c();

	@Override
	public String toString() {
		return "login " + c + " " + b;
	}
}
