/*
 * The first call generates a random UUID and saves it under DEVICE_ID. Every later call, in this
 * run or another, reads the same value back until the app's data is cleared.
 */
package com.welverix.iKitabForAndroid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This installation's id, which the store counts as one device: made once and kept in the app's
 * preferences.
 */
public class DeviceIdentifier {

	private final SharedPreferences prefs;

	public DeviceIdentifier(Context context) {
		prefs = context.getSharedPreferences("DevicePrefsFile", Context.MODE_PRIVATE);
	}

	public UUID getDeviceId() {
		String id = prefs.getString("DEVICE_ID", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes at once, so the id is stored before it is returned.
			prefs.edit().putString("DEVICE_ID", id).commit();
		}
		return UUID.fromString(id);
	}
}
