package com.a.a.a;

import android.content.Context;

import io.fabric.sdk.android.h;

/**
 * Stand-in for the Answers kit (event analytics) under its shortened name: once started, a holds
 * the manager that logs the events; nothing is sent.
 */
public class a_2 extends h {

	private static a_2 instance;

	/**
	 * The event manager; null until Fabric starts the kit.
	 */
	public x a;

	public a_2() {
		instance = this;
	}

	@Override
	public void start(Context context) {
		a = new x();
	}

	/**
	 * The kit; throws when none was made.
	 */
	public static a_2 c() {
		if (instance == null) {
			throw new IllegalStateException("Answers kit was not created");
		}
		return instance;
	}
}
