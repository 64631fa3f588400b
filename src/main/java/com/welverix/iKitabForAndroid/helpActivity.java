/*
 * Shows a full-screen help image, using one drawable when the application's night-mode flag is set
 * and another otherwise.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class helpActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("helpActivity");
		super.onCreate(savedInstanceState);

		
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpview);

		// Reads the flag from the shared iKitabApp instance, so this cast needs that class
		// registered as the application.
		boolean isNightMode = ((iKitabApp) getApplication()).isNightMode();

		ImageView helpImage = (ImageView) findViewById(R.id.image);
		if (isNightMode) {
			helpImage.setBackgroundResource(R.drawable.android_arabic);
		} else {
			helpImage.setBackgroundResource(R.drawable.android_english);
		}

	}

}
