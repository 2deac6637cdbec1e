/*
 * Checks that SwipeCallbackSupport forwards each of its eight events, with their arguments, to
 * every registered callback in the order they are raised. It also checks how a null callback is
 * treated.
 */
package com.tallemex.audioswipe;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class SwipeCallbackSupportTest {
	@Test
	public void everyCallbackGetsEachEventAndNullIsRefused() {
		SwipeCallbackSupport support = new SwipeCallbackSupport();
		RecordingCallback first = new RecordingCallback();
		RecordingCallback second = new RecordingCallback();
		support.addCallback(first);
		support.addCallback(second);

		support.onDetecting();
		support.onDetected();
		support.onReady();
		support.onSwipe("%B4111^DOE/JOHN^2512?");
		support.onCancel();
		support.onTimeout();
		// A null prompt and throwable are passed on without complaint, and RecordingCallback keeps
		// only the error name.
		support.onError(SwipeError.NOT_DETECTED, null, null);
		support.onRemoved();

		List<String> expected = asList("onDetecting", "onDetected", "onReady", "onSwipe:%B4111^DOE/JOHN^2512?",
				"onCancel", "onTimeout", "onError:NOT_DETECTED", "onRemoved");
		// Both lists match exactly, so each event reached each callback once, in call order.
		assertEquals(expected, first.events);
		assertEquals(expected, second.events);
		// Adding null throws at once, while removing null just returns false.
		assertThrows(NullPointerException.class, () -> support.addCallback(null));
		assertFalse(support.removeCallback(null));
	}
}
