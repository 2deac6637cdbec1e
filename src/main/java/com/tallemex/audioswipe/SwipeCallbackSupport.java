/*
 * Fans each SwipeCallback event out to every registered callback in the order they were added, so
 * a reader implementation can hold one instance and call it as if it were a single callback. The
 * CopyOnWriteArrayList makes each loop run over a snapshot, so a callback may add or remove
 * callbacks during an event without a ConcurrentModificationException. Null is rejected on add and
 * ignored on remove; a callback added twice gets each event twice, and one remove drops only one
 * copy.
 */
package com.tallemex.audioswipe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class SwipeCallbackSupport implements SwipeCallback {
	private final List<SwipeCallback> callbacks = new CopyOnWriteArrayList<SwipeCallback>();

	void addCallback(SwipeCallback callback) {
		if (callback == null)
			throw new NullPointerException();
		callbacks.add(callback);
	}

	boolean removeCallback(SwipeCallback callback) {
		return (callback != null) ? callbacks.remove(callback) : false;
	}

	public void onDetecting() {
		for (SwipeCallback callback : callbacks)
			callback.onDetecting();
	}

	public void onDetected() {
		for (SwipeCallback callback : callbacks)
			callback.onDetected();
	}

	public void onRemoved() {
		for (SwipeCallback callback : callbacks)
			callback.onRemoved();
	}

	public void onReady() {
		for (SwipeCallback callback : callbacks)
			callback.onReady();
	}
	
	public void onCancel() {
		for (SwipeCallback callback : callbacks)
			callback.onCancel();
	}
	
	public void onTimeout() {
		for (SwipeCallback callback : callbacks)
			callback.onTimeout();
	}

	public void onSwipe(String data) {
		for (SwipeCallback callback : callbacks)
			callback.onSwipe(data);
	}

	public void onError(SwipeError error, String prompt, Throwable throwable) {
		for (SwipeCallback callback : callbacks)
			callback.onError(error, prompt, throwable);
	}
}
