/*
 * Simulates plugging a device into or out of the headset jack in Robolectric tests. It then waits
 * until everything the plug set off has run, so callers can assert right after the call returns.
 */
package com.tallemex.audioswipe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.concurrent.FutureTask;

/** The headset jack: plugs a device in or out, then lets what that starts run to its end. */
public final class Jack {
	/**
	 * Values of the broadcast's microphone extra: 1 for the reader, 0 for plain headphones.
	 */
	public static final int READER = 1;
	public static final int HEADPHONES = 0;

	public static void plug(Context context, int microphone) throws Exception {
		send(context, 1, microphone);
	}

	public static void unplug(Context context) throws Exception {
		send(context, 0, 0);
	}

	private static void send(Context context, int state, int microphone) throws Exception {
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", microphone));
		// Runs the main looper so the receivers get the broadcast and can queue their work.
		shadowOf(getMainLooper()).idle();
		// M10 detects on an AsyncTask: wait for it, then run what it posted to the main thread.
		FutureTask<Void> queued = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task is done,
		// every AsyncTask queued before it is done too.
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		queued.get();
		shadowOf(getMainLooper()).idle();
	}

	private Jack() {}
}
