/*
 * Shows a book chapter in a WebView as a row of screen-wide pages, turns pages and chapters on
 * swipes, and adds text selection, Arabic dictionary lookup, highlights, search highlighting,
 * speech and quotation copying. Touches go through an OnTouchListener into a GestureDetector whose
 * callbacks (onFling, onLongPress, onShowPress, onSingleTapUp) update the page state and run page
 * JavaScript. handleFling moves currentPage and spineIndex and reports each change to the
 * ReaderListener delegate. The page script calls back through MyJavaScriptInterface, registered as
 * HTMLOUT, to report the content width that sets pageCount and to save or delete highlights. The
 * selection is read asynchronously into selectedText, which the lookup, highlight and clipboard
 * paths read later; a delegate must be set before touches, scrolls or script callbacks arrive,
 * since almost every path dereferences it.
 */
package com.lanrito.androidwebviewselection;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welverix.iKitabForAndroid.HighlightDb;
import com.welverix.iKitabForAndroid.R;
import com.welverix.iKitabForAndroid.ReadingState;
import com.welverix.iKitabForAndroid.ResponseHolder;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.SpineItem;

import app.text.arabic.ArabicText;
import app.dictionary.DictionaryHelper;
import app.dictionary.KeyValue;
import ui.popover.PopoverView;

import reader.listener.ReaderListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as its own gesture listener and popover delegate, so all gesture and popover callbacks
 * below act on this view's shared fields rather than on separate objects.
 */
public class newBTWebView extends WebView implements PopoverView.PopoverDelegate, GestureDetector.OnGestureListener {

	/**
	 * Context handed to the constructor; onShowPress uses it to convert touch coordinates to
	 * density-independent units.
	 */
	protected Context baseContext;

	/**
	 * While true, single taps leave the toolbar alone; nothing in this class sets it to true.
	 */
	protected boolean tapLocked = false;
	/**
	 * Toggled by onSingleTapUp, so taps alternate between showToolbar and hideToolbar on the
	 * delegate.
	 */
	protected boolean toolbarVisible = false;

	// The currently selected text in the WebView
	public String selectedText;

	// The currently selected text rectangle
	public Rect selectionRect;
	/**
	 * A Boolean object that stays null until onSelectionPending sets it, so it is only read inside
	 * that method's callback.
	 */
	Boolean selectionPending;

	/**
	 * Only stored and returned; no logic in this class reads it.
	 */
	private boolean applicationLanguage = false;

	// The language of the book used to determine the direction of swapping pages
	// by swiping.
	private boolean bookLanguage = false;

	/**
	 * Index of the current chapter in the book spine; handleFling moves it by one, and highlights
	 * are saved and looked up against it.
	 */
	private int spineIndex = 0;

	/**
	 * One-based page within the current chapter; setCurrentPage also reports each change to the
	 * delegate.
	 */
	private int currentPage = 1;

	/**
	 * Set to true when a backward fling steps into the preceding chapter, and read through
	 * isPreviousChapter.
	 */
	private boolean previousChapter = false;

	/**
	 * Receives page, chapter, toolbar and definition events and supplies the display width and
	 * book data; it has to be set before any touch or script callback.
	 */
	private ReaderListener delegate = null;

	/**
	 * Set in initWebView and used for the dictionary, popovers, database helpers and dialogs.
	 */
	Context context;

	/**
	 * Only appears in a log line.
	 */
	private boolean selectionActive = false;

	/**
	 * Cleared whenever a fling changes chapter and set back to true when the page script reports
	 * the new content width.
	 */
	private boolean donePageCalc = true;

	/**
	 * Set by handleFling and cleared by every other gesture callback; onScrollChanged corrects the
	 * scroll position only while it is set, then clears it so the correction happens once.
	 */
	private boolean flinging;

	/**
	 * Number of pages in the chapter: content width divided by display width, rounded up, and
	 * never below 1.
	 */
	private int pageCount;

	/**
	 * Fed only from the OnTouchListener installed in initWebView.
	 */
	private GestureDetector gestureDetector;

	private TextToSpeech tts;
	/**
	 * True when the accessibility manager is enabled and at least one spoken-feedback service is
	 * running; long presses and taps then read text aloud through the page script.
	 */
	private boolean accessibilityEnabled;
	/**
	 * Set by handleFling when it changes chapter; while true, onScrollChanged skips its page
	 * snapping. Other code clears it through setLoadingNewChap.
	 */
	private boolean loadingNewChapter;
	/**
	 * Set by onLongPress and cleared by onSingleTapUp; while it is set, every finger lift reads
	 * the selection again.
	 */
	private boolean longPressed;
	/**
	 * Set by willDismiss and returned by didDismiss; nothing in this class sets it back to false.
	 */
	public boolean popoverDismissed;
	/**
	 * Only the size bits of the configuration's screenLayout; large and xlarge screens get smaller
	 * popovers and show definitions in a popover instead of through the delegate.
	 */
	private int screenLayout;

	/**
	 * Holds the most recently created popover; each show call replaces it.
	 */
	public PopoverView popover;

	/**
	 * Finger position at the last lift after a long press.
	 */
	private int lastTouchedX;
	private int lastTouchedY;

	/**
	 * Counts ACTION_DOWN events since the last single tap.
	 */
	int touchCount = 0;

	/**
	 * Only stored and returned here.
	 */
	private boolean hyperLink;

	/**
	 * Direction of the last fling, read by onScrollChanged to choose how to correct the scroll
	 * position.
	 */
	private boolean goingForward;
	private boolean goingBackward;

	// Width of the chapter content as reported by the page script
	private int htmlWidth;

	/**
	 * Start x and end event of the last fling, saved by onFling before it calls handleFling.
	 */
	float flingStartX;
	MotionEvent flingEndEvent;

	/**
	 * Filled from the delegate's response holder each time getRealPage runs.
	 */
	ServiceRequest bookSpine = null;
	ManifestMap manifest = null;
	/**
	 * Folder of the unpacked book; chapter hrefs from the manifest are resolved against it.
	 */
	String bookDirectory;

	/**
	 * setup runs before initWebView, so the basic settings are in place before the JavaScript
	 * interface, gesture detector and touch listener are installed.
	 */
	public newBTWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		baseContext = context;

