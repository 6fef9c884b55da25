package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

/**
 * Stand-in for Universal Image Loader's HashCodeFileNameGenerator under its shortened name.
 */
public class b extends HashCodeFileNameGenerator {
}
