/*
 * Runs MainActivity as a scripted session and reports, after each step, what a user would see.
 * Each step is dispatched on its first word. The main looper is then drained, and print reports
 * any new toasts, the texts of a showing dialog, and whether the Swipe button is enabled. The
 * toastsShown field carries over between print calls, so each toast is printed once.
 */
package com.tallemex.audioswipe.test;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bluebamboo.SwipeHandler;
import com.tallemex.audioswipe.Jack;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric, with the stand-in M10 reader, carries out the
 * comma-separated steps of -Dsteps and prints what the screen shows after each, then closes the
 * app. Steps: plug, headphones, unplug, press, dialog, swipe TEXT, wait N.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Index of the first toast not yet printed; the list of shown toasts only grows, so printing
	 * resumes from here.
	 */
	private int toastsShown;

	@Test
	public void run() throws Exception {
		// Without -Dsteps, the session plugs the reader, presses Swipe, swipes one card and
		// unplugs.
		String steps = System.getProperty("steps", "plug,press,swipe %B4111111111111111^DOE/JOHN^2512101?,unplug");
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first lookup.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Button button = activity.findViewById(R.id.button_swipe);
		System.out.println("> app started");
		print(button);
		// Steps are split on every comma, so a swipe text cannot itself contain one.
		for (String step : steps.split(",")) {
			step = step.trim();
			// Everything after the first space. With no space, indexOf gives -1 and the argument
			// is the whole step: "swipe" alone swipes the text "swipe", and "wait" alone fails the
			// digit check.
			String argument = step.substring(step.indexOf(' ') + 1);
			System.out.println("> " + step);
			// Only the first word picks the step, so "plug extra" still plugs.
			switch (step.split(" ")[0]) {
				case "plug": Jack.plug(activity, Jack.READER); break;
				case "headphones": Jack.plug(activity, Jack.HEADPHONES); break;
				case "unplug": Jack.unplug(activity); break;
				case "swipe": SwipeHandler.swipe(argument); break;
				case "press":
					// A disabled button is not clicked, because performClick would still fire its
					// listener.
					if (button.isEnabled())
						button.performClick();
					else
						System.out.println("  (the Swipe button is disabled)");
					break;
				case "dialog":
					Button dialogButton = dialogButton();
					if (dialogButton != null)
						dialogButton.performClick();
					else
						System.out.println("  (no dialog button to press)");
					break;
				case "wait":
					// Only plain digits pass, so negative or decimal waits are refused; a number
					// too long for a long still throws from parseLong.
					if (argument.matches("\\d+"))
						shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(argument)));
					else
						System.out.println("  (wait takes a number of seconds)");
					break;
				default: System.out.println("  (unknown step; steps: plug, headphones, unplug, press, dialog, swipe TEXT, wait N)");
			}
			// Runs work the step posted to the main looper, so print sees its result.
			shadowOf(getMainLooper()).idle();
			print(button);
		}
		controller.destroy();
		System.out.println("> app closed");
	}

	private void print(Button button) {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// Reads the text from each toast's shadow by reflection, through its "text" field.
		for (; toastsShown < toasts.size(); toastsShown++)
			System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is printed only while it is showing, so a dismissed one drops out.
		if (dialog != null && dialog.isShowing()) {
			StringBuilder texts = new StringBuilder();
			collectTexts(dialog.getWindow().getDecorView(), texts);
			System.out.println("  dialog:" + texts);
		}
		System.out.println("  Swipe button: " + (button.isEnabled() ? "enabled" : "disabled"));
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only non-empty text is added, with button labels in brackets and other text in quotes,
		// each after a space.
		if (view instanceof TextView && ((TextView) view).length() > 0)
			texts.append(view instanceof Button ? " [" : " \"").append(((TextView) view).getText())
					.append(view instanceof Button ? "]" : "\"");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/**
	 * Returns the neutral button of the latest AlertDialog. It returns null when that dialog is
	 * not an AlertDialog, is not showing, or has no visible neutral button.
	 */
	private static Button dialogButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
			return null;
		Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
		return button != null && button.getVisibility() == View.VISIBLE ? button : null;
	}
}