		setup(context);
		initWebView(context);
	}

	public char nextLetter(char myLetter)
	{
		System.out.println("myLetter: " + myLetter);
		char letter_plus_one = (char) (myLetter +1);
		System.out.println("new letter: " + letter_plus_one);
		return letter_plus_one;
	}

	/**
	 * Returns the character unchanged if it lies in one of the listed ranges, and otherwise two
	 * code units higher, so a char of value 100 gives 102. highlightSearch uses it for the last
	 * letter.
	 */
	public char alternateLetter(char myLetter)
	{
		System.out.println("myLetter: " + myLetter);
		char letterTemp = myLetter;
		System.out.println("myLetter: " + (int)letterTemp);
		// Inclusive ranges and single values that are exempt from the shift below.
		if (
				myLetter >= 65152 && myLetter <= 65160 ||

					myLetter == 65171 ||
					myLetter == 65172 ||
					myLetter >= 65193 && myLetter <= 65200 ||

					myLetter >= 65269 && myLetter <= 65276 ) {

			return (char) (myLetter);
		}

		char letter_plus_two = (char) (myLetter + 2);
		System.out.println("new letter: " + letter_plus_two);
		return letter_plus_two;
	}



	// Convert string to string with isolated forms
	public String toIsolatedForms(String str)
	{
		String currentLetter;
		String result = "";
		int length = str.length();

		System.out.println("str: " + str);


		for (int i = 1; i <= length; i++)
		{

			// Takes the single UTF-16 unit at index i - 1; the loop counts from 1 so that i is the
			// end index for substring.
			currentLetter = str.substring(i - 1, i);

			System.out.print("currentLetter: " + currentLetter + " " +
					currentLetter.compareTo("\u0627"));


			// compareTo on two one-character strings returns the difference of their code units,
			// so this test passes only for a difference of exactly 6. The branch only logs and
			// does not change the result.
			if ((currentLetter.compareTo("\u0627") > 5) && (currentLetter.compareTo("\u0627") < 7)) {

				System.out.print("we have hamza: " + currentLetter.compareTo("\u0627"));
			}

			// Each numeric test picks the one character whose code unit lies that many above the
			// reference letter, and a zero test picks the letter itself. The first branch whose
			// test passes decides the output, so the order of the branches matters.
			if (currentLetter.compareTo("\u0627") == 0 || currentLetter.compareTo("\u0627") == 63590|| currentLetter.compareTo("\u0627")==63591 ||  currentLetter.compareTo("\u0627")== 63580 || currentLetter.compareTo("\u0627") == 63581 || currentLetter.compareTo("\u0627") == 63584  || currentLetter.compareTo("\u0627") == 63585  ||currentLetter.compareTo("\u0627") == 63578)
				result = result + "\u0627";

			else if (currentLetter.compareTo("\u0628") == 0 || currentLetter.compareTo("\u0627") == 63593 || currentLetter.compareTo("\u0627") == 63592 || currentLetter.compareTo("\u0627") == 63594 || currentLetter.compareTo("\u0627") == 63595)
				result = result + "\u0628";

			else if (currentLetter.compareTo("\u062a") == 0 || currentLetter.compareTo("\u0627") == 63598 || currentLetter.compareTo("\u0627") == 63599 || currentLetter.compareTo("\u0627") == 63600 || currentLetter.compareTo("\u0627") == 63601)
				result = result + "\u062a";

			else if (currentLetter.compareTo("\u0629") == 0 || currentLetter.compareTo("\u0627") == 63597 ||  currentLetter.compareTo("\u0627") == 63596)
				result = result + "\u0629";

			else if (currentLetter.compareTo("\u062b") == 0 || currentLetter.compareTo("\u0627") == 63602 || currentLetter.compareTo("\u0627") == 63603 || currentLetter.compareTo("\u0627") == 63604 || currentLetter.compareTo("\u0627") == 63605)
				result = result + "\u062b";

			else if (currentLetter.compareTo("\u062c") == 0 || currentLetter.compareTo("\u0627") == 63606  || currentLetter.compareTo("\u0627") == 63607 || currentLetter.compareTo("\u0627") == 63608 || currentLetter.compareTo("\u0627") == 63609 )
				result = result + "\u062c";

			else if (currentLetter.compareTo("\u062d") == 0 || currentLetter.compareTo("\u0627") == 63610 || currentLetter.compareTo("\u0627") == 63611 || currentLetter.compareTo("\u0627") == 63612 || currentLetter.compareTo("\u0627") == 63613)
				result = result + "\u062d";

			else if (currentLetter.compareTo("\u062a") == 0 || currentLetter.compareTo("\u0627") == 63614 || currentLetter.compareTo("\u0627") == 63615 || currentLetter.compareTo("\u0627") == 63616 || currentLetter.compareTo("\u0627") == 63617)
				result = result + "\u062e";

			else if (currentLetter.compareTo("\u062f") == 0 || currentLetter.compareTo("\u0627") == 63618 || currentLetter.compareTo("\u0627") == 63619 )
				result = result + "\u062f";

			else if (currentLetter.compareTo("\u0630") == 0 || currentLetter.compareTo("\u0627") == 63620 || currentLetter.compareTo("\u0627") == 63621)
				result = result + "\u0630";

			else if (currentLetter.compareTo("\u0631") == 0|| currentLetter.compareTo("\u0627") == 63622 || currentLetter.compareTo("\u0627") == 63623) {
				System.out.println("contains r");
				result = result + "\u0631";
			}
			else if (currentLetter.compareTo("\u0632") == 0 || currentLetter.compareTo("\u0627") == 63624 || currentLetter.compareTo("\u0627") == 63625)
				result = result + "\u0632";

			else if (currentLetter.compareTo("\u0633") == 0 || currentLetter.compareTo("\u0627") == 63626|| currentLetter.compareTo("\u0627") == 63627 || currentLetter.compareTo("\u0627") == 63628 ||currentLetter.compareTo("\u0627") == 63629)
				result = result + "\u0633";

			else if (currentLetter.compareTo("\u0634") == 0 || currentLetter.compareTo("\u0627") == 63630 || currentLetter.compareTo("\u0627") == 63631 || currentLetter.compareTo("\u0627") == 63632 || currentLetter.compareTo("\u0627") == 63633)
				result = result + "\u0634";

			else if (currentLetter.compareTo("\u0635") == 0|| currentLetter.compareTo("\u0627") == 63634 || currentLetter.compareTo("\u0627") == 63635 || currentLetter.compareTo("\u0627") == 63636 || currentLetter.compareTo("\u0627") == 63637)
				result = result + "\u0635";

			else if (currentLetter.compareTo("\u0636") == 0 || currentLetter.compareTo("\u0627") == 63638|| currentLetter.compareTo("\u0627") == 63639 || currentLetter.compareTo("\u0627") == 63640 || currentLetter.compareTo("\u0627") == 63641)
				result = result + "\u0636";

			else if (currentLetter.compareTo("\u0637") == 0|| currentLetter.compareTo("\u0627") == 63642 || currentLetter.compareTo("\u0627") == 63643 || currentLetter.compareTo("\u0627") == 63644 || currentLetter.compareTo("\u0627") == 63645)
				result = result + "\u0637";

			else if (currentLetter.compareTo("\u0638") == 0|| currentLetter.compareTo("\u0627") == 63646 || currentLetter.compareTo("\u0627") == 63647 || currentLetter.compareTo("\u0627") == 63648 || currentLetter.compareTo("\u0627") == 63649)
				result = result + "\u0638";

			else if (currentLetter.compareTo("\u0639") == 0 || currentLetter.compareTo("\u0627") == 63650|| currentLetter.compareTo("\u0627") == 63651 || currentLetter.compareTo("\u0627") == 63652 || currentLetter.compareTo("\u0627") == 63653)
				result = result + "\u0639";

			else if (currentLetter.compareTo("\u063a") == 0 || currentLetter.compareTo("\u0627") == 63654|| currentLetter.compareTo("\u0627") == 63655 || currentLetter.compareTo("\u0627") == 63656 || currentLetter.compareTo("\u0627") == 63657)
				result = result + "\u063a";

			else if (currentLetter.compareTo("\u0641") == 0 || currentLetter.compareTo("\u0627") == 63658|| currentLetter.compareTo("\u0627") == 63659 || currentLetter.compareTo("\u0627") == 63660 || currentLetter.compareTo("\u0627") == 63661)
				result = result + "\u0641";

			else if (currentLetter.compareTo("\u0642") == 0 || currentLetter.compareTo("\u0627") == 63662|| currentLetter.compareTo("\u0627") == 63663 || currentLetter.compareTo("\u0627") == 63664 || currentLetter.compareTo("\u0627") == 63665)
				result = result + "\u0642";

			else if (currentLetter.compareTo("\u0643") == 0 || currentLetter.compareTo("\u0627") == 63666|| currentLetter.compareTo("\u0627") == 63667 || currentLetter.compareTo("\u0627") == 63668 || currentLetter.compareTo("\u0627") == 63669)
				result = result + "\u0643";

			else if (currentLetter.compareTo("\u0644") == 0 || currentLetter.compareTo("\u0627") == 63670|| currentLetter.compareTo("\u0627") == 63671 || currentLetter.compareTo("\u0627") == 63672 || currentLetter.compareTo("\u0627") == 63673)
				result = result + "\u0644";

			else if (currentLetter.compareTo("\u0645") == 0 || currentLetter.compareTo("\u0627") == 63674 || currentLetter.compareTo("\u0627") == 63675 || currentLetter.compareTo("\u0627") == 63676 || currentLetter.compareTo("\u0627") == 63677)
				result = result + "\u0645";

			else if (currentLetter.compareTo("\u0646") == 0 || currentLetter.compareTo("\u0627") == 63678|| currentLetter.compareTo("\u0627") == 63679 || currentLetter.compareTo("\u0627") == 63680 || currentLetter.compareTo("\u0627") == 63681)
				result = result + "\u0646";

			else if (currentLetter.compareTo("\u0647") == 0 || currentLetter.compareTo("\u0627") == 63682|| currentLetter.compareTo("\u0627") == 63683 || currentLetter.compareTo("\u0627") == 63684 || currentLetter.compareTo("\u0627") == 63685)
				result = result + "\u0647";

			else if (currentLetter.compareTo("\u0648") == 0 || currentLetter.compareTo("\u0627")== 63686|| currentLetter.compareTo("\u0627") == 63687 || currentLetter.compareTo("\u0627") == 63688)
				result = result + "\u0648";

			else if (currentLetter.compareTo("\u064a") == 0 || currentLetter.compareTo("\u0627") == 63690|| currentLetter.compareTo("\u0627") == 63691 || currentLetter.compareTo("\u0627") == 63692 || currentLetter.compareTo("\u0627") == 63693)
				result = result + "\u064a";

			else if (currentLetter.compareTo("\u0649") == 0 || currentLetter.compareTo("\u0627") == 63688|| currentLetter.compareTo("\u0627") == 63689 )
				result = result + "\u0649";

			else if (currentLetter.compareTo("\u0626") == 0 || currentLetter.compareTo("\u0627") == 63588|| currentLetter.compareTo("\u0627") == 63589 || currentLetter.compareTo("\u0627") == 63586 || currentLetter.compareTo("\u0627") == 63587)
				result = result + "\u0626";

			else if (currentLetter.compareTo("\u0621") == 0 || currentLetter.compareTo("\u0627") == -6)
				result = result + "\u0621";

			else if (currentLetter.compareTo("\u0624") == 0|| currentLetter.compareTo("\u0627") == 63582|| currentLetter.compareTo("\u0627") == 63583) {

				result = result + "\u0624";

			} else if (currentLetter.compareTo("\u0644\u0627") == 0 || currentLetter.compareTo("\u0627") == 63701 || currentLetter.compareTo("\u0627") == 63697|| currentLetter.compareTo("\u0627") == 63698 || currentLetter.compareTo("\u0627") == 63699 || currentLetter.compareTo("\u0627") == 63700 || currentLetter.compareTo("\u0627") == 63696 || currentLetter.compareTo("\u0627") == 63694
					|| currentLetter.compareTo("\u0627") == 63695)

				result = result + "\u0644\u0627";

				else

				result = result + currentLetter;
		}

		System.out.println("/////////////////result: " + result);

		return result;
	}


	// return the density independent value
	public float toDensityIndependent(float pixelsToBeConverted, Context context)
	{

		System.out.println("BTWebview getDensityIndependentValue");

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = outMetrics.densityDpi / 160.0F;
		return pixelsToBeConverted / density;
	}


	//Looks for definition of tapped word
	public ArrayList<KeyValue> lookupWords(String text) {
		System.out.println("text: " + text);
		if (text.contains("\"")) {
			text = text.replaceAll("\"", "");
		}
		DictionaryHelper dh = new DictionaryHelper(this.context);
		ArrayList<KeyValue> entries = new ArrayList<KeyValue>();
		// The replacements below delete a fixed set of characters and fold three characters into
		// one, so differently marked spellings of a word reach the same dictionary key.
		if (text.length() > 1) {
			text = text.replaceAll("\u064e", "");
			text = text.replaceAll("\u0640", "");
			text = text.replaceAll("\u064b", "");
			text = text.replaceAll("\u0650", "");
			text = text.replaceAll("\u064d", "");
			text = text.replaceAll("\u064f", "");
			text = text.replaceAll("\u064c", "");
			text = text.replaceAll("\u0652", "");
			text = text.replaceAll("\u0651", "");
			text = text.replaceAll("\u0623", "\u0627");
			text = text.replaceAll("\u0625", "\u0627");
			text = text.replaceAll("\u0623", "\u0627");
			text = text.replaceAll("\u0622", "\u0627");
			// These substrings need at least two characters, which the length check above
			// guarantees.
			String firstLetter1 = text.substring(0, 1);
			String secondLetter1 = text.substring(1, 2);
			System.out.println("firstLetter1: " + firstLetter1+ ", secondLetter1: " + secondLetter1);
			// Sends the word to the definite-article lookup when its first character is the
			// reference letter or a code unit 63590 above it, its second character is the other
			// reference letter or a code unit 63643 above that, and it is longer than four
			// characters. A five-character word with that start takes the first branch; a
			// four-character word with the same start goes to the no-article lookup.
			if ( ( ( firstLetter1.compareTo("\u0627") == 0)|| (firstLetter1.compareTo("\u0627") == 63590 ))
					&& ( (secondLetter1.compareTo("\u0644") == 63643)|| (secondLetter1.compareTo("\u0644") ==0 ))
					&& ( text.length()  > 4)) {
				entries = dh.retrieveDefinitionsOfTermAl( text );
				System.out.println("starts with al");
			} else {
				entries = dh.retrieveDefinitionsOfTermNoAl( text );
				System.out.println("starts with NO al");
			}
		}
		// Runs on every path, including when no lookup happened, so each DictionaryHelper is
		// closed after use.
		dh.closeDictionary();

		return entries;
	}

	/**
	 * Finds the printed page number of text in the chapter at currentSpineIndex. It reads the
	 * chapter file, normalizes both the markup and the text the same way, and looks for the text
	 * in the markup; the page comes from the last "realpage" marker before the match. It returns
	 * -1 when nothing matches, when the file can't be read, or when no marker or too short a
	 * marker comes before the match. A NumberFormatException from a marker without digits is not
	 * caught and reaches the caller.
	 */
	public int getRealPage(String text, int currentSpineIndex) {
		System.out.println("getRealPage");
		// Refreshes bookSpine, manifest and bookDirectory from the delegate on every call.
		ResponseHolder rh = delegate.getResponseHolder();
		bookSpine = rh.getSource();
		System.out.println("bookSpine: " + bookSpine);
		manifest = rh.getTarget();
		bookDirectory = rh.getLabel();

		try {
			// Resolves the spine entry to a manifest item and then to a file path under the book
			// directory.
			SpineItem spItem = bookSpine.getSpineItem(currentSpineIndex);
			System.out.println("got spItem");
			ManifestItem manItem = manifest.getItemByHref(spItem.getIdRef());
			System.out.println("got manItem");
			String path = bookDirectory + "/" + manItem.getHref();
			File file = new File(path);

			BufferedReader reader = new BufferedReader(new FileReader(file));

			String newBody = "";

			String line = "";
			// readLine strips line terminators, so lines are joined with nothing between them and
			// a word broken across two lines becomes one run of characters.
			while ( (line = reader.readLine()) != null) {
				newBody += line;
			}

			if (newBody.contains("\r")) {

				System.out.println("body contains carriage return");
			}

			if (newBody.contains("\n")) {

				System.out.println("body contains new Line");
			}

			// Normalizes the selection: quotes, &quot; entities and parentheses become spaces,
			// line breaks become spaces, one set of characters is deleted and three are folded
			// into one.
			String	sString =text.replaceAll("\"", " ");
			sString = sString.replaceAll("&quot;", " ");
			sString = sString.replaceAll("\\(", " ");
			sString = sString.replaceAll("\\)", " ");

			sString = sString.replaceAll("\r", " ");
			sString = sString.replaceAll("\n", " ");
			sString = sString.replaceAll("\u064e", "");
			sString = sString.replaceAll("\u064b", "");
			sString = sString.replaceAll("\u0650", "");
			sString = sString.replaceAll("\u064d", "");
			sString = sString.replaceAll("\u064f", "");
			sString = sString.replaceAll("\u064c", "");
			sString = sString.replaceAll("\u0652", "");
			sString = sString.replaceAll("\u0623", "\u0627");
			sString = sString.replaceAll("\u0625", "\u0627");
			sString = sString.replaceAll("\u0623", "\u0627");
			sString = sString.replaceAll("\u0622", "\u0627");
			sString = sString.replaceAll("\u0651", "");

			// Normalizes the markup with the same steps as the selection above; the two lists have
			// to stay in step, or text that is present stops matching.
			String hay = newBody.replaceAll("\"", " ");
			hay = hay.replaceAll("&quot;", " ");
			hay = hay.replaceAll("\\(", " ");
			hay = hay.replaceAll("\\)", " ");

			hay = hay.replaceAll("\r", " ");
			hay = hay.replaceAll("\n", " ");
			hay = hay.replaceAll("\u064e", "");
			hay = hay.replaceAll("\u064b", "");
			hay = hay.replaceAll("\u0650", "");
			hay = hay.replaceAll("\u064d", "");
			hay = hay.replaceAll("\u064f", "");
			hay = hay.replaceAll("\u064c", "");
			hay = hay.replaceAll("\u0652", "");
			hay = hay.replaceAll("\u0623", "\u0627");
			hay = hay.replaceAll("\u0625", "\u0627");
			hay = hay.replaceAll("\u0623", "\u0627");
			hay = hay.replaceAll("\u0622", "\u0627");
			hay = hay.replaceAll("\u0651", "");

			System.out.println("selected string: " + sString);

			// Only the selection goes through toIsolatedForms before the search; the markup is
			// searched as normalized above.
			String textToHighlight = toIsolatedForms(sString);

			// the chapter markup carries "realpage" markers; the last one before the match gives the page
			if (hay.contains(textToHighlight)) {
				System.out.println("does contain selection1");
				String StrBuffer = hay.substring(0,hay.indexOf(textToHighlight));
				// Takes the four characters right after the last marker: a prefix ending in
				// "realpage0042 ..." gives "0042" and so 42. With no marker, lastIndexOf returns
				// -1 and substring throws StringIndexOutOfBoundsException, which the catch below
				// turns into -1.
				int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
				System.out.println("realpage " + realPageInt);
				return realPageInt;
			} else {
				// When the whole selection doesn't match, the method tries shorter or respaced
				// pieces; which ones depends on how many spaces the selection has.
				int numberOfSpaces = countSpaces(textToHighlight);
				// With more than four spaces and more than 15 characters, it tries in turn the
				// first 15 characters, those 15 with one space removed, everything from index 15
				// on, and everything from index 30 on. A selection with more than four spaces but
				// at most 15 characters tries nothing and returns -1.
				if (numberOfSpaces > 4) {

					if (textToHighlight.length() > 15) {

						String part1 = textToHighlight.substring(0,15);
						if (hay.contains(part1)) {
							System.out.println("does contain selection2");
							String StrBuffer = hay.substring(0,hay.indexOf(part1));
							int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
							System.out.println("realpage " + realPageInt);
							return realPageInt;
						}

						int numberOfSpacesInPart1 = countSpaces(part1);

						// Tries each one-space-removed form of part1, removing the first space,
						// then the second, and so on; the first form found wins.
						for (int i = 1; i <= numberOfSpacesInPart1; i++) {

							String textString1 = replaceOccurrence(part1,
									" ", i);
							System.out.println("textString1: " + textString1);
							if (hay.contains(textString1)) {
								System.out.println("does contain selection");
								String StrBuffer = hay.substring(0,hay.indexOf(textString1));
								int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
								System.out.println("realpage " + realPageInt);
								return realPageInt;
							}
						}

						// Everything after the first 15 characters. Because contains is used, a
						// match here can begin later in the chapter than the selection itself.
						String part2 =  textToHighlight.substring(15);
						if (hay.contains(part2)) {
							System.out.println("does contain selection2");
							String StrBuffer = hay.substring(0,hay.indexOf(part2));
							int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
							System.out.println("realpage " + realPageInt);
							return realPageInt;
						}

						if (textToHighlight.length() > 30) {
							String part2_2 =  textToHighlight.substring(30);
							if (hay.contains(part2_2)) {
								System.out.println("does contain selection2");
								String StrBuffer = hay.substring(0,hay.indexOf(part2_2));
								int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
								System.out.println("realpage " + realPageInt);
								return realPageInt;
							}

						}

						System.out.println("done for loop 1");

					}
				} else {

					numberOfSpaces = countSpaces(textToHighlight);
					for (int i = 1; i <= numberOfSpaces; i++) {

						String textString2 = replaceOccurrence(textToHighlight,
								" ", i);

						if (hay.contains(textString2)) {
							System.out.println("does contain selection");
							String StrBuffer = hay.substring(0,hay.indexOf(textString2));
							int realPageInt = Integer.parseInt((String) StrBuffer.substring(StrBuffer.lastIndexOf("realpage")).subSequence(8, 12));
							System.out.println("realpage " + realPageInt);
							return realPageInt;
						}
					}
					System.out.println("done for loop ");
				}
			}
		} catch (IOException | StringIndexOutOfBoundsException e) {
			// no file, or no page marker before the text
			e.printStackTrace();
		}
		System.out.println("not found return -1");
		return -1;
	}

	/**
	 * Opens the highlight color popover anchored at selectionRect, 300×80 on large and xlarge
	 * screens and 540×110 otherwise. selectionRect must already be set, which onTouchEvent does on
	 * every touch.
	 */
	public void showHighlightPopover(String content, Rect rect) {
		popover = new PopoverView(context, R.layout.highlight_colors);
		if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			popover.setContentSizeForViewInPopover(new Point(300, 80));
		} else {
			popover.setContentSizeForViewInPopover(new Point(540, 110));
		}
		// Passes the spine, manifest and book folder from the delegate together with the current
		// chapter index, so the popover has the book context it needs.
		popover.setupHighlightMenu(this, delegate.getServiceRequest(), delegate.getResponseHolder().getTarget(), delegate.getResponseHolder().getLabel(), getCurrentSpineIndex());
		popover.setDelegate(this);
		ViewGroup parentView = (ViewGroup) this.getParent();
		// A selection whose bottom lies above y = 400 passes 1 to showFromRect and any lower one
		// passes 2; the new Rect in each branch has the same coordinates as before.
		if (selectionRect.bottom < 400) {
			if (getCurrentPage() > 1) {
				getCurrentPage();
				delegate.getDisplayWidth();
				selectionRect = new Rect(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom);
			}
			popover.showFromRect(parentView, selectionRect, 1, true);
		} else {
			if (getCurrentPage() > 1) {
				getCurrentPage();
				delegate.getDisplayWidth();
				selectionRect = new Rect(selectionRect.left, selectionRect.top, selectionRect.right, selectionRect.bottom);
			}
			popover.showFromRect(parentView, selectionRect, 2, true);
		}
	}


	/**
	 * Reads the selection and then shows the highlight popover. The JavaScript callback and the
	 * posted Runnable both run later on the main thread, and the popover uses selectedText as it
	 * stands when the Runnable runs.
	 */
	public void refreshSelection() {
		evaluateJavascript("(function(){return window.getSelection().toString()})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String selection) {
						System.out.println("selection: " + selection);
						selectedText = selection;
					}
				});
		System.out.println("selectionChanged: " + selectedText);
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable(){
			@Override
			public void run() {
				showHighlightPopover(selectedText, selectionRect);
			}
		});
	}

	/**
	 * Sets up JavaScript, zoom, accessibility, speech, the HTMLOUT bridge, the screen size class
	 * and touch handling. All of it has to be in place before the page script calls HTMLOUT or the
	 * user touches the view.
	 */
	public void initWebView(Context context)
	{
		System.out.println("newBTWebview init");
		this.context = context;

		WebSettings settings= getSettings();
		settings.setJavaScriptEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Pinch zoom uses the built-in handling while the on-screen zoom buttons stay hidden.
		getSettings().setSupportZoom(true);
		// enable zooming
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		setAccessibilityDelegate(new AccessibilityDelegate());// to get talkback working

		// Lets pages loaded over https also load http resources.
		this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

		accessibilityEnabled = false;
		AccessibilityManager manager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Spoken feedback is switched on only when at least one spoken-feedback accessibility
		// service is enabled, not merely when accessibility is on.
		if (manager != null && manager.isEnabled()
				&& ! manager.getEnabledAccessibilityServiceList(
						AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty())  {
			accessibilityEnabled = true;
		}

		// TextToSpeech starts asynchronously; onInit sets English on success, and the progress
		// listener only logs.
		tts = new TextToSpeech(this.getContext(),
				new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						System.out.println("TextToSpeech initiated");
						if (status == TextToSpeech.SUCCESS) {
							int result = tts.setLanguage(Locale.ENGLISH);
							if (result == TextToSpeech.LANG_MISSING_DATA
									|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
								Log.i("TextToSpeech", "Language Not Supported");
							}

							tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

								@Override
								public void onStart(String utteranceId) {
									Log.i("TextToSpeech",
											"On Start utteranceId: " + utteranceId);
								}

								@Override
								public void onError(String utteranceId) {
									Log.i("TextToSpeech", "On Error");

								}

								@Override
								public void onDone(String utteranceId) {
									Log.i("TextToSpeech", "On Done");

								}
							});

						} else {
							Log.i("TextToSpeech", "Initialization Failed");
						}
					}

				});

		// The inner class needs this outer instance; it gets the tts object before initialization
		// has finished, so early speak calls reach an engine that isn't ready yet.
		MyJavaScriptInterface jsInterface = this.new MyJavaScriptInterface(this.context, tts);
		this.addJavascriptInterface(jsInterface, "HTMLOUT");

		// Reads screenLayout by reflection; if that fails, the default 1 is kept and the mask
		// below turns it into SCREENLAYOUT_SIZE_SMALL, so the small-screen paths are used.
		Configuration config = getResources().getConfiguration();
		int screenLayout = 1;
		try {
			Field f = config.getClass().getDeclaredField("screenLayout");
			screenLayout = f.getInt(config);
		} catch (Exception e) {
			System.out.println("######MyJavaScriptInterface exception: "
					+ e.toString());
		}
		loadingNewChapter = false;
		this.screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		gestureDetector = new GestureDetector(this);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// Whatever gestureDetector returns is returned from onTouch; when it reports an event as
		// handled, the view's own onTouchEvent (and with it WebView scrolling and the
		// selectionRect update) is skipped for that event.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				System.out.println("123event " + e.toString());
				int x = (int) e.getX();
				int eventAction = e.getAction();
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					x = (int) e.getX();
					touchCount++;
				}
				// Because longPressed stays set until the next single tap, every finger lift after
				// a long press reads the selection again and records where the finger left.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					if (longPressed) {
						lastTouchedX = (int) e.getX();
						lastTouchedY = (int) e.getY();
						System.out.println("lastTouchedX: " + lastTouchedX + ", lastTouchedY: " + lastTouchedY);
						evaluateJavascript(
								"(function(){return window.getSelection().toString()})()",
								new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String value) {
										selectedText = value;
										System.out.println("198selected: " + value);
										Rect r =new Rect();
										r.left = lastTouchedX;
										r.top = lastTouchedY - 40;
										r.right = lastTouchedX;
										r.bottom = lastTouchedY - 5;
										System.out.println("1lastTouchedX: " + lastTouchedX + ", lastTouchedY: " + lastTouchedY);
									}

								});

					}
				}

				return gestureDetector.onTouchEvent(e);
			}

		});
	}

	public boolean isBookLanguage() {
		return bookLanguage;
	}

	public boolean isPreviousChapter() {
		return previousChapter;
	}

	/**
	 * Turns a horizontal swipe into a page or chapter step and always returns true. Whether a
	 * leftward swipe (start x greater than end x) goes back or forward depends on bookLanguage:
	 * false means back and true means forward, and a rightward swipe does the opposite. The
	 * velocity arguments are not used. Page steps call refreshPages and onPageChanged; chapter
	 * steps end at the bottom with onSpineChanged.
	 */
	public boolean handleFling(float e1_x, float e2_x, float velocityX, float velocityY) {
		System.out.println("onFling from: " + e1_x + ", to: " + e2_x + ", velocityX: " + velocityX + ", velocityY: " + velocityY);

		flinging = true;
		float difference = Math.abs(e2_x - e1_x);

		Log.v("shushu", difference +"");

		//the flinging was not intended, filter it out
		if ( (difference < 200) && (difference > 0) )  {
			return true;
		}

		getCurrentPage();
		if (e1_x > e2_x) {

			if (isBookLanguage() == false) { // headed backwards

				goingForward = false;
				goingBackward = true;

				delegate.prepareBackward();
				System.out.println("getCurrentPage(): " + getCurrentPage());

				// The first page of the first chapter has nothing before it, so the swipe is
				// consumed without any change.
				if (this.getCurrentSpineIndex() == 0
						&& this.getCurrentPage() == 1) {
					return true;
				}
				if (this.getCurrentPage() > 1) {
					delegate.refreshPages();
					// Clamps a page beyond the count before stepping back; for example page 5 with
					// pageCount 3 becomes 3 and then 2.
					if (getCurrentPage() > getPageCount()) {
						setCurrentPage(getPageCount());
					}
					setCurrentPage(getCurrentPage() - 1);

					System.out.println("main target hit");
					this.scrollTo(0, 0);
					delegate.onPageChanged(getCurrentPage());
					return true;
				}
				if (this.getCurrentPage() >= 2) {
					return true;
				}

				// Stepping into the previous chapter marks it as entered backwards and clears
				// donePageCalc until the page script reports the new width.
				this.setPreviousCh(true);

				this.setDonePageCalc(false);
				this.setCurrentSpineIndex(this.getCurrentSpineIndex() - 1);
			} else { // headed forwards

				delegate.prepareForward();

				goingForward = true;
				goingBackward = false;

				// On the last page of the last chapter nothing happens.
				if (this.getCurrentSpineIndex() == delegate.getServiceRequest()
						.getSpineCount() - 1
						&& (this.getCurrentPage() >= pageCount)) {
					// at the end, don't go anywhere
					return true;
				}
				delegate.refreshPages();
				if (this.getCurrentPage() < pageCount) {
					this.setCurrentPage(getCurrentPage() + 1);

					System.out.println("main target hit");
					delegate.onPageChanged(getCurrentPage());
					return true;
				}
				if (this.getCurrentPage() < pageCount) {
					return true;
				}

				// at end of chapter, go to next one
				this.setDonePageCalc(false);
				// Moving to the next chapter through this branch sets the page to 0, while the
				// matching branch below sets it to 1.
				this.setCurrentPage(0);
				this.setCurrentSpineIndex(this.getCurrentSpineIndex() + 1);
			}
		} else {

			System.out.println("where i'm currently working");

			if (isBookLanguage() == true) { // headed backwards

				delegate.prepareBackward();

				goingForward = false;
				goingBackward = true;

				// Same boundary as above: nothing comes before the first page of chapter 0.
				if (this.getCurrentSpineIndex() == 0
						&& this.getCurrentPage() == 1) {
					return true;
				}
				if (this.getCurrentPage() > 1) {

					delegate.refreshPages();

					this.setCurrentPage(getCurrentPage() - 1);

					System.out.println("main target hit");
					delegate.onPageChanged(getCurrentPage());
					return true;
				}
				if (this.getCurrentPage() != 1) {
					return true;
				}

				this.setDonePageCalc(false);

				this.setPreviousCh(true);

				this.setCurrentSpineIndex(this.getCurrentSpineIndex() - 1);
			} else { // headed forwards

				goingForward = true;
				goingBackward = false;

				delegate.prepareForward();

				System.out.println("where i'm currently working inside");
				if (this.getCurrentSpineIndex() == delegate.getServiceRequest()
						.getSpineCount() - 1
						&& (this.getCurrentPage() >= pageCount)) {
					// do nothing, at the end of the last chapter
					return true;
				}
				if (this.getCurrentPage() < pageCount) {
					delegate.refreshPages();
					System.out.println("inside second if");
					this.setCurrentPage(getCurrentPage() + 1);

					System.out.println("main target hit");
					delegate.onPageChanged(getCurrentPage());
					return true;
				}
				if (this.getCurrentPage() < pageCount) {
					return true;
				}

				// at end of chapter, go to next one
				System.out.println("inside second else");
				// Moving to the next chapter through this branch starts at page 1; the page count
				// is worked out again once the script reports the new width.
				this.setDonePageCalc(false);
				this.setCurrentSpineIndex(this.getCurrentSpineIndex() + 1);
				this.setCurrentPage(1); // reset page count to 1
			}
		}
		System.out.println("main target hit");
		// Only chapter changes reach this point. loadingNewChapter stops onScrollChanged from
		// snapping until the chapter has loaded and other code clears the flag.
		delegate.onSpineChanged(this.getCurrentSpineIndex());
		loadingNewChapter = true;
		return true;
	}

