/*
 * Builds a Swipe from a name matched case-insensitively; only "m10" is accepted, and any other
 * name throws IllegalArgumentException.
 */
package com.tallemex.audioswipe;

import android.content.Context;

public class SwipeFactory {
	public static final String M10 = "m10";

	public static Swipe newSwipe(String name, Context context) {
		if (name.equalsIgnoreCase(M10))
			return new M10(context);
		else
			throw new IllegalArgumentException("bogus swipe name: \"" + name + "\"");
	}

	private SwipeFactory() {}
}
