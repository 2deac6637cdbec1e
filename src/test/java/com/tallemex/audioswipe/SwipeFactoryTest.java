/*
 * Checks which names SwipeFactory.newSwipe accepts: M10 in either case gives an M10, and any other
 * name is rejected.
 */
package com.tallemex.audioswipe;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeFactoryTest {
	@Test
	public void newSwipeKnowsM10InAnyCaseOnly() {
		Context context = RuntimeEnvironment.getApplication();
		// Lower and upper case give the same type.
		for (String name : new String[] {"m10", "M10"}) {
			Swipe swipe = SwipeFactory.newSwipe(name, context);
			assertTrue(swipe instanceof M10);
			swipe.destroy();
		}
		// The name "unipay" is refused with IllegalArgumentException, even though a UniPay class
		// exists.
		assertThrows(IllegalArgumentException.class, () -> SwipeFactory.newSwipe("unipay", context));
		// A null name throws NullPointerException rather than IllegalArgumentException.
		assertThrows(NullPointerException.class, () -> SwipeFactory.newSwipe(null, context));
	}
}
