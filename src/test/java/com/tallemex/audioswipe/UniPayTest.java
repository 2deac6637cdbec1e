/*
 * Checks UniPay against UniPayReader, with the reader plugged in before each test. It covers one
 * card read, then a request that times out, one that is cancelled, and an unplug. Events are
 * compared in order through RecordingCallback, with the main looper's clock advanced by hand.
 */
package com.tallemex.audioswipe;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.idtechproducts.unipay.UniPayReader;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UniPayTest {
	private static final String CARD = "%B4111111111111111^DOE/JOHN^2512101?";
	private final Context context = RuntimeEnvironment.getApplication();
	private final RecordingCallback callback = new RecordingCallback();
	private UniPay swipe;

	@Before
	public void setUp() throws Exception {
		// Built with its constructor, since SwipeFactory refuses the name "unipay".
		swipe = new UniPay(context);
		swipe.addCallback(callback);
		// Plugging in here adds no callback events, so each test's list starts with onReady.
		Jack.plug(context, Jack.READER);
	}

	@After
	public void tearDown() {
		swipe.destroy();
	}

	@Test
	public void swipeReadsTheCard() {
		swipe.getSwipe();
		// The card goes to every reader waiting for one, and this request is the only one waiting.
		UniPayReader.swipe(CARD);
		assertEquals(asList("onReady", "onSwipe:" + CARD), callback.events);
	}

	@Test
	public void timeoutLetsTheNextSwipeStartThenCancelAndUnplug() throws Exception {
		// Five seconds: nothing has happened by 4 s, and onTimeout comes at 5 s.
		swipe.setTimeout(5);
		swipe.getSwipe();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(asList("onReady"), callback.events);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A new request can start right after the timeout.
		swipe.getSwipe();
		swipe.cancelSwipe();
		// No onTimeout follows the cancel, however long the looper runs.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Unplugging with no request pending still reports onRemoved, and it does so without
		// idling the looper.
		Jack.unplug(context);
		assertEquals(asList("onReady", "onTimeout", "onReady", "onCancel", "onRemoved"), callback.events);
	}
}
