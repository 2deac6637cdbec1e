/*
 * Stand-in for the UniPay reader's SDK, which no registry serves, and for the reader in the
 * headset jack. A plug is the broadcast android.intent.action.HEADSET_PLUG: "state" 1 in, 0 out;
 * "microphone" 1 for the reader, 0 for plain headphones. A card is swiped with swipe(String).
 */
package com.idtechproducts.unipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniPayReader {
	private static final List<UniPayReader> readers = new CopyOnWriteArrayList<UniPayReader>();
	private final UniPayReaderMsg callback;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final BroadcastReceiver plugReceiver;
	private final Runnable timeoutTask;
	private boolean plugged;
	private boolean reader;
	private boolean waiting;
	private int timeout = 30;

	public UniPayReader(UniPayReaderMsg callback, Context context) {
		this.callback = callback;
		this.context = context;
		plugReceiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				boolean wasPlugged = plugged;
				plugged = intent.getIntExtra("state", 0) == 1;
				reader = plugged && intent.getIntExtra("microphone", 0) == 1;
				if (wasPlugged && !plugged) {
					stopSwipeCard();
					UniPayReader.this.callback.onReceiveMsgDisconnected();
				}
			}
		};
		timeoutTask = new Runnable() {
			public void run() {
				waiting = false;
				UniPayReader.this.callback.onReceiveMsgTimeout("no card swiped");
			}
		};
	}

	/** A card whose tracks read card goes to every reader waiting for one; with none, it is lost. */
	public static void swipe(String card) {
		// track flag: bit 0 for track 1 ('%' sentinel), bit 1 for track 2 (';' sentinel)
		byte flagTrack = (byte) ((card.indexOf('%') >= 0 ? 1 : 0) | (card.indexOf(';') >= 0 ? 2 : 0));
		for (UniPayReader reader : readers) {
			if (reader.waiting) {
				reader.stopSwipeCard();
				reader.callback.onReceiveMsgProcessingCardData();
				reader.callback.onReceiveMsgCardData(flagTrack, card.getBytes());
			}
		}
	}

	public void registerListen() {
		context.registerReceiver(plugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		readers.add(this);
	}

	public void unregisterListen() {
		context.unregisterReceiver(plugReceiver);
		readers.remove(this);
		stopSwipeCard();
	}

	/** The stand-in has no configuration to load. */
	public void loadingConfigurationXMLFile(boolean useDefault) {
	}

	/** How long startSwipeCard() waits for a card. */
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	/** The reader's default card settings: it is not waiting for a card. */
	public void sendCommandDefaultMSRSettings() {
		stopSwipeCard();
	}

	public void sendCommandEnableSwipingMSRCard() {
		if (reader)
			callback.onReceiveMsgCommandResult(0xC9, new byte[0]);
		else
			callback.onReceiveMsgTimeout("no reader answered");
	}

	public void startSwipeCard() {
		callback.onReceiveMsgToSwipeCard();
		waiting = true;
		handler.postDelayed(timeoutTask, timeout * 1000L);
	}

	public void stopSwipeCard() {
		waiting = false;
		handler.removeCallbacks(timeoutTask);
	}
}
