/*
 * Adapts the UniPayReader library to the Swipe interface by turning reader messages into
 * SwipeCallback events. getSwipe sends the enable command, and the result for command 0xC9 then
 * starts the swipe, so card data can arrive only after that acknowledgement. Card data, a timeout,
 * a disconnect or cancelSwipe clears swipeRequested, which lets the next getSwipe send a new
 * request. A headset-plug broadcast with state 1 takes the same path as a reader connect and sends
 * the default MSR settings. destroy undoes both registrations made by the constructor.
 */
package com.tallemex.audioswipe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.idtechproducts.unipay.UniPayReader;
import com.idtechproducts.unipay.UniPayReaderMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniPay implements Swipe {
	private static final Logger log = LoggerFactory.getLogger(UniPay.class.getSimpleName());
	private final SwipeCallbackSupport callbackSupport = new SwipeCallbackSupport();
	private final Context context;
	private final UniPayReader reader;
	private final BroadcastReceiver connectReceiver;
	private boolean swipeRequested;

	public UniPay(Context context) {
		// The adapter supplies empty bodies, so only the messages this class reacts to are
		// overridden here.
		UniPayReaderMsg internalCallback = new UniPayReaderMsgAdapter() {
			@Override public void onReceiveMsgConnected() {
				reader.sendCommandDefaultMSRSettings();
			}

			@Override public void onReceiveMsgDisconnected() {
				swipeRequested = false;
				callbackSupport.onRemoved();
			}

			@Override public void onReceiveMsgToSwipeCard() {
				callbackSupport.onReady();
			}

			@Override public void onReceiveMsgCardData(byte flagTrack, byte[] data) {
				swipeRequested = false;
				// The bytes are decoded with the platform default charset.
				callbackSupport.onSwipe(new String(data));
			}
			
			@Override public void onReceiveMsgCommandResult(int cmd, byte[] data) {
				if (cmd == 0xC9) // 1st command sent by #getSwipe()
					reader.startSwipeCard();
				else if (cmd == 0xCA)
					callbackSupport.onCancel();
			}

			@Override public void onReceiveMsgTimeout(String msg) {
				swipeRequested = false;
				callbackSupport.onTimeout();
			}

			// Grants only message type 1; type 4 and every other type are refused. A call off the
			// main thread is logged but still answered.
			@Override public boolean getUserGrant(int msgType, String msg) {
				log.debug("getUserGrant {} {}", msgType, msg);
				if (Thread.currentThread() != Looper.getMainLooper().getThread())
					log.warn("callback in bogus thread [{}]", Thread.currentThread().getName());
				switch (msgType) {
					case 1: return true;
					case 4: return false;
					default: return false;
				}
			}
		};

		reader = new UniPayReader(internalCallback, context);
		// registerListen below runs at once and does not wait for this load to finish.
		new Thread(new Runnable() { // don't hang UI thread...
			public void run() {
				reader.loadingConfigurationXMLFile(true);
			}
		}).start();
		reader.registerListen();

		// Kept so that destroy can unregister the receiver.
		this.context = context;
		connectReceiver = new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) {
				// A missing state extra reads as -1, so only an explicit 1 counts as plugged in.
				int state = intent.getExtras().getInt("state", -1);
				log.debug("{} state={}", intent.getAction(), state);
				if (state == 1)
					internalCallback.onReceiveMsgConnected(); // headset plugged in
			}
		};
		// HEADSET_PLUG is a sticky broadcast, so registering delivers the current state right away
		// and a reader that is already plugged in also gets configured.
		context.registerReceiver(connectReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
	}

	@Override
	public void addCallback(SwipeCallback callback) {
		callbackSupport.addCallback(callback);
	}

	@Override
	public boolean removeCallback(SwipeCallback callback) {
		return callbackSupport.removeCallback(callback);
	}

	@Override
	public void setTimeout(int timeout) {
		reader.setTimeout(timeout);
	}

	@Override
	public void getSwipe() {
		// A second call while a request is pending is silently ignored.
		if (!swipeRequested) {
			swipeRequested = true;
			reader.sendCommandEnableSwipingMSRCard();
		}
	}

	@Override
	public void cancelSwipe() {
		// Does nothing when no swipe is pending, so onCancel is not reported for an idle reader.
		if (swipeRequested) {
			swipeRequested = false;
			reader.stopSwipeCard();
			callbackSupport.onCancel();
		}
	}

	@Override
	public void destroy() {
		reader.unregisterListen();
		context.unregisterReceiver(connectReceiver);
	}
}
