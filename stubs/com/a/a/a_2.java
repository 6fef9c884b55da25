package com.a.a;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.h;

/**
 * Stand-in for Crashlytics under its shortened name: a kit of Answers, Beta and the core, which
 * logs the exceptions and user details it is given and sends nothing.
 */
public class a_2 extends h {

	private static final String TAG = "Crashlytics";

	private static a_2 instance;

	private final com.a.a.a.a_2 answers;
	private final com.a.a.b.c beta;
	private final com.a.a.c.i core;

	public a_2(com.a.a.a.a_2 answers, com.a.a.b.c beta, com.a.a.c.i core) {
		this.answers = answers;
		this.beta = beta;
		this.core = core;
	}

	@Override
	public void start(Context context) {
		instance = this;
		answers.start(context);
		beta.start(context);
		core.start(context);
	}

	/**
	 * logException: logged unless the started core is disabled.
	 */
	public static void a(Throwable throwable) {
		// Before start this still logs, while the library's static calls throw until Fabric has
		// started.
		if (instance == null || !instance.core.isDisabled()) {
			Log.w(TAG, "exception", throwable);
		}
	}

	/**
	 * setUserIdentifier
	 */
	public static void a(String identifier) {
		Log.i(TAG, "user id: " + identifier);
	}

	/**
	 * setUserName
	 */
	public static void b(String name) {
		Log.i(TAG, "user name: " + name);
	}

	/**
	 * setUserEmail; the code passes the phone number.
	 */
	public static void c(String email) {
		Log.i(TAG, "user email: " + email);
	}

	/**
	 * Crashlytics.Builder, field by field.
	 */
	public static class a_3 {
		/** answers */
		public com.a.a.a.a_2 a;
		/** beta */
		public com.a.a.b.c b;
		/** core */
		public com.a.a.c.i c;
		/** the deprecated core builder */
		public com.a.a.c.i.a_2 d;
	}
}