/**
 * Shows dictionary results in a popover. An empty resultString opens a search popover with a
 * search bar instead; otherwise the entries are wrapped in a right-to-left HTML page. The anchor
 * and the 1 or 2 choice follow the same rule as showHighlightPopover: a rect bottom above 400
 * passes 1.
 */
public void showPopover(String resultString, Rect rect) {
	System.out.println("openPopOverWithContent");
	if (resultString.equals("")) {
		popover = new PopoverView(context, R.layout.newfile);
		popover.setContentSizeForViewInPopover(new Point(400, 200));
		popover.addSearchBar();
	} else {

		resultString = "<html dir='rtl'><body>"+ resultString+ "</body></html>";
		popover = new PopoverView(context, R.layout.popover_showed_view);
		popover.setContentSizeForViewInPopover(new Point((400), (200)));
		popover.setwebViewContent(resultString);
	}
	System.out.println("setContentSizeForViewInPopover");

	popover.setDelegate(this);

	ViewGroup parentView = (ViewGroup) this.getParent();

	if (rect.bottom < 400) {
		Rect newRect;
		if (getCurrentPage() > 1) {
			getCurrentPage();
			delegate.getDisplayWidth();
			newRect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
		} else {
			newRect = rect;
		}
		popover.showFromRect(parentView, newRect, 1, true);

	} else {
		Rect newRect;
		if (getCurrentPage() > 1) {
			getCurrentPage();
			delegate.getDisplayWidth();
			newRect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
		} else {
			newRect = rect;
		}
		popover.showFromRect(parentView, newRect, 2, true);

	}
}

	/**
	 * Returns str with the occurenceNo-th occurrence of a one-character gsearch deleted; callers
	 * pass " " with occurenceNo from 1 to countSpaces(str). For example, ("a b c d", " ", 3) moves
	 * the position from 1 to 3 to 5 and returns "a b cd". Only one character is removed at that
	 * position, so a longer gsearch would lose only its first character.
	 */
	public String replaceOccurrence(String str, String gsearch, int occurenceNo) {

		int occurencePosition = str.indexOf(gsearch);
		String result = str;
		String temp = str;

		System.out.println("result: " + result + ", temp: " + temp + ", location: " + occurencePosition);
		for (int i = 1; i <= occurenceNo; i++) {

			// Each pass removes one character from the original str, not from the previous result,
			// so only the last pass decides the output.
			String removed = str.substring(0, occurencePosition)
			+ str.substring(occurencePosition + 1);
			result = str.substring(0, occurencePosition)
			+ str.substring(occurencePosition + 1);

			//removes the consecutive spaces
			temp = result;

			// Strips the spaces before the current position so that indexOf finds the next one;
			// adding i back makes up for the i characters no longer counted, the i - 1 stripped
			// spaces plus the one just removed.
			while (temp.indexOf(" ") < occurencePosition && temp.contains(" ")) {
				temp = temp.replaceFirst(" ", "");
			}

			System.out.println("result: "+ result);

			occurencePosition = temp.indexOf(gsearch) + i;

		}
		System.out.println("done for loop  replaceOccurence");

		return result;
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeForJavascript(String value) {
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled; for example it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}


	/**
	 * Asks the page script to highlight four spellings of text: its isolated forms, the first
	 * letter shifted by nextLetter, the last letter shifted by alternateLetter, and both shifts
	 * together. String.replace changes every occurrence of the character, not just the first or
	 * last, so "abca" gives "bbcb" for the first variant and "cbcc" for the second; the third
	 * stays "cbcc" because no 'a' is left to replace. An empty text throws at charAt(0).
	 */
	public void highlightSearch(String text) {

		System.out.println("will load javascript for search highlight");

		char firstLetter = text.charAt(0);

		char alternativeLetter;

		alternativeLetter = nextLetter(firstLetter);

		System.out.println("alternativeLetter: " + alternativeLetter);

		String value1 = text.replace(firstLetter, alternativeLetter);


		System.out.println("value1: " + value1);

		char lastLetter = text.charAt(text.length() - 1);

		char alternativeLetter1;

		alternativeLetter1 = alternateLetter(lastLetter);

		System.out.println("alternativeLetter1: " + alternativeLetter1);

		String value2 = text.replace(lastLetter, alternativeLetter1);


		System.out.println("value2: " + value2);


		String newSearchValue2 =  text.replace(lastLetter, alternativeLetter1);


		System.out.println("newSearchValue2: " + newSearchValue2);

		String value3 = newSearchValue2.replace(firstLetter,alternativeLetter);


		System.out.println("value3: " + value3);

		String tester =  toIsolatedForms(text);

		// Each value is escaped before it goes into a single-quoted JavaScript string, so quotes
		// or backslashes in the search text can't end the string literal early.
		loadUrl(
				"javascript:window.MyApp_HighlightAllOccurencesOfStrings('"
						+ escapeForJavascript(tester) +
						"', '"
						+ escapeForJavascript(value1)
						+ "', '"
						+ escapeForJavascript(value2)
						+ "', '"
						+ escapeForJavascript(value3)
						+ "');");

		// The log line prints the unescaped values, so it doesn't match the URL actually loaded
		// when the text contains quotes.
		System.out.println(
				"javascript:window.MyApp_HighlightAllOccurencesOfStrings('"
						+ tester +
						"', '"
						+ value1
						+ "', '"
						+ value2
						+ "', '"
						+ value3
						+ "');");

		loadUrl("javascript:window.HTMLOUT.showHTML(######123456789);");

	}


	/**
	 * Looks up the selected word, removing more and more affixes until the dictionary returns
	 * something, then shows the result. The order is: the word itself, then a suffix of 1 to 6
	 * characters, then a prefix of 1 to 4 characters, then a prefix removed from each stem left
	 * after removing a suffix. Each step runs only while results are still empty. The lookup runs
	 * in a Runnable posted to the main thread and uses selectedText as it stands at that moment.
	 */
	public void lookupSelection() {
		delegate.beginLookup();
		evaluateJavascript("(function(){return window.getSelection().toString()})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String selection) {
						System.out.println("selection: " + selection);
						selectedText = selection;
					}
				});
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable(){
			@Override
			public void run() {
				ArrayList<KeyValue> results = lookupWords(selectedText);
				// Stems left after removing a suffix, tried again with prefixes removed
				String[] array = {"", "", "", "", "", "", "", "", ""};
				// These need to be checked for in prefixes
				String [] array2 = {"\u0648\u0644\u0633\u0627", "\u0648\u0644\u0633\u064a", "\u0648\u0644\u0633\u062a",
						"\u0648\u0644\u0633\u0646", "\u0648\u0641\u0633\u0627", "\u0648\u0641\u0633\u064a",
						"\u0648\u0641\u0633\u062a", "\u0648\u0641\u0633\u0646", "\u0648\u0641\u0644\u064a",
						"\u0648\u0641\u0644\u0627", "\u0648\u0641\u0644\u062a", "\u0648\u0641\u0644\u0646"};
				// Three-character prefixes; array4 below holds two-character prefixes and array5
				// single characters, matching the prefix steps that drop 3, 2 and 1 characters.
				String [] array3 = {"\u0648\u0633\u0644", "\u0648\u0633\u064a", "\u0648\u0633\u0646", "\u0648\u0633\u062a",
						"\u0641\u0633\u0627", "\u0641\u0633\u064a", "\u0641\u0633\u0646", "\u0641\u0633\u062a",
						"\u0641\u0644\u064a", "\u0641\u0644\u062a", "\u0641\u0644\u0646", "\u0641\u0644\u0627",
						"\u0644\u0633\u0627", "\u0644\u0633\u064a", "\u0644\u0633\u0646", "\u0644\u0633\u062a",
						"\u0648\u0641\u0628"};
				String [] array4 = {"\u0641\u0628", "\u0633\u062a", "\u0633\u064a", "\u0633\u0646", "\u0633\u0627",
						"\u0648\u0627", "\u0648\u064a", "\u0648\u0646", "\u0648\u062a", "\u0648\u0643", "\u0648\u0628",
						"\u0648\u0644", "\u0641\u0627", "\u0641\u0646", "\u0641\u062a", "\u0641\u064a", "\u0644\u0646",
						"\u0644\u062a", "\u0644\u064a", "\u0644\u0627"};
				String [] array5 = {"\u0627", "\u0648", "\u064a", "\u0646", "\u062a", "\u0643", "\u0641", "\u0644",
						"\u0628"};
				if (results.isEmpty()) { // We get definition from suffixes if the word is not found in the dictionary
					System.out.println("list is empty");
					// Each suffix step cuts a fixed number of characters whatever the length of
					// the entry that matched: this list always cuts 6, sufArray5 cuts 5, and so on
					// down to sufArray1, which cuts 1.
					String [] sufArray6 = {"\u062a\u0645\u0648\u0647\u0627", "\u062a\u0645\u0627\u0647\u0627",
							"\u0640\u062a\u0645\u0627\u0647\u0627", "\u0640\u062a\u0645\u0627\u0647\u0627"};
					String [] sufArray5 = {"\u062a\u0627\u0647\u0645\u0627", "\u062a\u0627\u0643\u0645\u0627",
							"\u062a\u0645\u0627\u0647\u0645", "\u062a\u0645\u0627\u0647\u0627",
							"\u062a\u0645\u0627\u0647\u0646", "\u062a\u0645\u0648\u0647\u0627",
							"\u062a\u0645\u0648\u0647\u0646", "\u062a\u0645\u0648\u0647\u0645",
							"\u062a\u0646\u0647\u0645\u0627", "\u0646\u0627\u0647\u0645\u0627",
							"\u0648\u0646\u0647\u0645\u0627", "\u0627\u0646\u0643\u0645\u0627",
							"\u0627\u0646\u0647\u0645\u0627", "\u064a\u0646\u0647\u0645\u0627",
							"\u062a\u0645\u0627\u0646\u064a", "\u062a\u0645\u0627\u0646\u0627",
							"\u062a\u0645\u0648\u0646\u064a", "\u062a\u0645\u0648\u0646\u0644",
							"\u0646\u0627\u0643\u0645\u0627", "\u0648\u0646\u0643\u0645\u0627",
							"\u0627\u062a\u0643\u0645\u0627", "\u0627\u062a\u0647\u0645\u0627"};
					String [] sufArray4 = {"\u062a\u0646\u0646\u0627", "\u062a\u0646\u0646\u064a", "\u062a\u0646\u0647\u0645",
							"\u062a\u0646\u0647\u0627", "\u062a\u0646\u0647\u0646", "\u0646\u0627\u0647\u0645",
							"\u0646\u0627\u0643\u0645", "\u0646\u0627\u0647\u0627", "\u0646\u0627\u0643\u0646",
							"\u0646\u0627\u0647\u0646", "\u0627\u0646\u0646\u064a", "\u0627\u0646\u0646\u0627",
							"\u0627\u0646\u0643\u0645", "\u0627\u0646\u0643\u0646", "\u0627\u0646\u0647\u0645",
							"\u0627\u0646\u0647\u0646", "\u0648\u0646\u0646\u064a", "\u0648\u0646\u0646\u0627",
							"\u0648\u0646\u0643\u0645", "\u0648\u0646\u0643\u0646", "\u0648\u0646\u0647\u0645",
							"\u0648\u0646\u0647\u0627", "\u0648\u0646\u0647\u0646", "\u064a\u0647\u0645\u0627",
							"\u064a\u0646\u0646\u064a", "\u064a\u0646\u0646\u0627", "\u064a\u0646\u0647\u0645",
							"\u062a\u0647\u0645\u0627", "\u062a\u0643\u0645\u0627", "\u0627\u0647\u0645\u0627",
							"\u0627\u0643\u0645\u0627", "\u062a\u0627\u0647\u0645", "\u062a\u0627\u0647\u0627",
							"\u062a\u0627\u0647\u0646", "\u062a\u0627\u0643\u0645", "\u062a\u0627\u0643\u0646",
							"\u062a\u0627\u0646\u064a", "\u062a\u0627\u0646\u0627", "\u0648\u0647\u0645\u0627",
							"\u0648\u0643\u0645\u0627", "\u062a\u0645\u0627\u0647", "\u062a\u0645\u0648\u0647",
							"\u0646\u0647\u0645\u0627", "\u0646\u0643\u0645\u0627", "\u0627\u062a\u0646\u0627",
							"\u0627\u062a\u0643\u0645", "\u0627\u062a\u0643\u0646", "\u0627\u062a\u0647\u0627",
							"\u0627\u062a\u0647\u0646"};
					String [] sufArray3 = {"\u062a\u0646\u0647", "\u0646\u0627\u0647", "\u0646\u0627\u0643",
							"\u0627\u0646\u0643", "\u0627\u0646\u0647", "\u0648\u0646\u0643", "\u0648\u0646\u0647",
							"\u064a\u0646\u0647", "\u064a\u0646\u0627", "\u064a\u0646\u064a", "\u064a\u0647\u0645",
							"\u064a\u0647\u0627", "\u064a\u0647\u0646", "\u0647\u0645\u0627", "\u0643\u0645\u0627",
							"\u062a\u0645\u0627", "\u062a\u0647\u0645", "\u062a\u0647\u0627", "\u062a\u0647\u0646",
							"\u062a\u0643\u0645", "\u062a\u0643\u0646", "\u062a\u0627\u0647", "\u062a\u0627\u0643",
							"\u0627\u0647\u0645", "\u0627\u0647\u0627", "\u0627\u0647\u0646", "\u0627\u0643\u0645",
							"\u0627\u0643\u0646", "\u0648\u0646\u0627", "\u0648\u0646\u064a", "\u0648\u0643\u0645",
							"\u0648\u0643\u0646", "\u0648\u0647\u0645", "\u0648\u0647\u0646", "\u0648\u0647\u0627",
							"\u0646\u0647\u0645", "\u0646\u0647\u0646", "\u0646\u0647\u0627", "\u0646\u0643\u0645",
							"\u0646\u0643\u0646", "\u0646\u0646\u0627", "\u0646\u0646\u064a", "\u062a\u0646\u0627",
							"\u062a\u0646\u064a", "\u0627\u062a\u0647", "\u0627\u062a\u0643", "\u0627\u062a\u064a"};
					String [] sufArray2 = {"\u0647\u0645", "\u0647\u0627", "\u0647\u0646", "\u0643\u0645", "\u0643\u0646",
							"\u062a\u0645", "\u062a\u0646", "\u0648\u0627", "\u062a\u0627", "\u062a\u0647",
							"\u062a\u0643", "\u0627\u0647", "\u0627\u0643", "\u0648\u0647", "\u0648\u0643",
							"\u0646\u0647", "\u0646\u0643", "\u0627\u0646", "\u0646\u064a", "\u064a\u0647",
							"\u064a\u0646", "\u0627\u062a", "\u0648\u0646", "\u0646\u0627", "\u0627\u062a",
							"\u0624\u0647", "\u0626\u0647"};
					String [] sufArray1 = {"\u062a", "\u0629", "\u0647", "\u0646", "\u0643", "\u0627", "\u064a"};
					// Suffixes are tested against the isolated forms of the selection with quotes
					// removed, and the stems sent to the dictionary are cut from this same string.
					String compare = toIsolatedForms(selectedText);
					if (compare.contains("\"")) {
						compare = compare.replaceAll("\"", "");
					}
					System.out.println("compare: " + compare);
					String selectedsuf1 = "";
					// The first entry that compare ends with wins, and the loop stops, so the
					// order within each list matters.
					for (int i = 0; i < sufArray1.length; i++) {
						if (compare.endsWith(sufArray1[i])) {
							selectedsuf1 = compare.substring(0,compare.length() - 1);
							System.out.println("selectedsuf1: " + selectedsuf1 );
							array[0] = selectedsuf1;
							break;
						}
					}
					if (selectedsuf1.length() != 0) {
						results = lookupWords(selectedsuf1);
					}
					// The two-character step runs when no one-character suffix matched or its stem
					// found nothing.
					if ((selectedsuf1.length() == 0) || results.isEmpty()) {
						System.out.println("checking suffix 2 ");
						String selectedsuf2 = "";
						for (int i = 0; i < sufArray2.length; i++) {
							if (compare.endsWith(sufArray2[i])) {
								selectedsuf2 = compare.substring(0,compare.length() - 2);
								System.out.println("selectedsuf2: " + selectedsuf2 );
								array[1] = selectedsuf2;
								if (sufArray2[i].equals("\u0646\u0647") || sufArray2[i].equals("\u0627\u062a")) {
									array[2] = selectedsuf2 + "\ufe93";
									results = lookupWords(array[2]);
								}
								break;
							}
						}
						if ((selectedsuf2.length() != 0) && results.isEmpty()) {
							results = lookupWords(selectedsuf2);
						}
						if ((selectedsuf2.length() == 0) || results.isEmpty()) {
							System.out.println("checking suffix 3 ");
							String selectedsuf3 = "";
							for (int i = 0; i < sufArray3.length; i++) {
								if (compare.endsWith(sufArray3[i])) {
									selectedsuf3 = compare.substring(0,compare.length() - 3);
									System.out.println("selectedsuf3: " + selectedsuf3 );
									array[3] = selectedsuf3;
									if (sufArray3[i].equals("\u062a\u0647\u0627") || sufArray3[i].equals("\u062a\u0647\u0645") || sufArray3[i].equals("\u062a\u0647\u0646")) {
										array[4] = selectedsuf3 + "\ufe93";

										results = lookupWords(array[4]);
									}
									break;
								}
							}
							if ((selectedsuf3.length() != 0) && results.isEmpty() ) {
								results = lookupWords(selectedsuf3);
							}
							if ( ((selectedsuf3.length() == 0) || results.isEmpty()) ) {
								System.out.println("checking suffix 4 ");
								String selectedsuf4 = "";
								for (int i = 0; i < sufArray4.length; i++) {
									if (compare.endsWith(sufArray4[i])) {
										selectedsuf4 = compare.substring(0,compare.length() - 4);
										System.out.println("selectedsuf3: " + selectedsuf4 );
										array[5] = selectedsuf4;
										// At four characters only one ending gets the
										// appended-character attempt.
										if (sufArray4[i].equals("\u062a\u0647\u0645\u0627") ) {
											array[6] = selectedsuf4 + "\ufe93";
											results = lookupWords(array[6]);
										}
										break;
									}
								}
								if ((selectedsuf4.length() != 0) && results.isEmpty() ) {
									results = lookupWords(selectedsuf4);
								}
								if ( ((selectedsuf4.length() == 0) || results.isEmpty())) {
									System.out.println("checking suffix 5 ");
									System.out.println("selected " + selectedText);
									String selectedsuf5 = "";
									for (int i = 0; i < sufArray5.length; i++) {
										if (compare.endsWith(sufArray5[i])) {
											selectedsuf5 = compare.substring(0,compare.length() - 5);
											System.out.println("selectedsuf5: " + selectedsuf5 );
											array[7] = selectedsuf5;
											break;
										}
									}
									// From five characters on there is no appended-character
									// attempt; any matching suffix leads straight to the lookup of
									// its stem.
									if (selectedsuf5.length() != 0) {
										results = lookupWords(selectedsuf5);
									}
									if ( ((selectedsuf5.length() == 0) || results.isEmpty()) ) {
										System.out.println("checking suffix 6 ");
										String selectedsuf6 = "";
										for (int i = 0; i < sufArray6.length; i++) {
											if (compare.endsWith(sufArray6[i])) {
												selectedsuf6 = compare.substring(0,compare.length() - 6);
												array[8] = selectedsuf6;
												break;
											}
										}
										if (selectedsuf6.length() != 0) {
											results = lookupWords(selectedsuf6);
										}
										// Prefix steps test whether compare contains a listed
										// string anywhere, not only at its start; when it does,
										// the first 1, 2, 3 or 4 characters are dropped whatever
										// the position of the match.
										if ( ((selectedsuf6.length() == 0) || results.isEmpty()) ) {
											System.out.println("checking prefix 1 ");
											String selectedPref1 = "";
											for (int i = 0; i < array5.length; i++) {
												if (compare.indexOf(array5[i]) >= 0) {

													selectedPref1 = compare.substring(1,compare.length());
													break;
												}
											}
											if (selectedPref1.length() != 0)  {
												results = lookupWords(selectedPref1);
											}
											if ( ((selectedPref1.length() == 0) || results.isEmpty() )) {
												System.out.println("checking prefix 2 ");
												String selectedPref2 = "";
												for (int i = 0; i < array4.length; i++) {
													if (compare.indexOf(array4[i]) >= 0) {
														selectedPref2 = compare.substring(2,compare.length());
														System.out.println("checking prefix 2 selectedPref2 " + selectedPref2);
														break;
													}
												}
												if (selectedPref2.length() != 0)  {
													results = lookupWords(selectedPref2);

												}
												if ( ((selectedPref2.length() == 0) || results.isEmpty()) ) {
													System.out.println("checking prefix 3 ");
													String selectedPref3 = "";
													for (int i = 0; i < array3.length; i++) {
														if (compare.indexOf(array3[i]) >= 0) {
															selectedPref3 = compare.substring(3,compare.length());
															break;
														}
													}
													if (selectedPref3.length() != 0)  {
														results = lookupWords(selectedPref3);
													}
													if ( ((selectedPref3.length() == 0) || results.isEmpty()) ) {
														System.out.println("checking prefix 4 ");
														String selectedPref4 = "";
														for (int i = 0; i < array2.length; i++) {
															if (compare.indexOf(array2[i]) >= 0) {
																selectedPref4 = compare.substring(4,compare.length());
																break;
															}
														}
														if (selectedPref4.length() != 0) {
															results = lookupWords(selectedPref4);
														}

														// If every single-affix attempt failed, each stored
														// suffix stem goes through the same prefix steps.
														if (!(results.isEmpty())) {
															// We have found a match.
														} else {

															// Empty slots match no prefix, so they cause no
															// lookups. Once any lookup finds results, the
															// isEmpty checks keep later stems from being looked
															// up again.
															for (int y = 0; y < array.length; y++) { // handle the possibility that a combination of prefix and suffix are present
																System.out.println("stringsWithoutSuffix " + array[y]);
																String compare2 = toIsolatedForms(array[y]);
																if (compare2.contains("\"")) {
																	compare2 = compare2.replaceAll("\"", "");
																}
																System.out.println("compare1 " + compare2);
																String selectedPref1a = "";
																for (int i = 0; i < array5.length; i++) {
																	System.out.println("compare1.indexOf(prefixArray1[i]) > 0 " + compare2.indexOf(array5[i]));
																	if (compare2.indexOf(array5[i]) >= 0) {
																		// The prefix test uses the isolated form of the
																		// stem, but the characters are cut from the stored
																		// stem itself.
																		selectedPref1a = array[y].substring(1,array[y].length());
																		System.out.println("selectedPref1 after suffix: " +  selectedPref1a);
																		break;
																	}
																}
																if (selectedPref1a.length() != 0 && results.isEmpty())  {
																	results = lookupWords(selectedPref1a);
																}
																if ( ((selectedPref1a.length() == 0) || results.isEmpty() )) {
																	System.out.println("checking prefix 2 ");
																	String selectedPref2a = "";
																	for (int i = 0; i < array4.length; i++) {
																		if (compare2.indexOf(array4[i]) >= 0) {
																			selectedPref2a = array[y].substring(2,array[y].length());
																			System.out.println("selectedPref2 after suffix: " + selectedPref2a);
																			break;
																		}
																	}
																	if (selectedPref2a.length() != 0 && results.isEmpty())  {
																		results = lookupWords(selectedPref2a);
																	}
																	if ( ((selectedPref2a.length() == 0) || results.isEmpty()) ) {
																		System.out.println("checking prefix 3 ");
																		String selectedPref3a = "";
																		for (int i = 0; i < array3.length; i++) {
																			if (compare2.indexOf(array3[i]) >= 0) {
																				selectedPref3a = array[y].substring(3,array[y].length());
																				System.out.println("selectedPref3 after suffix: " + selectedPref3a);
																				break;
																			}
																		}
																		if (selectedPref3a.length() != 0 && results.isEmpty())  {
																			results = lookupWords(selectedPref3a);
																		}
																		// A hit after the three-character prefix skips the
																		// four-character prefix step for this stem.
																		if (selectedPref3a.length() != 0 && !results.isEmpty())  {
																			continue;
																		}
																		System.out.println("checking prefix 4 ");
																		String selectedPref4a = "";
																		for (int i = 0; i < array2.length; i++) {
																			if (compare2.indexOf(array2[i]) >= 0) {
																				selectedPref4a = array[y].substring(4,array[y].length());
																				System.out.println("selectedPref4 after suffix: " + selectedPref4a);
																				break;
																			}
																		}
																		if (selectedPref4a.length() != 0 && results.isEmpty())  {
																			results = lookupWords(selectedPref4a);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// Large and xlarge screens show the definitions in a popover; other screens get an
				// HTML string through the delegate, with showDialog true only when nothing was
				// found.
				if (screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE
						|| screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					showResults(selectedText, results, selectionRect);
				} else {
					boolean showDialog = results.isEmpty();
					String result = "";
					// Empties the results list while building one paragraph per entry, with the
					// key in bold and the value in italics.
					while (!(results.isEmpty())) {
						KeyValue kv = results.get(0);
						result += "<p><b><font size='6'>" + kv.getKey()
						+ ": </font></b><i><font size='5'>"
						+ kv.getValue() + "</font></i></p>";
						results.remove(0);
					}
					delegate.showDefinition(selectedText, result, showDialog);
				}
			}
		});
	}



	/**
	 * Resets the zoom to 100 percent; scrollTo calls this on every scroll.
	 */
	public void resetInitialScale() {

		this.setInitialScale(100);
		System.out.println("setInitialScale(100);");
	}

	/**
	 * Once set here, the flag stays true, so every later didDismiss returns true.
	 */
	@Override
	public void willDismiss(PopoverView popoverView) {
		popoverDismissed = true;
		System.out.println("popoverViewWillDismiss");
	}

	@Override
	public boolean didDismiss(PopoverView popoverView) {
		System.out.println("popoverViewDidDismiss");

		return popoverDismissed;
	}

	@Override
	public void didShow(PopoverView popoverView) {
		System.out.println("popoverViewDidShow");
	}

	/**
	 * Doesn't call super, so the base class's computeScroll never runs for this view.
	 */
	@Override
	public void computeScroll() {
		System.out.println("computeScroll called");
	}

	@Override
	public void willShow(PopoverView popoverView) {
		System.out.println("popoverViewWillShow");
	}

	public void setApplicationLanguage(boolean applicationLanguage) {
		this.applicationLanguage = applicationLanguage;
	}

	public void setBgColor(String string) {

	}

	public void setInitialScaleWithScale(int i) {
		this.setInitialScale(i);
		System.out.println("setInitialScale(scale);");
	}

	public boolean getApplicationLanguage() {
		return applicationLanguage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * These read selectionRect, which is null until onTouchEvent has run once, so they need at
	 * least one touch first.
	 */
	public float getCurrentPointBottom() {
		System.out.println("getCurrentPointY");
		return selectionRect.bottom;
	}

	public float getCurrentPointLeft() {
		System.out.println("getCurrentPointX");
		return selectionRect.left;
	}

	public float getCurrentPointRight() {
		System.out.println("getCurrentPointX");
		return selectionRect.right;
	}

	public float getCurrentPointTop() {
		System.out.println("getCurrentPointY");
		return selectionRect.top;
	}

	public int getCurrentSpineIndex() {
		System.out.println("getCurrentSpineIndex");
		return spineIndex;
	}

	public ReaderListener getDelegate() {
		return this.delegate;
	}

	public boolean getDonePageCalc() {
		return donePageCalc;
	}

	public boolean getIsHyperLink() {
		return hyperLink;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Reads the selection again at every touch-down and cancels any pending fling correction.
	 * Returning false lets the touch listener pass the down event on to the WebView.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		evaluateJavascript("(function(){return window.getSelection().toString()})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String selection) {
						System.out.println("selection: " + selection);
						selectedText = selection;
					}
				});

		flinging = false;

		System.out.println("gesture listener onDown");
		System.out.println("gesture listener e " + e.toString());
		System.out.println("gesture listener e action " + e.getAction());
		System.out.println("gesture listener e describe " + e.describeContents());
		return false;
	}

	/**
	 * Passes only the two x positions on to handleFling, with both velocities as 0, and returns
	 * false, so the event also reaches the WebView.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		System.out.println("gesture listener onFling");
		System.out.println("gesture listener e1 " + e1.toString() +
				" e2 " + e2.toString() + " velocity " + velocityX);
		System.out.println("gesture listener e1 action " + e1.getAction());
		float e1_x = e1.getX();
		flingStartX = e1_x;
		flingEndEvent = e2;
		System.out.println("gesture listener upEvent1 Y " + flingEndEvent.getY());
		System.out.println("gesture listener upEvent2 Y " + e1.getY());

		System.out.println("gesture listener upEvent3 X " + flingEndEvent.getX());
		System.out.println("gesture listener upEvent4 X " + e1.getX());

		handleFling(flingStartX, flingEndEvent.getX(),0,0);

		return false;
	}

	/**
	 * Requires API level 19 because evaluateJavascript first appears there.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onLongPress(MotionEvent e) {

		flinging = false;

		longPressed = true;
		System.out.println("onLongClick");
		evaluateJavascript(
				"(function(){return window.getSelection().toString()})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						if (accessibilityEnabled) {
							// This is an adaptation of the speech bubble workaround
							loadUrl("javascript:window.HTMLOUT.speak(" + value + ");");
						}
						selectedText = value;
						System.out.println("4321selected: " + value);
					}

				});

	}

	/**
	 * Returning false leaves ordinary drag scrolling to the WebView.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * After a fling, corrects the scroll position once. Going forward or backward on the last page
	 * scrolls to width × (page − 1); going backward on page 0 scrolls to width × pageCount. For
	 * example, a 1080-pixel width on page 3 of 3 gives 2160. This path always needs the delegate,
	 * even for the log line.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		System.out.println("onScrollChanged " + "l: " + l + ", t: " + t
				+ ", oldl: " + oldl + ", oldt: " + oldt);
		System.out.println("delegate.getDisplayWidth()+ "
				+ this.delegate.getDisplayWidth());

		if (!flinging) {
			System.out.println("not isOnFling");
			return;
		}

		if (loadingNewChapter) {
			return;
		}

		// Cleared before scrollTo, because scrollTo triggers this method again and that call must
		// return early.
		flinging = false;

		if ((goingForward == true)
				&& (this.getCurrentPage() == this.getPageCount())) {

			int newL = this.delegate.getDisplayWidth()
					* (this.getCurrentPage() - 1);

			System.out.println("this.getCurrentPage() == this.getPageCount() l: "
					+ l);
			scrollTo(newL, oldt);
		} else if ((goingBackward == true)
				&& (this.getCurrentPage() == this.getPageCount())) {

			int newL = this.delegate.getDisplayWidth()
					* (this.getCurrentPage() - 1);
			System.out.println("goingBackward && this.getPageCount() == this.getPageCount() newL "
					+ newL);

			scrollTo(newL, oldt);
		} else if ((goingBackward == true) && (this.getCurrentPage() == 0)) {

			int newL = this.delegate.getDisplayWidth() * (this.getPageCount());
			System.out.println("goingBackward, newL " + newL);
			scrollTo(newL, oldt);
		} else {
			System.out.println("rest of conditions l: " + l);
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * Sends the touch point to the page script in page coordinates. The density factor cancels
	 * out, so xPoint equals touch x divided by the zoom scale; for example, x 600 at scale 2.0
	 * gives 300.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("gesture listener onShowPress");

		flinging = false;

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		System.out.println("currentapiVersion: " + currentapiVersion);
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			System.out.println("greater then froyo");
			float xPoint = toDensityIndependent(e.getX(), baseContext) /
					toDensityIndependent(this.getScale(), getContext());
			float yPoint = toDensityIndependent(e.getY(), baseContext) /
					toDensityIndependent(this.getScale(), getContext());


			System.out.println("onTouch ACTION_DOWN xPoint: " + xPoint);
			System.out.println("currentPage: " + currentPage);
			System.out.println("delegate.getDisplayWidth() : " + delegate.getDisplayWidth());
			System.out.println("mSelection: " + selectionActive);

			System.out.println("print out");


			// Locale.US keeps the decimal point a '.', so the numbers are valid JavaScript.
			String dowork = String.format(Locale.US, "javascript:android.selection.startTouch(%f, %f);", xPoint, yPoint);

			requestLayout();

			// Any Arabic-Indic digits or separators in the URL become ASCII digits and '.', so the
			// JavaScript still parses.
			dowork =  replaceArabicDigits(dowork);

			System.out.println("startTouchUrl: " + dowork);

			loadUrl(dowork);
		}
	}

	public String replaceArabicDigits(String dowork) {
		dowork = dowork.replaceAll("\u060c", ".");
		dowork = dowork.replaceAll("\u066b", ".");
		dowork = dowork.replaceAll("\u0660", "0");
		dowork = dowork.replaceAll("\u0661", "1");
		dowork = dowork.replaceAll("\u0662", "2");
		dowork = dowork.replaceAll("\u0663", "3");
		dowork = dowork.replaceAll("\u0664", "4");
		dowork = dowork.replaceAll("\u0665", "5");
		dowork = dowork.replaceAll("\u0666", "6");
		dowork = dowork.replaceAll("\u0667", "7");
		dowork = dowork.replaceAll("\u0668", "8");
		dowork = dowork.replaceAll("\u0669", "9");
		return dowork;
	}

	/**
	 * Ends long-press mode, resets touchCount, reads the whole page aloud when spoken feedback is
	 * on, and toggles the toolbar unless tapLocked is set. Returns false so the tap also reaches
	 * the WebView.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		longPressed = false;
		flinging = false;
		System.out.println("gesture listener onSingleTapUp");
		touchCount = 0;
		if (accessibilityEnabled) {
			loadUrl("javascript:window.HTMLOUT.speak(document.body.innerText);");
		}
		if (!tapLocked) {
			if (!toolbarVisible) {
				this.delegate.showToolbar();
				toolbarVisible = true;
			} else {
				this.delegate.hideToolbar();
				toolbarVisible = false;
			}
		}

		return false;
	}

	/**
	 * The flag is set before the request, so the callback copies the fresh selection to the
	 * clipboard unless other code clears the flag in the meantime.
	 */
	public void onSelectionPending() {
		System.out.println("selectionChanged: " + selectedText);
		selectionPending = Boolean.valueOf(true);
		evaluateJavascript("(function(){return window.getSelection().toString()})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String selection) {
						System.out.println("selection: " + selection);
						selectedText = selection;
						if (selectionPending) {
							newBTWebView.this.copyToClipboard();
						}
					}
				});
	}


	/**
	 * Only runs for events the touch listener didn't consume. It resets selectionRect to a 100×20
	 * box at the touch point in view coordinates, which is where the popovers are anchored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		System.out.print("on touch event " + e.toString());
		final int[] coords = { 0, 0 };
		this.getLocationOnScreen(coords);

		final int relX = (int) e.getX();
		final int relY = (int) e.getY();

		System.out.println("not long press " + relX + ", " + relY);

		selectionRect = new Rect(relX, relY, relX + 100, relY + 20);
		System.out.println("not long press");
		return super.onTouchEvent(e);

	}

	/**
	 * Only horizontal steps of whole pages are allowed: with a width of 1080, 2160 scrolls and 500
	 * is dropped along with its y. An x of 0 always passes, so purely vertical scrolls still work.
	 * A display width of 0 throws ArithmeticException.
	 */
	@Override
	public void scrollBy(int x, int y) {
		System.out.println("scrollBy x " + x);
		System.out.println("scrollBy y " + y);
		if (x % delegate.getDisplayWidth() == 0) {
			super.scrollBy(x, y);
		}
	}

	/**
	 * Snaps x down to a page boundary with integer division: 2500 with a width of 1080 becomes
	 * 2160, and -500 becomes 0. Every call also turns on overview mode and resets the zoom to 100
	 * percent.
	 */
	@Override
	public void scrollTo(int x, int y) {

		System.out.println("called scrollTo x " + x);

		getSettings().setLoadWithOverviewMode(true);
		this.resetInitialScale();

		if ( x % delegate.getDisplayWidth() == 0 ) {
			System.out.println("x % width is == 0 ");
		} else {
			x = delegate.getDisplayWidth() * (x / delegate.getDisplayWidth());
		}

		super.scrollTo(x, y);
	}

public void setBookLanguage(boolean booklanguage) {
	this.bookLanguage = booklanguage;
}

/**
 * Reports every change to the delegate once one is set; changes made before that go unreported.
 */
public void setCurrentPage(int currentPage) {
	this.currentPage = currentPage;
	if (this.delegate != null)
	{
		this.delegate.onCurrentPageChanged(currentPage);
	}

}

public void setCurrentSpineIndex(int spineIndex) {
	this.spineIndex = spineIndex;
}

public void setDelegate(ReaderListener delegate) {
	this.delegate = delegate;
}

public void setDonePageCalc(boolean donePageCalc) {
	this.donePageCalc = donePageCalc;

}


public void setIsHyperLink(boolean hyperLink) {
	this.hyperLink = hyperLink;
}

/**
 * The way the loadingNewChapter flag set by handleFling is cleared once the new chapter is ready.
 */
public void setLoadingNewChap(boolean newChapLoad) {
	this.loadingNewChapter = newChapLoad;
}

public boolean isLoadingNewChap() {
	return loadingNewChapter;
}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPreviousCh(boolean previousChapter) {
		this.previousChapter = previousChapter;
	}

	/**
	 * Runs from the constructor before initWebView; it turns on JavaScript and sets UTF-8 as the
	 * default text encoding.
	 */
	protected void setup(Context c)
	{
		System.out.println("setup");

		getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDefaultTextEncodingName("utf-8");

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		System.out.println("currentapiVersion: " + currentapiVersion);
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2){
			new Region().setEmpty();
		}

	}

	/**
	 * Counts ASCII spaces only, one replaceFirst at a time; tabs and other whitespace are not
	 * counted, and an empty string gives 0.
	 */
	public int countSpaces(String text) {
		int count = 0;
		while (true) {
			if (text.contains(" ")) {
				text = text.replaceFirst(" ", "");
				count++;
			} else {
				break;
			}
		}
		return count;
	}

	/**
	 * Formats the entries as HTML paragraphs and empties the caller's list while doing so. An
	 * empty list gives "", which showPopover turns into the search popover.
	 */
	public void showResults(String myS, ArrayList<KeyValue> results, Rect rect) {
		String resultString = "";
		while (!(results.isEmpty())) {
			KeyValue kv = results.get(0);
			resultString += "<p><b><font size='6'>" + kv.getKey()
			+ ": </font></b><i><font size='5'>"
			+ kv.getValue() + "</font></i></p>";
			results.remove(0);
		}
		System.out.println("result: " + resultString);
		showPopover(resultString, rect);
	}

	public void copyToClipboard() {
		// Selections longer than 600 characters only get an alert dialog and are not copied.
		if (selectedText.length() > 600) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle("\u062e\u0637\u0623");
			builder.setIcon(R.drawable.icon);
			builder.setMessage("\u0627\u0644\u0631\u062c\u0627\u0621 \u062d\u062f\u0651 \u0627\u0644\u0625\u0642\u062a\u0628\u0627\u0633 \u0644\u0623\u0631\u0628\u0639\u0629 \u0623\u0633\u0637\u0631");
			builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			return;
		}

		// A real page of -1 in the reading state leaves the page number out of the quotation.
		// Otherwise the page of the selection is looked up in the chapter file, and the reading
		// state's page is used if that lookup returns -1.
		ReadingState state = this.delegate.getReadingState();
		int curRealpage = state.getRealPage();
		System.out.println("curRealpage: " + curRealpage);
		String quotation = "";
		if (curRealpage == -1) {
			// The selection is reshaped with ArabicText after the page lookup, so getRealPage
			// always sees the unreshaped text.
			this.selectedText = ArabicText.reshape(this.selectedText);
			quotation = this.selectedText + " - " + state.getBookTitle() + "\u060c " + state.getChapterTitle();
		} else {
			int spineIdx = state.getSpineIndex();
			int realPage = getRealPage(this.selectedText, spineIdx);
			if (realPage == -1)
				realPage = curRealpage;
			this.selectedText = ArabicText.reshape(this.selectedText);
			quotation = this.selectedText + " - " + state.getBookTitle() + "\u060c " + state.getChapterTitle() + " \u0635:" + realPage ;
		}


		System.out.println("the selection: " + this.selectedText);
		System.out.println("quotation: " + quotation);
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard =
				(ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the older text-only android.text.ClipboardManager, so the quotation goes onto the
		// clipboard as plain text.
		clipboard.setText(quotation);
	}

	// JS interface on Javascript load
	public class MyJavaScriptInterface {

		private TextToSpeech speech;

		MyJavaScriptInterface(Context c, TextToSpeech tts)
		{
			this.speech = tts;
		}

		@JavascriptInterface
		public void MyApp_HighlightAllOccurencesOfString(String string) {
			Log.v("HTML", "Search: " + string);
		}

		@JavascriptInterface
		public void updateVisibility() {

			System.out.println("updateVisibility delegate");
			delegate.refreshPages();


		}
		@JavascriptInterface
		public void scrolltopage(String str) {

			System.out.println("argument " + str);

		}

		public void iFunction(String string) {

		}
		@JavascriptInterface
		public void fixTablesAndImages() {

		}

		public void correctAnswer(String questionWithAnswer) {

		}
		public void onSelected(String string){


		}

		/**
		 * Expects "nodes,color", for example "12,3" for 12 nodes in color 3, and stores the
		 * current selectedText, spineIndex and currentPage with them. A color number of 8 opens
		 * and closes the database without inserting. Input without a comma throws
		 * StringIndexOutOfBoundsException, which is not caught.
		 */
		@JavascriptInterface
		public void saveNodeNumber(String numberOfNodesComma) {
			System.out.println("input: " + numberOfNodesComma);

			int numberOfNodes = Integer.parseInt(numberOfNodesComma.substring(0, numberOfNodesComma.indexOf(",")));
			System.out.println("numberOfNodes: " + numberOfNodes);
			int highlightColorNumber = Integer.parseInt(numberOfNodesComma.substring(numberOfNodesComma.indexOf(",") + 1));


			System.out.println("saveNodeNumber");

			HighlightDb myDbHelper = new HighlightDb(getContext());

			System.out.println("from popover class save clicked");
			myDbHelper.open();
			System.out.println("highlight currentPage to be saved: " + currentPage);
			if ( highlightColorNumber != 8 ) {
				myDbHelper.insert(delegate.getBookId(), selectedText,
						numberOfNodes,highlightColorNumber
						,spineIndex, currentPage);
			}
			myDbHelper.close();

		}

		@JavascriptInterface
		public void showHTML(String buttonHtml) {
			System.out.println("html: " + buttonHtml);

		}
		/**
		 * Looks up the highlight by one less than the number received, so "12" queries node 11 in
		 * the current chapter. Only the first matching row is deleted.
		 */
		@JavascriptInterface
		public void deleteNodeNumber(String numberOfNodesToString) {

			int numberOfNodes = Integer.parseInt(numberOfNodesToString);
			HighlightDb myDbHelper = new HighlightDb(getContext());

			System.out.println("from popover class save clicked");

			myDbHelper.open();

			Cursor cursor = myDbHelper.queryByNodeAndSpine(delegate.getBookId(), numberOfNodes - 1, spineIndex);

			System.out.println("cursor1.getCount(): " + cursor.getCount());
			System.out.println("cursor1 numberOfNodes: " + numberOfNodes);

            if (cursor.getCount() > 0) {

                System.out.println("cursor1 content " + cursor);
                int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));

                System.out.println("id for deleted entry is: " + id);
                myDbHelper.deleteById(id);
            }


			cursor.close();

			myDbHelper.close();

		}
		public void highlightedNumber(int number)
		{

		}

		@JavascriptInterface
		public void updatePage(String pageHeight)
		{

			System.out.println("updatePage");
			int pages = (int) Math.ceil((float) (Integer.parseInt(pageHeight)) / delegate.getDisplayWidth());
		}

		/**
		 * Sets pageCount to the width divided by the display width, rounded up and at least 1:
		 * 3000 with 1080 gives 3, and 0 gives 1. pageCount is set before onPagesCalculated so the
		 * delegate sees the new count, and donePageCalc becomes true last.
		 */
		@JavascriptInterface
		public void calculatePageCount(String calculatedPageCount) {

			System.out.println("calculatePageCount htmlWidth: " + calculatedPageCount);
			htmlWidth = Integer.parseInt(calculatedPageCount);

			int pages = (int) Math.ceil((float)htmlWidth / delegate.getDisplayWidth());

			if (pages == 0) {
				pages = 1;
			}

			setPageCount(pages);


			System.out.println("calculatePageCount pageCount: " + pageCount);

			delegate.onPagesCalculated();

			setDonePageCalc( true );
		}

		/**
		 * Same calculation as calculatePageCount, but the delegate is told through
		 * onSearchPagesCalculated.
		 */
		@JavascriptInterface
		public void calculatePageCountSearch(String calculatedPageCount) {
			htmlWidth = Integer.parseInt(calculatedPageCount);

			int pages = (int) Math.ceil((float)htmlWidth / delegate.getDisplayWidth());

			if (pages == 0) {
				pages = 1;
			}

			setPageCount(pages);

			System.out.println("calculatePageCount pageCount: " + pageCount);


			delegate.onSearchPagesCalculated();

			setDonePageCalc( true );
		}

		/**
		 * Lets the page script set selectedText directly; this value is the raw text, without the
		 * JSON quoting of evaluateJavascript results.
		 */
		@JavascriptInterface
		public void myselectedWord(String selectedHtml) {

			System.out.println("myselected: " + selectedHtml);
			selectedText = selectedHtml;
		}

		public void onSelectedTextArea(String selectedHtml) {

		}
		// Speak the given text
		@JavascriptInterface
		public void speak(String text) {
			Log.i("TextToSpeech", "speak called");
			// QUEUE_FLUSH drops anything still queued, so each call interrupts the previous one;
			// this four-argument speak needs API level 21.
			speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}

		@JavascriptInterface
		public void resize(float height) {
			float webViewHeight =  (height * getResources().getDisplayMetrics().density);
			System.out.println("webViewHeight: " + webViewHeight);
		}

	}

}
