package com.tallemex.audioswipe;

/**
 * Events a reader reports. getSwipe() returns nothing, so the card data comes back through
 * onSwipe() instead.
 */
public interface SwipeCallback {
	/** The device is being detected. */
	public void onDetecting();

	/** The device was detected. */
	public void onDetected();

	/** The device was removed. */
	public void onRemoved();
	
	/** The device is ready to receive swipe data. */
	public void onReady();

	/** The current operation was cancelled. */
	public void onCancel();
	
	/** The current operation timed out. */
	public void onTimeout();

	/** A credit card was read. */
	public void onSwipe(String data);

	/** An error occurred. */
	public void onError(SwipeError error, String prompt, Throwable throwable);
}
