/*
 * Callbacks for reader events: load, spine selection, next, back, previous, text size, bookmark
 * and dismissal.
 */
package com.welverix.iKitabForAndroid;

public interface ReaderListener {


	public void onLoad();

	public void onPageSelected(int selectedSpine);
	public void onNext();
	public void onBack();
	public void onPrevious();
	public void onTextSizeChanged(float size);
	public void onBookmark();
	public void onDismiss();

}
