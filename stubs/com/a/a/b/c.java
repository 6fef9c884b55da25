package com.a.a.b;

import io.fabric.sdk.android.h;

/**
 * Stand-in for Crashlytics' Beta kit (update offers) under its shortened name: does nothing.
 */
public class c extends h {
}
