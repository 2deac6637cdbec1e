package com.tallemex.audioswipe;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.bluebamboo.Settings;
import com.bluebamboo.SwipeEvent;
import com.bluebamboo.SwipeHandler;
import com.bluebamboo.SwipeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class M10 implements Swipe {
	private static final Logger log = LoggerFactory.getLogger(M10.class.getSimpleName());
	private final SwipeCallbackSupport callbackSupport = new SwipeCallbackSupport();
	private final Handler handler = new Handler();
	private final SwipeHandler swipeHandler;
	private final Settings settings;
	private final Runnable timeoutTask;
	private boolean detected;
	private boolean swipeRequested;
	private int timeout;

	public M10(Context context) {
		swipeHandler = new SwipeHandler(context);
		settings = new Settings(swipeHandler);

		swipeHandler.addSwipeListener(new SwipeListener() {
			public void onStarted(SwipeEvent e) {}
			public void onStopped(SwipeEvent e) {}
			public void onReadData(SwipeEvent e) {}
			
			public void onConnected(SwipeEvent e) {
				new AsyncTask<Void, Void, Void>() {
					@Override protected void onPreExecute() {
						callbackSupport.onDetecting();
					}
					
					@Override protected Void doInBackground(Void... params) {
						swipeHandler.test();
						swipeHandler.setWritable(true);
						return null;
					}
					
					@Override protected void onPostExecute(Void result) {
						if (detected) {
							swipeHandler.setMode(1);
							settings.writeMode(Settings.TYPE_PLAINTEXT);
							callbackSupport.onDetected();
						} else {
							callbackSupport.onError(SwipeError.NOT_DETECTED, null, null);
						}
					}
				}.execute();
			}
			
			public void onParseData(SwipeEvent e) {
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					String swipe = convertSwipe(e.getValue());
					boolean magic = swipe.startsWith("\u00FF\u0000");
					if (!detected) { // 1st time here, set only
						detected = magic;
					} else if (swipeRequested) {
						if (magic) {
							handler.postDelayed(timeoutTask, timeout * 1000);
							callbackSupport.onReady();
						} else {
							handler.removeCallbacks(timeoutTask);
							swipeRequested = false;
							swipeHandler.powerOff();
							callbackSupport.onSwipe(swipe);
						}
					}
				} else {
					log.warn("callback in bogus thread [{}]", Thread.currentThread().getName());
					handler.post(new Runnable() {
						public void run() {
							onParseData(e);
						}
					});
				}
			}
			
			public void onDisconnected(SwipeEvent e) {
				handler.removeCallbacks(timeoutTask);
				detected = false;
				swipeRequested = false;
				callbackSupport.onRemoved();
			}
		});

		timeoutTask = new Runnable() {
			public void run() {
				swipeHandler.powerOff();
				swipeRequested = false;
				callbackSupport.onTimeout();
			}
		};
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
		this.timeout = timeout;
	}

	@Override
	public void getSwipe() {
		if (detected) {
			if (!swipeRequested) {
				swipeRequested = true;
				swipeHandler.powerOn();
			} else
				log.warn("#getSwipe() called while swipeRequested == true");
		} else
			callbackSupport.onError(SwipeError.NOT_DETECTED, null, null);
	}

	@Override
	public void cancelSwipe() {
		if (swipeRequested) {
			handler.removeCallbacks(timeoutTask);
			swipeRequested = false;
			swipeHandler.powerOff();
			callbackSupport.onCancel();
		}
	}

	@Override
	public void destroy() {
		handler.removeCallbacks(timeoutTask);
		swipeHandler.powerOff();
		swipeHandler.onDestroy();
	}

	private static String convertSwipe(String swipe) {
		StringBuilder sb = new StringBuilder();
		String[] ss = swipe.split(" ");
		for (String s : ss)
			sb.append((char)Integer.parseInt(s, 16));
		return sb.toString();
	}
}
