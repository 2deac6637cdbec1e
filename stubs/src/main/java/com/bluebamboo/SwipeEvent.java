/*
 * Stand-in for the M10 reader's SDK, which no registry serves: what the reader sent.
 */
package com.bluebamboo;

public class SwipeEvent {
	private final String value;

	SwipeEvent(String value) {
		this.value = value;
	}

	/** The reader's bytes as space-separated two-digit hex, e.g. "FF 00"; null for a plug event. */
	public String getValue() {
		return value;
	}
}
