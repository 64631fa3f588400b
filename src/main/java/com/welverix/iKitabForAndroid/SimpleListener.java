/*
 * Two-callback interface for a choice that is either cancelled or confirmed.
 */
package com.welverix.iKitabForAndroid;

public interface SimpleListener {

	public void onCancel();
	public void onConfirm();

}
