/*
 * Stand-in for the M10 reader's SDK, which no registry serves: the reader's settings.
 */
package com.bluebamboo;

public class Settings {
	/** Card data comes back as the plain text of its tracks. */
	public static final int TYPE_PLAINTEXT = 0;
	private final SwipeHandler handler;

	public Settings(SwipeHandler handler) {
		this.handler = handler;
	}

	public void writeMode(int type) {
		handler.send("B0 " + SwipeHandler.hex(type));
	}
}
