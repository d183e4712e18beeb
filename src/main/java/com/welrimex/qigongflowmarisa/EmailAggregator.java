/*
 * Asks for an e-mail address and keeps it in the "prefName" preferences under "email". OK accepts
 * only trimmed text matching Patterns.EMAIL_ADDRESS; anything else shows a toast and opens a fresh
 * dialog, while Later closes it with nothing stored, so the next call asks again.
 */
package com.welrimex.qigongflowmarisa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

public class EmailAggregator {

	private final MainActivity mActivity;

	public EmailAggregator(MainActivity activity) {
		mActivity = activity;
	}

	public void show() {
		final SharedPreferences settings = mActivity.getSharedPreferences(
				"prefName", Context.MODE_PRIVATE);
		// A stored address ends all later prompts.
		if (settings.contains("email") == true)
			return;
		final EditText input = new EditText(mActivity);
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setMessage("Enter your e-mail address to hear of new videos and courses.");
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String email = input.getText().toString().trim();
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == true) {
					settings.edit().putString("email", email).apply();
				} else {
					Toast.makeText(mActivity, "Please enter a valid e-mail address.",
							Toast.LENGTH_LONG).show();
					// Builds a new dialog rather than reusing this one.
					show();
				}
			}
		});
		alert.setNegativeButton("Later", null);
		alert.create().show();
	}
}
