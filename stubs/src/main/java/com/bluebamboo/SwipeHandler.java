/*
 * Stand-in for the M10 reader's SDK, which no registry serves, and for the reader in the headset
 * jack. A plug is the broadcast android.intent.action.HEADSET_PLUG: "state" 1 in, 0 out;
 * "microphone" 1 for the reader, which answers over the microphone line, 0 for plain headphones,
 * which never answer. While a device is plugged in, each command goes out as audio through
 * unnamed.SwipeAudioEncoder and SwipeAudioPlayer. A card is swiped with swipe(String).
 */
package com.bluebamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.SwipeAudioEncoder;
import unnamed.SwipeAudioPlayer;

public class SwipeHandler {
	private static final List<SwipeHandler> handlers = new CopyOnWriteArrayList<SwipeHandler>();
	private final List<SwipeListener> listeners = new CopyOnWriteArrayList<SwipeListener>();
	private final Context context;
	private final BroadcastReceiver plugReceiver;
	/** Set while a device is plugged in. */
	private volatile SwipeAudioEncoder encoder;
	private volatile boolean reader;
	private volatile boolean powered;

	public SwipeHandler(Context context) {
		this.context = context;
		plugReceiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("state", 0) == 1)
					plugged(intent.getIntExtra("microphone", 0) == 1);
				else if (encoder != null)
					unplugged();
			}
		};
		context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		handlers.add(this);
	}

	/** A card whose tracks read card goes through every powered-on reader; with none, it is lost. */
	public static void swipe(String card) {
		StringBuilder sb = new StringBuilder();
		for (byte b : card.getBytes())
			sb.append(sb.length() == 0 ? "" : " ").append(hex(b));
		for (SwipeHandler handler : handlers)
			if (handler.powered)
				handler.answer(sb.toString());
	}

	public void addSwipeListener(SwipeListener listener) {
		listeners.add(listener);
	}

	/** Asks the reader to answer "FF 00"; headphones stay silent. */
	public void test() {
		send("A0");
		if (reader)
			answer("FF 00");
	}

	public void setWritable(boolean writable) {
		send("A1 " + (writable ? "01" : "00"));
	}

	public void setMode(int mode) {
		send("A2 " + hex(mode));
	}

	/** The reader answers "FF 00" and sends the next card it reads. */
	public void powerOn() {
		send("A3");
		powered = reader;
		if (reader)
			answer("FF 00");
	}

	public void powerOff() {
		send("A4");
		powered = false;
	}

	public void onDestroy() {
		context.unregisterReceiver(plugReceiver);
		handlers.remove(this);
		stopPlayer();
	}

	/** Queues command, hex tokens after their count, for the player; unplugged, it goes nowhere. */
	void send(String command) {
		SwipeAudioEncoder current = encoder;
		if (current != null)
			current.enqueueMessage(hex(command.split(" ").length) + " " + command);
	}

	static String hex(int b) {
		return String.format("%02X", b & 0xFF);
	}

	private void answer(String value) {
		for (SwipeListener listener : listeners)
			listener.onParseData(new SwipeEvent(value));
	}

	private void plugged(boolean reader) {
		stopPlayer();
		this.reader = reader;
		encoder = new SwipeAudioEncoder(this, 1320, 44100, 100, (short) -32767, (short) 32767, true);
		encoder.running = true;
		new Thread(new SwipeAudioPlayer(encoder), "SwipeAudioPlayer").start();
		for (SwipeListener listener : listeners)
			listener.onConnected(new SwipeEvent(null));
	}

	private void unplugged() {
		stopPlayer();
		reader = false;
		powered = false;
		for (SwipeListener listener : listeners)
			listener.onDisconnected(new SwipeEvent(null));
	}

	private void stopPlayer() {
		if (encoder != null) {
			encoder.running = false;
			encoder = null;
		}
	}
}
