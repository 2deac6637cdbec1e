/*
 * Turns every SwipeCallback event into a string in one public list, so a test can compare the
 * whole sequence with a single assertEquals.
 */
package com.tallemex.audioswipe;

import java.util.ArrayList;
import java.util.List;

/** Records each event as its name, with the card text or error after a colon. */
public class RecordingCallback implements SwipeCallback {
	/**
	 * Public and mutable: tests clear it to drop earlier events and read it directly.
	 */
	public final List<String> events = new ArrayList<String>();

	public void onDetecting() { events.add("onDetecting"); }
	public void onDetected() { events.add("onDetected"); }
	public void onRemoved() { events.add("onRemoved"); }
	public void onReady() { events.add("onReady"); }
	public void onCancel() { events.add("onCancel"); }
	public void onTimeout() { events.add("onTimeout"); }
	public void onSwipe(String data) { events.add("onSwipe:" + data); }
	/**
	 * Only the error's enum name is kept; the prompt and throwable never reach the list, so
	 * assertions cannot check them.
	 */
	public void onError(SwipeError error, String prompt, Throwable throwable) { events.add("onError:" + error); }
}
