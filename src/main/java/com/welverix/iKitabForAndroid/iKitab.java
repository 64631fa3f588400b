/*
 * Runs once at launch and shows no screen of its own. It restores the saved user into the app,
 * hands the app the device id through setFontFamily, and starts mainPageShop with the status
 * extra.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The program's start: takes up the saved user and this device's id, opens the shop, passing on
 * the status it was started with ("" when none, "successfull-subscription" after a subscription
 * was paid), and steps aside.
 */
public class iKitab extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKitabApp app = (iKitabApp) getApplication();
		app.setCurrentUser(app.loadCurrentUser());
		app.setFontFamily(new DeviceIdentifier(this).getDeviceId().toString());
		String status = getIntent().getStringExtra("status");
		Intent shop = new Intent(this, mainPageShop.class);
		// A missing status becomes "", so the shop always receives a non-null string.
		shop.putExtra("status", status == null ? "" : status);
		startActivity(shop);
		// Finishing keeps this activity off the back stack, so back from the shop does not return
		// here.
		finish();
	}
}
