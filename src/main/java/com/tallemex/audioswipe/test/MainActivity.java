/*
 * Drives a card-reader swipe from one button. onCreate builds a Swipe through SwipeFactory and
 * registers callbacks that update the UI: detection enables the button and removal disables it. A
 * click shows a progress dialog and calls getSwipe, and onReady replaces that dialog with one
 * whose Cancel button calls cancelSwipe. Cancel, timeout and swipe data close the dialog and show
 * a toast. At most one dialog is held in the dialog field, and toast and showDialog do nothing
 * once onDestroy has run.
 */
package com.tallemex.audioswipe.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tallemex.audioswipe.Swipe;
import com.tallemex.audioswipe.SwipeCallback;
import com.tallemex.audioswipe.SwipeError;
import com.tallemex.audioswipe.SwipeFactory;

public class MainActivity extends Activity {

	/**
	 * Set last in onDestroy; toast and showDialog test it so that callbacks arriving later do not
	 * touch a destroyed window.
	 */
	private boolean destroyed;
	private Swipe swipe;
	private Button button;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		button = (Button) findViewById(R.id.button_swipe);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();

				dialog = ProgressDialog.show(MainActivity.this, "Swipe", "Activating swipe...", true, false);

				// swipe is assigned further down in onCreate, but a click can only arrive after
				// onCreate has returned, so swipe is set by then.
				swipe.getSwipe();
			};
		});

		swipe = SwipeFactory.newSwipe("m10", this);

		swipe.setTimeout(30);

		swipe.addCallback(new SwipeCallback() {

			@Override
			public void onDetecting() {
				toast("detecting device");
			}

			@Override
			public void onDetected() {
				toast("card reader detected");
				button.setEnabled(true);
			}

			@Override
			public void onRemoved() {
				dismissDialog();
				toast("device removed");
				button.setEnabled(false);
			}

			@Override
			public void onReady() {
				showDialog("Swipe", "Ready for swipe", "Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						swipe.cancelSwipe();
					}
				});
			}

			@Override
			public void onCancel() {
				dismissDialog();
				toast("swipe canceled");
			}

			@Override
			public void onTimeout() {
				dismissDialog();
				toast("swipe timed out");
			}

			@Override
			public void onSwipe(String data) {
				dismissDialog();
				toast(data);
			}

			@Override
			public void onError(SwipeError type, String message, Throwable t) {
				// Only the enum name is shown; message and t are not used.
				showDialog("Error", type.name(), "OK", null);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		dismissDialog();
		
		swipe.destroy();
		
		destroyed = true;
	}

	private void toast(String message) {
		if (!destroyed) Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void showDialog(String title, String message, String button, DialogInterface.OnClickListener listener) {
		if (!destroyed) {
			dismissDialog();

			dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(button, listener)
				.setCancelable(false)
				.show();
		}
	}

	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
