/*
 * Callback with one method through which a listener is told that data has changed.
 */
package com.welverix.iKitabForAndroid;

public interface DataChangeListener
{
	public void onDataChanged();
}
