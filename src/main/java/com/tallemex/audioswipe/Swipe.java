/*
 * Common contract for card readers; M10 and UniPay implement it, and SwipeFactory returns it.
 */
package com.tallemex.audioswipe;

public interface Swipe {
	public void addCallback(SwipeCallback callback);
	public boolean removeCallback(SwipeCallback callback);
	public void setTimeout(int timeout);
	public void getSwipe();
	public void cancelSwipe();
	public void destroy();
}
