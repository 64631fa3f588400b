/*
 * A callback contract only. The page view pulls the page width, the book's spine and manifest, the
 * reading state and the book id through the getters, and pushes page, toolbar and dictionary
 * events through the void methods. An implementer must be able to answer the getters whenever the
 * view asks; nothing here fixes the order of the events.
 */
package reader.listener;

import com.welverix.iKitabForAndroid.ReadingState;
import com.welverix.iKitabForAndroid.ResponseHolder;
import com.welverix.iKitabForAndroid.m.ServiceRequest;

/**
 * What the reader's page view (newBTWebView) asks of the screen that shows it: the book's parts
 * and where the reader is, and the page, toolbar and dictionary events it reports back.
 */
public interface ReaderListener {

	/** The width of one page, in pixels. */
	int getDisplayWidth();

	/** The book's spine with its manifest and title. */
	ResponseHolder getResponseHolder();

	ServiceRequest getServiceRequest();

	ReadingState getReadingState();

	int getBookId();

	/** A word was selected for the dictionary. */
	void beginLookup();

	void showDefinition(String word, String html, boolean isEmpty);

	void showToolbar();

	void hideToolbar();

	void onCurrentPageChanged(int page);

	void onPageChanged(int page);

	void onPagesCalculated();

	void onSearchPagesCalculated();

	void onSpineChanged(int spineIndex);

	void prepareForward();

	void prepareBackward();

	void refreshPages();
}
