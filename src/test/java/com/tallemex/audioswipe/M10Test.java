/*
 * Drives an M10 Swipe made by SwipeFactory through plug, swipe, timeout, cancel and unplug, and
 * checks the exact order of the events that RecordingCallback captures. Jack sends the headset
 * broadcasts and waits for detection to finish. The main looper's clock is advanced by hand to
 * reach timeouts. Each test gets a fresh Swipe, and tearDown destroys it.
 */
package com.tallemex.audioswipe;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bluebamboo.SwipeHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class M10Test {
	private static final String CARD = "%B4111111111111111^DOE/JOHN^2512101?";
	private final Context context = RuntimeEnvironment.getApplication();
	private final RecordingCallback callback = new RecordingCallback();
	private Swipe swipe;

	@Before
	public void setUp() {
		swipe = SwipeFactory.newSwipe(SwipeFactory.M10, context);
		swipe.addCallback(callback);
	}

	@After
	public void tearDown() {
		swipe.destroy();
	}

	@Test
	public void detectsTheReaderOnly() throws Exception {
		// With nothing plugged in, the request fails at once with NOT_DETECTED and starts no
		// detection.
		swipe.getSwipe();
		// Headphones start detection but never answer, so it ends in NOT_DETECTED rather than
		// onDetected.
		Jack.plug(context, Jack.HEADPHONES);
		Jack.unplug(context);
		Jack.plug(context, Jack.READER);
		assertEquals(asList("onError:NOT_DETECTED", "onDetecting", "onError:NOT_DETECTED", "onRemoved",
				"onDetecting", "onDetected"), callback.events);
	}

	@Test
	public void swipeReadsOneCardThenTheReaderIsOff() throws Exception {
		Jack.plug(context, Jack.READER);
		// Drops the detection events so the assertion covers only this request.
		callback.events.clear();
		swipe.getSwipe();
		SwipeHandler.swipe(CARD);
		// This second card yields no event, because after the first card the reader no longer
		// reports swipes.
		SwipeHandler.swipe(";4111111111111111=2512101?");
		assertEquals(asList("onReady", "onSwipe:" + CARD), callback.events);
	}

	@Test
	public void timeoutCancelAndUnplugEndTheRequest() throws Exception {
		Jack.plug(context, Jack.READER);
		// The timeout is in seconds: the checks below find nothing at 4 s and onTimeout at 5 s.
		swipe.setTimeout(5);
		callback.events.clear();
		swipe.getSwipe();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(asList("onReady"), callback.events);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		swipe.getSwipe();
		swipe.cancelSwipe();
		// Ten more seconds bring no onTimeout, so cancelSwipe also ends the timer.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		swipe.getSwipe();
		Jack.unplug(context);
		// Unplugging likewise ends the pending request with onRemoved, and no onTimeout follows.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(asList("onReady", "onTimeout", "onReady", "onCancel", "onReady", "onRemoved"), callback.events);
	}
}
