/*
 * Walks MainActivity through one session and checks what the user sees after each step: toasts,
 * the ready dialog's message, and whether the Swipe button is enabled. Jack simulates the headset
 * jack, and SwipeHandler.swipe feeds in a card. The dialog's neutral button cancels the second
 * request.
 */
package com.tallemex.audioswipe.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import com.bluebamboo.SwipeHandler;
import com.tallemex.audioswipe.Jack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void plugSwipeCancelAndUnplug() throws Exception {
		String card = "%B4111111111111111^DOE/JOHN^2512101?";
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Button button = activity.findViewById(R.id.button_swipe);

		Jack.plug(activity, Jack.READER);
		// Plugging the reader in is reported with a toast and enables the Swipe button.
		assertEquals("card reader detected", ShadowToast.getTextOfLatestToast());
		assertTrue(button.isEnabled());

		button.performClick();
		// A press shows an AlertDialog whose message asks for a swipe.
		assertEquals("Ready for swipe", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SwipeHandler.swipe(card);
		// The card's track text itself is shown as the toast.
		assertEquals(card, ShadowToast.getTextOfLatestToast());

		// A second press opens a new request, which the dialog's neutral button then cancels.
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// An AlertDialog button hands its click to the main looper, so idling runs the cancel
		// before the toast is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("swipe canceled", ShadowToast.getTextOfLatestToast());

		Jack.unplug(activity);
		assertEquals("device removed", ShadowToast.getTextOfLatestToast());
		// Unplugging shows a toast and disables the button again.
		assertFalse(button.isEnabled());
		controller.destroy();
	}
}
