/*
 * Stand-in for the M10 reader's SDK, which no registry serves: what SwipeHandler reports.
 */
package com.bluebamboo;

public interface SwipeListener {
	/** A device was plugged into the headset jack. */
	public void onConnected(SwipeEvent e);

	/** The reader sent bytes. */
	public void onParseData(SwipeEvent e);

	/** The device was unplugged. */
	public void onDisconnected(SwipeEvent e);
}
