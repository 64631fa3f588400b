/*
 * Shows an unpacked EPUB book one spine item at a time in a paging web view, with a toolbar, seek
 * bar, reading timer, bookmarks, notes, highlights, footnotes and dictionary lookup. onCreate
 * picks a layout from the book's url mode, loads bookmarks and notes, parses the book with
 * EpubParser and calls onSpineChanged. That method builds the chapter HTML on a worker thread and
 * posts it to the web view. The web view reports page counts and page moves through the listener
 * callbacks, and onPageFinished then restores the wanted page. The first activity result, while
 * awaitingLayoutData is set, supplies the chapter lengths or real page tables that the seek bar
 * maps against.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrito.androidwebviewselection.newBTWebView;
import com.welverix.iKitabForAndroid.m.EpubParser;
import com.welverix.iKitabForAndroid.m.ManifestItem;
import com.welverix.iKitabForAndroid.m.ManifestMap;
import com.welverix.iKitabForAndroid.m.ServiceRequest;
import com.welverix.iKitabForAndroid.m.SpineItem;
import com.welverix.iKitabForAndroid.m.TableOfContents;

import app.dictionary.DictionaryHelper;
import app.dictionary.KeyValue;
import app.ebook.webservice.ReviewSubmitter;
import app.ebook.webservice.UpdateBookProgress;
import soap.client.ServerException;
import ui.popover.PopoverView;
import app.text.arabic.ArabicText;
import app.text.html.format.HtmlFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class BookReader extends Activity implements DataChangeListener, reader.listener.ReaderListener, SeekBar.OnSeekBarChangeListener,
		ReaderListener {

	/**
	 * Dialog ids passed to showDialog and built by onCreateDialog. Each failure has a reshaped,
	 * right-aligned variant, chosen when the application's isNightMode() is true, and an _EN
	 * variant used otherwise.
	 */
	protected static final int 	DIALOG_FONT_SIZE = 0,
			DIALOG_CONNECTION_FAILED = 1,
			DIALOG_CONNECTION_FAILED_EN = 2,
			DIALOG_ADD_REVIEW_FAILED = 3,
			DIALOG_ADD_REVIEW_FAILED_EN = 4;

	/**
	 * Set to this activity in onCreate. It is static so the static highlight helpers can open
	 * HighlightDb, and it is also passed to every repository, the progress dialog and the
	 * popovers.
	 */
	private static Context appContext;

	/**
	 * Static for the same reason as appContext: restoreHighlights and restoreHighlightsForSpine
	 * push JavaScript into this view without an instance.
	 */
	private static newBTWebView webView;

	/**
	 * The application's current book, read in onCreate. Its getUrl value chooses the layout mode.
	 * On leaving, setLastChapter receives the current page and setLastPage the spine index, and
	 * onCreate and onPageFinished read that same pair back to resume.
	 */
	private static BookRecord bookSession;

	/**
	 * Row id of the note last read by the notes button. When the note editor is saved while
	 * hasNoteHere is true, this row is deleted before the new text is inserted, so the edit
	 * replaces it.
	 */
	private long editedNoteId;

	/**
	 * Static list of every note for the book, filled in onCreate and cleared and rebuilt from the
	 * database by onDataChanged.
	 */
	public static ArrayList<BookmarkEntry> bookNotes;

	public View footerView;
	public View noteView;
	public EditText noteEditText;
	public Button saveNoteButton;
	/**
	 * True while the note editor is open. hideToolbar and showToolbar then only close the editor
	 * instead of toggling the toolbar.
	 */
	public boolean noteVisible;

	/**
	 * Clock value in milliseconds when the reading timer started. It is 0 until onLoad or the
	 * timer screen starts it, and in that state updateTimeDisplay reports all zeros.
	 */
	private long readStartTime;
	private boolean timerRunning;
	/**
	 * Page turns since the timer last started: prepareForward adds one and prepareBackward removes
	 * one. The timer screen shows this count.
	 */
	private int pagesRead;

	/**
	 * One entry per spine parsed from the "bookPages" extra, holding the spine index, its page
	 * count and the printed page numbers it covers. updateProgressDisplay and onStopTrackingTouch
	 * search this array by spine index.
	 */
	private BookSpine[] spinePages;
	/**
	 * Last printed page of each spinePages entry, in the same order, handed to SearchActivity.
	 */
	private int[] lastRealPages;

	private boolean searchPageRestorePending;

	private TextView pageNumberText;

	private ImageButton bookmarkButton;
	private ImageButton notesButton;
	private ImageButton settingsButton;
	private ImageButton libraryButton;
	private ImageButton searchButton;
	private ImageButton tocButton;
	private ImageButton timerButton;
	private ImageButton reviewButton;

	/**
	 * Root view used to post dialog work back to the UI thread from the review thread.
	 */
	private View readerLayout;

	private String filesDir;

	/**
	 * Folder under the app's files directory that holds the unpacked book; EpubParser reads from
	 * here.
	 */
	private String unzipDir;

	/**
	 * Content folder reported by EpubParser. Chapter files are resolved under it, and the
	 * generated column paging stylesheets are written into it.
	 */
	private String bookDir;

	private ServiceRequest spineTable;

	private ManifestMap manifestIndex;

	private TableOfContents bookInfo;

	/**
	 * Usable page width in pixels, computed in onCreate from the display width less two margins.
	 * The stylesheets receive this value minus 100, and onPageChanged scrolls by one pageWidth per
	 * page.
	 */
	private int pageWidth;

	/**
	 * Display height less eight margins, the title height and the page number height, written into
	 * the stylesheets as heightplaceholder.
	 */
	private int pageHeight;

	public ArrayList<ReadingPosition> bookmarks;

	/**
	 * When set, onPageFinished keeps the current page instead of resetting to page 1. onBookmark
	 * sets it, and it is cleared after one load.
	 */
	private boolean pendingJumpToPage;

	private ProgressDialog progressDialog;

	/**
	 * Default font size for the web view. onCreate falls back to 40 when the stored value is 0,
	 * and the step buttons move it in steps of 4.
	 */
	private Integer fontSize;

	/**
	 * Seek bar progress when the timer started; updateTimeDisplay measures reading speed from the
	 * change since then.
	 */
	private int readStartProgress;

	/**
	 * Stored as the application's zoom level and sent to the settings screen; onTextSizeChanged
	 * turns it into window brightness.
	 */
	private float brightness;

	private String remainingTimeText;

	private String chapterTitle;

	private String elapsedTimeText;

	/**
	 * The text selection mode currently shown, or null. onActionModeStarted rebuilds the menu only
	 * while this is null, and onActionModeFinished resets it.
	 */
	private ActionMode actionMode = null;

	/**
	 * Set for books whose url is "f". Together with portraitMode it makes search treat the book as
	 * fixed layout, and it makes onCreate read the TOC from HTML instead of NCX.
	 */
	private boolean fixedLayout;

	private boolean hasSavedPage;

	/**
	 * Set for books whose url is "p", which use the portrait layout and the columnPagingf
	 * stylesheet.
	 */
	private boolean portraitMode;

	/**
	 * Page to show after onResume reloads the spine taken from the reader settings; onPageFinished
	 * clamps it to the page count.
	 */
	private int savedPage;

	/**
	 * Background theme sent to settings as currentBack: 0 is white (onBack), 1 is black night mode
	 * (onNext), and 2 is #FFF8E5 (onBookmark).
	 */
	private int themeMode;

	private boolean hasSavedNote;

	private long sessionStartMillis;

	/**
	 * Page to show after onResume loads the spine of the selected note; it is applied and clamped
	 * in onPageFinished.
	 */
	private int savedNotePage;

	/**
	 * Screen size bucket from Configuration.screenLayout masked with SCREENLAYOUT_SIZE_MASK. It
	 * defaults to small and chooses the margin factor for fixed-layout pages.
	 */
	private int screenSizeClass;

	private boolean hasSavedBookmark;

	private Menu optionsMenu;

	/**
	 * Page to show after onResume loads the spine of the active profile; it is applied and clamped
	 * in onPageFinished.
	 */
	private int savedBookmarkPage;

	/**
	 * True from onCreate until the first activity result. While it is set, the settings and timer
	 * buttons do nothing, and every finished chapter load opens loadAllActivity, whose result
	 * carries the layout data.
	 */
	private boolean awaitingLayoutData;

	/**
	 * Length of each spine in the units of totalLength, indexed by spine. It stays null until
	 * layout data arrives, and until then updateProgressDisplay returns early in length mode.
	 */
	private int[] chapterLengths;

	private SeekBar progressSeekBar;

	private TextView pagePercentText;

	String currentFileUrl;

	/**
	 * Sum of the chapter lengths and the seek bar maximum in length mode. The bar counts down from
	 * this value.
	 */
	private int totalLength;

	String pageHtml;

	/**
	 * Set when the seek bar asks for a position in another spine. That spine is loaded, and
	 * onPageFinished then jumps to fractionInChapter of its pages and clears the flag.
	 */
	private boolean pendingFractionJump;

	String spineHtml;

	/**
	 * False until the first onActivityResult. Before that, onCurrentPageChanged prints the raw
	 * page number instead of the book-wide position.
	 */
	private boolean progressReady;

	/**
	 * True when the layout data carried printed page numbers. The seek bar then runs over pages
	 * (totalPages) instead of lengths (totalLength).
	 */
	private boolean hasRealPages;

	/**
	 * Position within a spine from 0 to 1. onStopTrackingTouch computes it, and it is applied once
	 * the target spine has loaded.
	 */
	private double fractionInChapter;

	/**
	 * Printed page numbers per spine from the "realpage" extra; realPageCounts holds the length of
	 * each row.
	 */
	private int[][] realPagesPerSpine;

	private int[] realPageCounts;

	private int spineCount;

	/**
	 * Highest printed page, taken as the last number parsed from "realpage"; it is the seek bar
	 * maximum in page mode.
	 */
	private int totalPages;

	/**
	 * The "addSpine" value from the layout data. Spines whose index is below it show no printed
	 * page number.
	 */
	private int addedSpineOffset;

	/**
	 * Printed page number of the current position in page mode, or -1 before one is known. The
	 * bookmark title, the saved note text and the progress upload all read it.
	 */
	private int currentChapterNumber;

	/**
	 * The activity's own night-mode state, set by onNext and cleared by onBack and onBookmark. It
	 * is separate from the application's isNightMode() flag, which the code passes on as isArabic.
	 */
	private boolean nightMode;

	/**
	 * When set, the next onPageFinished moves to the spine and page stored in the book session and
	 * then clears it.
	 */
	private boolean restoreAfterResume;

	/**
	 * True when a bookmark exists for the current page and spine. The bookmark button removes one
	 * in that state and adds one otherwise.
	 */
	public boolean bookmarkedHere = false;
	public boolean pendingHighlightRestore = false;
	/**
	 * True when a note exists for the current page; the notes button then loads that note's text
	 * into the editor.
	 */
	public boolean hasNoteHere = false;

	/**
	 * Spine being loaded by onSpineChanged, read by its worker thread to pick the cover template
	 * and stylesheets for spine 0.
	 */
	int loadingSpineIndex = 0;

	/**
	 * Width in pixels read from the body style of a fixed-layout page; getScalePercent compares it
	 * against the screen width.
	 */
	int imageMaxWidth = 100;

	int imageWidth = 0;

	int imageHeight = 0;

	/**
	 * Copies a menu item's group, id and title into tempMenu at the given position and always
	 * shows it as an action. When line is true, a click goes to onMenuAction and counts as
	 * handled. onActionModeStarted uses this so the selection toolbar keeps the app's own items.
	 */
	private void addMenuItem(Menu tempMenu, MenuItem item, int index, boolean line) {
		MenuItem newItem = tempMenu.add(item.getGroupId(), item.getItemId(), index, item.getTitle());

		newItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (line)
			newItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					onMenuAction(item);
					return true;
				}
			});
	}

	/**
	 * Sets only the web view's default font size. Every caller then resets the page calculation
	 * and asks the page for a new count, because reflowed text changes the page count.
	 */
	private void setFontSize(int size) {
		webView.getSettings().setDefaultFontSize(size);
	}

	/**
	 * Returns true when the highlight table has any rows for this book and spine. Only the first
	 * row is pushed to the page. onSpineChanged stores the result in pendingHighlightRestore, so
	 * that onPageFinished calls restoreHighlights for every row once the new page exists.
	 */
	public static boolean restoreHighlightsForSpine(int chapterNumber) {
		HighlightDb hlDbIns = new HighlightDb(appContext);
		hlDbIns.open();
		Cursor cursor = hlDbIns.queryBySpine(bookSession.getBookId(), chapterNumber);

		boolean found;

		if(cursor.getCount()>0)
		{
			found = true;
			cursor.moveToFirst();

			// only the first stored highlight is re-applied here
			int node = (int) cursor.getLong(cursor.getColumnIndex("node_num"));
			int color = (int) cursor.getLong(cursor.getColumnIndex("color"));
			int chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
			String textContent = cursor.getString(cursor.getColumnIndex("highlight_content"));

			// The query is already filtered by spine, and the stored spine_index is checked again
			// before any script is sent.
			if(chapter == chapterNumber)
			{
				// The highlighted text is escaped by toJsStringLiteral so a quote or line break in
				// it cannot end the single-quoted script argument. The second call passes the page
				// variable out2, wrapped in html tags, to window.HTMLOUT.showHTML.
				webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('"+node+"', '0', '"+color+"', '"+toJsStringLiteral(textContent)+"' )");
				webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
			}
		}
		else
			found = false;

		cursor.close();
		hlDbIns.close();

		return found;
	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript literal within a javascript: URL.
	 * Backslash, both quotes, CR, LF and U+2028/U+2029 get backslash escapes, and < > % become \x
	 * escapes, so those raw characters never appear in the URL. For example, it's becomes it\'s. A
	 * null value turns into the text null through String.valueOf.
	 */
	private static String toJsStringLiteral(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '%': sb.append("\\x25"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Parses an HTML file as UTF-8 with Jsoup and returns null instead of throwing when the file
	 * cannot be read.
	 */
	public static Document parseHtmlFile(File f) {
		try {
			return Jsoup.parse(f, "UTF-8");

		} catch (IOException e1) {
			return null;
		}
	}

	/**
	 * Parses an XML file into a DOM document, returning null on parser setup, syntax or read
	 * failure.
	 */
	public static org.w3c.dom.Document parseXmlFile(File f) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		}
		catch (ParserConfigurationException | SAXException | IOException e) {
			return null;
		}
	}

	/**
	 * Serialises each child of the node through nodeToXmlString and adds a newline after each. A
	 * child that fails to serialise contributes the text null, and a node without children gives
	 * an empty string.
	 */
	public static String childNodesToString(Node e) {
		NodeList children = e.getChildNodes();
		String out = "";
		for (int i = 0; i < children.getLength(); i ++) {
			out += nodeToXmlString(children.item(i)) + "\n";
		}
		return out;
	}

	/**
	 * Returns the screen width as a percentage of the given width, truncated. A 1080 pixel screen
	 * and a 1600 pixel page give 67.5, which becomes 67. The values are doubles, so a zero width
	 * gives infinity, which intValue turns into Integer.MAX_VALUE instead of throwing.
	 */
	private int getScalePercent(int imageMaxWidth2) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		double contentWidth = new Double(width);
		double imageMaxWidth = new Double(imageMaxWidth2);

		Double percent = (contentWidth / imageMaxWidth) * 100.0;
		return percent.intValue();
	}

	/**
	 * Re-applies every stored highlight of this spine, one script call per row, and then sends the
	 * page HTML back through HTMLOUT. onPageFinished calls it once pendingHighlightRestore reports
	 * that rows exist.
	 */
	public static void restoreHighlights(int chapterNumber) {

		HighlightDb hlDbIns = new HighlightDb(appContext);
		hlDbIns.open();
		Cursor cursor = hlDbIns.queryBySpine(bookSession.getBookId(), chapterNumber);

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();

			do{
				int node = (int) cursor.getLong(cursor.getColumnIndex("node_num"));
				int color = (int) cursor.getLong(cursor.getColumnIndex("color"));
				int chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				String textContent = cursor.getString(cursor.getColumnIndex("highlight_content"));

				if(chapter == chapterNumber)
				{
					webView.loadUrl("javascript:window.reHighlightWhatWasHighlighted('"+node+"', '"+0+"', "+color+", '"+toJsStringLiteral(textContent)+"' )");
					webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
				}

			}while(cursor.moveToNext());
		}

		cursor.close();
		hlDbIns.close();
	}

	/**
	 * Copies the columnPaging.css asset into the book folder, replacing widthplaceholder with
	 * pageWidth minus 100 and heightplaceholder with pageHeight. With pageWidth 1040 and
	 * pageHeight 1660, the file gets 940 and 1660. If reading fails partway, whatever lines were
	 * read are still written, so the file can end up empty.
	 */
	private void writeColumnPagingCss() {
		String path = bookDir+"/columnPaging.css";

		StringBuffer str = new StringBuffer();
		try{
			InputStream in = getAssets().open("columnPaging.css");

			InputStreamReader inputStreamReader = new InputStreamReader(in);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String strLine;
			while ((strLine = bufferedReader.readLine()) != null)
			{
				Integer w = pageWidth - 100;
				Integer h = pageHeight;
				System.out.println("setPagingDimensions 123 with width: "
						+ w + ", height: " + h);
				Log.i("setPagingDimensions 123", "w:" + w + " h:"
						+ h);

				str.append(strLine.replaceAll("widthplaceholder",
						w.toString()).replaceAll("heightplaceholder",
						h.toString())
						+ "\n");
			}

			in.close();
			inputStreamReader.close();
			bufferedReader.close();

		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try {
			FileWriter fstream = new FileWriter(path);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(str.toString());

			out.close();

		}catch (Exception e){
			System.err.println("Error: " + e.getMessage());
		}

	}

	/**
	 * Same asset-to-book copy as writeColumnPagingCss, but for columnPaging1.css; onSpineChanged
	 * writes it when spine 0 loads.
	 */
	private void writeColumnPaging1Css() {
		String path = bookDir+"/columnPaging1.css";

		StringBuffer str = new StringBuffer();
		try{

			InputStream in = getAssets().open("columnPaging1.css");

			InputStreamReader inputStreamReader = new InputStreamReader(in);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String strLine;
			while ((strLine = bufferedReader.readLine()) != null)
			{

				Integer w = pageWidth - 100;
				Integer h = pageHeight;
				Log.i("setPagingDimensions 123", "w:" + w + " h:"
						+ h);

				str.append(strLine.replaceAll("widthplaceholder", w.toString()).replaceAll("heightplaceholder", h.toString())
						+ "\n");
			}

			in.close();
			inputStreamReader.close();
			bufferedReader.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try {
			FileWriter fstream = new FileWriter(path);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(str.toString());

			out.close();

		}catch (Exception e){
			System.err.println("Error: " + e.getMessage());
		}

	}

	/**
	 * Same copy for columnPagingf.css, which getFootnoteText and onSpineChanged write for "p"
	 * books.
	 */
	private void writeColumnPagingfCss() {
		String path = bookDir+"/columnPagingf.css";

		StringBuffer str = new StringBuffer();
		try{

			InputStream in = getAssets().open("columnPagingf.css");

			InputStreamReader inputStreamReader = new InputStreamReader(in);

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String strLine;
			while ((strLine = bufferedReader.readLine()) != null)
			{

				Integer w = pageWidth - 100;
				Integer h = pageHeight;
				Log.i("setPagingDimensions 123", "w:" + w + " h:"							+ h);

				str.append(strLine.replaceAll("widthplaceholder", w.toString()).replaceAll("heightplaceholder", h.toString())
						+ "\n");
			}

			in.close();
			inputStreamReader.close();
			bufferedReader.close();

		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try {
			FileWriter fstream = new FileWriter(path);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(str.toString());

			out.close();

		}catch (Exception e){
			System.err.println("Error: " + e.getMessage());
		}

	}

	/**
	 * Serialises a DOM node through an identity Transformer without the XML declaration. It
	 * returns null when the transform fails.
	 */
	public static String nodeToXmlString(Node n) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty("omit-xml-declaration", "yes");
			StringWriter writer = new StringWriter();

			t.transform(new DOMSource(n), new StreamResult(writer));

			return writer.getBuffer().toString();
		}
		catch (TransformerException e) {
			return null;
		}
	}

	/**
	 * Asks the page to report its current horizontal scroll offset through the HTMLOUT bridge, so
	 * the page can be restored after a font change changes the column count.
	 */
	private void updatePageOffset() {
		webView.loadUrl("javascript:window.HTMLOUT.updatePage(window.pageXOffset);");
	}

	/**
	 * Uploads a reading percentage and the minutes since onCreate on a background thread. Failures
	 * are dropped, and the result is read but not used. It is called when leaving through back or
	 * the library button.
	 */
	private void saveReadingProgress() {
		int chapterNumber = this.currentChapterNumber;
		// In page mode the percentage is the printed page over the last page. For example, page 50
		// of 200 gives 25. The division is in float, so a zero totalPages gives infinity or NaN
		// rather than an exception.
		int realPagePercent = (int) ((float) chapterNumber / totalPages * 100.0F);
		// In length mode the bar counts down, so the distance read is totalLength minus progress.
		// With totalLength 8000 and progress 6000, this gives 25.
		int percent = !hasRealPages ? (int) ((float) (totalLength - progressSeekBar.getProgress()) / totalLength * 100.0F) : realPagePercent;
		// Whole minutes since sessionStartMillis. For example, 185000 ms becomes 185 seconds,
		// which becomes 3 minutes.
		int minutesRead = (int) ((System.currentTimeMillis() - sessionStartMillis) / 1000.0) / 60;

		final UpdateBookProgress progressUpdate = new UpdateBookProgress(((iKitabApp) getApplication()).getCurrentUser().getValue(),
				bookSession.getLanguageCode(), percent, minutesRead);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressUpdate.submit();
					progressUpdate.getResult();
				} catch (XmlPullParserException | IOException e) {
				}
			}
		}).start();
	}

	/**
	 * Wires the eight toolbar buttons. It must run after onCreate has found them, which it does
	 * just before this call. All listeners read and write the activity's page state, so they
	 * assume a chapter is already loaded.
	 */
	public void setupToolbarListeners() {
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BookReader.this, reviewBook.class);
				startActivityForResult(intent, 0);
			}
		});

		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removing a bookmark: the first entry matching the current page and spine is
				// dropped from the list and deleted from the database.
				if (bookmarkedHere) {
					bookmarkedHere = false;

					if (nightMode)
						bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_grey));
					else
						bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_dark));

					BookmarksRepository hlDbIns = new BookmarksRepository(appContext);
					hlDbIns.open();

					for (int k = 0; k < bookmarks.size(); k++) {
						ReadingPosition bookmark = bookmarks.get(k);
						int toPage = bookmark.getPageNumber();
						int toChapter = bookmark.getChapterIndex();
						int id = bookmark.getBookId();

						if (toPage == webView.getCurrentPage() && toChapter == webView.getCurrentSpineIndex()) {
							bookmarks.remove(k);
							hlDbIns.deleteBookmark(id);
							break;
						}
					}

					hlDbIns.close();
					return;
				}

				// Adding a bookmark: a title is built, the row is inserted, and its id is read
				// back so the in-memory entry matches the database row.
				bookmarkedHere = true;

				BookmarksRepository hlDbIns = new BookmarksRepository(appContext);
				hlDbIns.open();

				String pageSuffix = "                 \u0635 ";
				String title;

				// When the chapter title is Unknown, the title is built from the spine index, with
				// a prefix chosen by the application's isNightMode(). For example, an English
				// reader on spine 3, printed page 42, gets Chapter 3 followed by the spaced p
				// suffix and 42. With no printed page (currentChapterNumber -1), only the prefix
				// and spine index are used.
				if (getChapterTitle().equals("Unknown")) {
					StringBuilder builder = new StringBuilder();

					if (currentChapterNumber == -1) {
						if (((iKitabApp) getApplication()).isNightMode())
							builder.append("\u0627\u0644\u0641\u0635\u0644 ");
						else
							builder.append("Chapter ");

						builder.append(webView.getCurrentSpineIndex());
					} else {
						if (((iKitabApp) getApplication()).isNightMode()) {
							builder.append("\u0627\u0644\u0641\u0635\u0644 ");
							builder.append(webView.getCurrentSpineIndex());
						} else {
							builder.append("Chapter ");
							builder.append(webView.getCurrentSpineIndex());
							pageSuffix = "                 p ";
						}
						builder.append(pageSuffix);
						builder.append(currentChapterNumber);
					}

					title = builder.toString();
				} else if (currentChapterNumber == -1) {
					title = getChapterTitle();
				} else {
					title = getChapterTitle() + pageSuffix + currentChapterNumber;
				}

				// Platform line separators are removed from the title, just as titles loaded from
				// the database are cleaned.
				title = title.replace(System.getProperty("line.separator"), "");

				hlDbIns.insertBookmark(bookSession.getBookId(), title, webView.getCurrentSpineIndex(), webView.getCurrentPage());

				Cursor cursor = hlDbIns.getBookmarkOnPage(bookSession.getBookId(), webView.getCurrentPage(), webView.getCurrentSpineIndex());

				// the newest matching row holds the id of the bookmark just added
				int id = 0;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
					} while (cursor.moveToNext());
				}

				cursor.close();
				hlDbIns.close();

				bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_green));

				ReadingPosition newEntry = new ReadingPosition(id, bookSession.getBookId(), getChapterTitle(),
						webView.getCurrentSpineIndex(), webView.getCurrentPage());

				bookmarks.add(newEntry);
			}
		});

		notesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String noteText = "";

				// The loop stops at the first note on the current page and spine, leaving
				// editedNoteId and noteText from that row. If none matches, the values of the last
				// row remain.
				if (hasNoteHere) {
					if (nightMode)
						notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_grey));
					else
						notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_dark));

					NotesRepository hlDbIns = new NotesRepository(appContext);
					hlDbIns.open();
					Cursor cursor = hlDbIns.getNotesForBook(bookSession.getBookId());

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						int chapter;
						int page;
						do {
							editedNoteId = cursor.getLong(cursor.getColumnIndex("_id"));
							cursor.getLong(cursor.getColumnIndex("book_id"));
							noteText = cursor.getString(cursor.getColumnIndex("note_content"));
							chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
							page = (int) cursor.getLong(cursor.getColumnIndex("page_number"));
							cursor.getLong(cursor.getColumnIndex("font"));
						} while ((page != webView.getCurrentPage() || chapter != webView.getCurrentSpineIndex())
								&& cursor.moveToNext());
					}

					cursor.close();
					hlDbIns.close();

					hasNoteHere = true;
					notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_green));
				} else {
					Configuration configuration = getResources().getConfiguration();
					try {
						configuration.getClass().getDeclaredField("screenLayout").getInt(configuration);
					} catch (Exception e) {
					}
				}

				// Opens the note editor in both cases. It is empty when no note exists here and
				// prefilled when one does.
				noteView.setVisibility(View.VISIBLE);
				noteVisible = true;
				noteEditText.setText(noteText);
			}
		});

		tocButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The TOC screen reads the book's table of contents through the application's
				// local data source, which is filled only if still empty.
				if (((iKitabApp) getApplication()).getLocalDataSource() == null)
					((iKitabApp) getApplication()).setLocalDataSource(bookInfo);

				Bundle bundle = new Bundle();
				bundle.putBoolean("NOTE", true);

				Intent intent = new Intent(BookReader.this, TOCTabLayout.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSearch();
			}
		});

		libraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves progress and position before the web view is destroyed. setLastChapter
				// receives the page and setLastPage the spine index. lock() marks the book so the
				// next onCreate resumes instead of starting at spine 0.
				saveReadingProgress();
				bookSession.setLastChapter(webView.getCurrentPage());
				bookSession.setLastPage(webView.getCurrentSpineIndex());
				bookSession.lock();

				String languageCode = ((iKitabApp) getApplication()).getLanguageCode();

				BookDatabase bookSaver_Ins = new BookDatabase(appContext, languageCode);
				bookSaver_Ins.open();

				boolean didupdate = bookSaver_Ins.updateBook(bookSession);

				System.out.println("didupdate: " + didupdate);

				bookSaver_Ins.close();

				progressDialog.dismiss();

				webView.removeCallbacks(null);
				webView.clearCache(true);
				webView.clearFocus();
				webView.destroyDrawingCache();
				webView.destroy();

				finish();
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The settings and timer screens are blocked until the layout data has arrived,
				// because their results are handled alongside it in onActivityResult.
				if (awaitingLayoutData)
					return;

				Bundle bundle = new Bundle();
				bundle.putInt("currentBack", themeMode);
				bundle.putInt("fontSize", fontSize);
				bundle.putFloat("brightness", brightness);
				bundle.putBoolean("isArabic", ((iKitabApp) getApplication()).isNightMode());

				Intent intent = new Intent(BookReader.this, bookSettingsActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});

		timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (awaitingLayoutData)
					return;

				Configuration configuration = getResources().getConfiguration();

				// Reads Configuration.screenLayout by reflection, keeping the small bucket if that
				// fails. Only the size bits are compared below.
				int screenLayout = Configuration.SCREENLAYOUT_SIZE_SMALL;
				try {
					screenLayout = configuration.getClass().getDeclaredField("screenLayout").getInt(configuration);
				} catch (Exception e) {
				}

				int size = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

				// The timer screen receives 1 when the timer is running and returns currentStatus,
				// which onActivityResult uses to start or stop it.
				int currentStatus = timerRunning ? 1 : 0;

				// Screens larger than normal get the timer as a popover over the web view's
				// parent. Small and normal screens open timerActivity with the same texts in a
				// bundle.
				if (size != Configuration.SCREENLAYOUT_SIZE_NORMAL && size != Configuration.SCREENLAYOUT_SIZE_SMALL) {
					PopoverView pv = new PopoverView(appContext, R.layout.timer);
					pv.setDelegate(webView);
					pv.setPopDelegate(BookReader.this);

					Display display = getWindowManager().getDefaultDisplay();
					display.getWidth();
					display.getHeight();

					ViewGroup node = (ViewGroup) webView.getParent();

					Rect displayRect;

					if (size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
						pv.setContentSizeForViewInPopover(new Point(500, 770));
						displayRect = new Rect(webView.getWidth() / 2 - 50, webView.getHeight() / 2 + 500, 500, 770);
					} else {
						pv.setContentSizeForViewInPopover(new Point(500, 250));
						displayRect = new Rect(webView.getWidth() / 2 - 50, webView.getHeight() / 2 + 150, 500, 250);
					}

					updateTimeDisplay();

					pv.setTimerContent("\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: " + pagesRead,
							elapsedTimeText, remainingTimeText, currentStatus);
					pv.showFromRect(node, displayRect, 2, true);
				} else {
					updateTimeDisplay();

					Bundle bundle = new Bundle();

					String pagesReadText = "\u0639\u062f\u062f \u0627\u0644\u0635\u0641\u062d\u0627\u062a: " + pagesRead;

					if (!((iKitabApp) getApplication()).isNightMode())
						pagesReadText = "pages read: " + pagesRead;

					bundle.putString("TimeElapse", elapsedTimeText);
					bundle.putString("duringTime", remainingTimeText);
					bundle.putString("pagesRead", pagesReadText);
					bundle.putInt("currentStatus", currentStatus);
					bundle.putBoolean("isArabic", ((iKitabApp) getApplication()).isNightMode());

					Intent intent = new Intent(BookReader.this, timerActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * Sends a review on a background thread using the current user's key and the value from
	 * getBookPosition. A response of 1 ends quietly. Network failures show the connection dialog,
	 * while server and parse failures show the review-failed dialog, always posted back to the UI
	 * thread.
	 */
	public void submitReview(final String userName, final String reviewTitle, final String quoteContent, final int rating){

		final ReviewSubmitter reviewSubmitter = new ReviewSubmitter(((iKitabApp)getApplication()).getCurrentUser().getKey(),
				userName, reviewTitle, quoteContent, getBookPosition(), rating);

		final Thread t = new Thread(new Runnable() {

			public void run() {
				try {
					reviewSubmitter.submit();

					String responseMessage = reviewSubmitter.getResult();

					System.out.println("responseMessage sign out: " + responseMessage);

					if(Integer.parseInt(responseMessage) == 1){
						return;
					}

					readerLayout.post(new Runnable() {
						public void run() {
						}
					});
				} catch (UnknownHostException e) {
					readerLayout.post(new Runnable() {
						public void run() {
							int dialog = DIALOG_CONNECTION_FAILED_EN;

							if(((iKitabApp) getApplication()).isNightMode())
								dialog = DIALOG_CONNECTION_FAILED;

							showDialog(dialog);
						}
					});
				} catch (ServerException e) {
					readerLayout.post(new Runnable() {
						public void run() {
							int dialog = DIALOG_ADD_REVIEW_FAILED_EN;

							if(((iKitabApp) getApplication()).isNightMode())
								dialog = DIALOG_ADD_REVIEW_FAILED;

							showDialog(dialog);
						}
					});
				} catch (XmlPullParserException e) {
					readerLayout.post(new Runnable() {
						public void run() {
							int dialog = DIALOG_ADD_REVIEW_FAILED_EN;

							if(((iKitabApp) getApplication()).isNightMode())
								dialog = DIALOG_ADD_REVIEW_FAILED;

							showDialog(dialog);
						}
					});
				} catch (IOException e) {
					readerLayout.post(new Runnable() {
						public void run() {
							int dialog = DIALOG_CONNECTION_FAILED_EN;

							if(((iKitabApp) getApplication()).isNightMode())
								dialog = DIALOG_CONNECTION_FAILED;

							showDialog(dialog);
						}
					});
				}
			}

		});

		t.start();
	}

	/**
	 * Builds the elapsed and estimated remaining time strings for the timer screen from
	 * readStartTime and the seek bar movement since readStartProgress. Hours, minutes and seconds
	 * are each padded to two digits.
	 */
	public void updateTimeDisplay()
	{
		long elapsedTimeSeconds = (System.currentTimeMillis() - readStartTime) / 1000;

		int elapsedSeconds = (int) elapsedTimeSeconds;

		int seconds = elapsedSeconds % 60;
		int minutes = elapsedSeconds / 60 % 60;
		int hours = elapsedSeconds / 3600;

		// Under two seconds there is no movement to measure, so zero texts are set and the method
		// returns.
		if(elapsedTimeSeconds < 2)
		{
			this.elapsedTimeText = "\u062e\u0644\u0627\u0644: 0:0:0";
			this.remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 0:0:0";

			if(!((iKitabApp)getApplication()).isNightMode()){
				this.elapsedTimeText = "0:0:0during: ";
				this.remainingTimeText = "0:0:0remaining time: ";
			}
			return;
		}

		// Reading forward lowers the progress, so this change is negative. That is why a negative
		// estimate is flipped below.
		int playerProgressChange = progressSeekBar.getProgress() - readStartProgress;

		// the bar counts down, so its progress is what is left to read
		int pixelsLeftPlayerSide = progressSeekBar.getProgress();

		float percentChangePlayerSide = ((float)playerProgressChange) / totalLength;
		float varpercentLeft = ((float)pixelsLeftPlayerSide) / totalLength;

		// A full bar would give a fraction of exactly 1, so it is replaced with 0.9.
		if(varpercentLeft == 1)
			varpercentLeft = .9f;

		float remainingTime = 99999;

		// The remaining time is the fraction left multiplied by the time taken per fraction read.
		// With totalLength 10000, start progress 8000, current progress 7000 and 600 s elapsed,
		// the change is -0.1 and the fraction left is 0.7. That gives -4200, flipped to 4200 s,
		// shown as 01:10:00. Without movement, 99999 s is kept.
		if(percentChangePlayerSide != 0)
			remainingTime = varpercentLeft * elapsedTimeSeconds / percentChangePlayerSide;

		if(remainingTime<0)
			remainingTime *= -1;

		System.out.print("remainingTime: " + remainingTime);

		int remainingTotalSeconds = (int) remainingTime;

		int remainingSeconds = remainingTotalSeconds % 60;
		int remainingMinutes = remainingTotalSeconds / 60 % 60;
		int remainingHours = remainingTotalSeconds / 3600;

		// Hours are capped at 99 so the text keeps two hour digits; 99999 s would otherwise be 27
		// hours, still under the cap.
		if (remainingHours > 99)
			remainingHours = 99;

		String secondsStr, minutesStr, hoursStr;
		String remainingSecondsStr, remainingMinutesStr, remainingHoursStr;

		if(seconds == 0)
			secondsStr = "00";
		else if(seconds < 10)
			secondsStr = "0" + seconds;
		else
			secondsStr = "" + seconds;

		if(minutes == 0)
			minutesStr = "00";
		else if(minutes < 10)
			minutesStr = "0" + minutes;
		else
			minutesStr = "" + minutes;

		if(hours == 0)
			hoursStr = "00";
		else if(hours < 10)
			hoursStr = "0" + hours;
		else
			hoursStr = "" + hours;

		this.elapsedTimeText = "\u062e\u0644\u0627\u0644: " + hoursStr + ":" + minutesStr + ":" + secondsStr;

		if(remainingSeconds == 0)
			remainingSecondsStr = "00";
		else if(remainingSeconds < 10)
			remainingSecondsStr = "0" + remainingSeconds;
		else
			remainingSecondsStr = "" + remainingSeconds;

		if(remainingMinutes == 0)
			remainingMinutesStr = "00";
		else if(remainingMinutes < 10)
			remainingMinutesStr = "0" + remainingMinutes;
		else
			remainingMinutesStr = "" + remainingMinutes;

		if(remainingHours == 0)
			remainingHoursStr = "00";
		else if(remainingHours < 10)
			remainingHoursStr = "0" + remainingHours;
		else
			remainingHoursStr = "" + remainingHours;

		this.remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: " + remainingHoursStr + ":" + remainingMinutesStr + ":" +remainingSecondsStr;

		if(!((iKitabApp)getApplication()).isNightMode()){
			this.remainingTimeText = "remaining time: " + remainingHoursStr + ":" + remainingMinutesStr + ":" +remainingSecondsStr;
		}

		// Zero is shown for both texts when the timer never started or either value rounds to
		// zero. A zero totalLength gives a NaN estimate, which the int cast turns into 0, so it
		// also ends here.
		if(readStartTime == 0
				|| (seconds == 0 && minutes == 0 && hours == 0)
				|| (remainingSeconds == 0 && remainingMinutes == 0 && remainingHours == 0))
		{
			this.elapsedTimeText = "\u062e\u0644\u0627\u0644: 00:00:00";
			this.remainingTimeText = "\u0627\u0644\u0648\u0642\u062a \u0627\u0644\u0645\u062a\u0628\u0642\u064a: 00:00:00";

			if(!((iKitabApp)getApplication()).isNightMode()){
				this.elapsedTimeText = "during: 00:00:00";
				this.remainingTimeText = "remaining time: 00:00:00";
			}
		}
	}

	public void decreaseFontSize()
	{
		// Font steps of 4 down to a floor of 8; from the default 40 the sizes are 36, 32, down to
		// 8. The page count is then recalculated from the book element's scrollWidth and the
		// offset reported.
		if(fontSize > 8)
		{
			fontSize -= 4;

			setFontSize(fontSize);

			webView.setDonePageCalc(false);

			webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementById(\"book\").scrollWidth);");

			updatePageOffset();
		}
	}

	/**
	 * Opens the screen that measures every spine, passing the spine count. Its result arrives in
	 * onActivityResult while awaitingLayoutData is still set.
	 */
	protected void openLoadAllActivity() {
		((iKitabApp)getApplication()).setLocalDataSource(bookInfo);

		Intent i = new Intent(appContext, loadAllActivity.class);

		spineCount = spineTable.getSpineCount();

		i.putExtra("spine_count", spineCount);

		startActivityForResult(i, 0);
	}

	/**
	 * Opens search with the spine count, the last printed page of each spine, whether the book is
	 * fixed layout ("f" or "p"), and whether printed pages exist.
	 */
	protected void openSearch() {

		((iKitabApp) getApplication())
				.setLocalDataSource(bookInfo);

		Intent i = new Intent(appContext, SearchActivity.class);

		i.putExtra("spine_count", spineCount);

		i.putExtra("lastRealPages", lastRealPages);

		Boolean isFixedLayout = false;

		if(fixedLayout || portraitMode)
			isFixedLayout = true;

		i.putExtra("isFixedLayout", isFixedLayout);

		i.putExtra("isRealPageExists", hasRealPages);

		startActivityForResult(i, 0);
	}

	/**
	 * Reads a whole asset into a String using the platform charset. The buffer is sized by
	 * available() and filled with a single read. It returns an empty string when the asset cannot
	 * be opened or read.
	 */
	public String readAssetText(String assetFile) {

		String text = "";

		try {
			InputStream is = getAssets().open(assetFile);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			text = new String(buffer);

		} catch (IOException e) {

		}

		return text;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	/**
	 * Looks up the selected word in the dictionary after the normalising replacements and returns
	 * key/value definitions. It returns an empty list for words of one character or fewer, and it
	 * always closes the dictionary.
	 */
	public ArrayList<KeyValue> lookupDictionary(String selected) {

		DictionaryHelper db_test_An_app=new DictionaryHelper(appContext);

		ArrayList<KeyValue> result = new ArrayList<KeyValue>();

		// strip Arabic diacritics and normalise alef forms
		selected = selected.replaceAll("\u064e","");
		selected = selected.replaceAll("\u0640","");
		selected = selected.replaceAll("\u064b","");
		selected = selected.replaceAll("\u0650","");
		selected = selected.replaceAll("\u064d","");
		selected = selected.replaceAll("\u064f","");
		selected = selected.replaceAll("\u064c","");
		selected = selected.replaceAll("\u0652","");
		selected = selected.replaceAll("\u0651","");
		selected = selected.replaceAll("\u0623", "\u0627");
		selected = selected.replaceAll("\u0625", "\u0627");
		selected = selected.replaceAll("\u0623", "\u0627");
		selected = selected.replaceAll("\u0622", "\u0627");

		if(selected.length()>1) {

			String c1 = selected.substring(0, 1);
			String c2 = selected.substring(1, 2);

			// compareTo on one-character strings returns the difference of the two characters, so
			// each constant pins one exact character. Only a word starting with that exact pair
			// and longer than 4 characters uses the Al lookup; every other word uses NoAl.
			int compARes = c1.compareTo("\u0627");
			int compLmRes = c2.compareTo("\u0644");

			// a word starting with the definite article "al" in presentation forms
			if(compARes == 63590){
				if(compLmRes == 63643) {
					if(selected.length() > 4)
						result = db_test_An_app.retrieveDefinitionsOfTermAl(selected);
					else
						result = db_test_An_app.retrieveDefinitionsOfTermNoAl(selected);
				}
				else
					result = db_test_An_app.retrieveDefinitionsOfTermNoAl(selected);
			}
			else
				result = db_test_An_app.retrieveDefinitionsOfTermNoAl(selected);
		}

		db_test_An_app.closeDictionary();

		return result;
	}

	/**
	 * Returns bookSession.getLanguageCode(); submitReview sends this value with the review.
	 */
	public int getBookPosition() {
		return bookSession.getLanguageCode();
	}

	/**
	 * Returns the HTML of footnote i from the chapter at spine index chapterNumber, or an empty
	 * string on any failure. When isBottom is 1, it takes the div whose id starts with ftn plus
	 * the number, through its first closing div. Otherwise it takes the text after the anchor
	 * ending in the number, up to the next closing div. It also resets the chapter title and
	 * rewrites the paging stylesheet as a side effect.
	 */
	public String getFootnoteText(int chapterNumber, int i, int isBottom) {

		String result = "";

		setChapterTitle("");

		SpineItem spineRes = spineTable.getSpineItem(chapterNumber);
		ManifestItem item = manifestIndex.getItemByHref(spineRes.getIdRef());
		String href = item.getHref();

		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(bOut, Charset.forName("UTF-8"));
			writer.write(href);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
		}

		String file = bookDir + "/" + item.getHref();
		currentFileUrl = "file://" + file;

		pageHtml = "";

		File age = new File(file);

		// Reflowable books get columnPaging.css and "p" books columnPagingf.css; "f" books keep
		// their own styles.
		if(!bookSession.getUrl().equals("f") && !bookSession.getUrl().equals("p"))
		{
			writeColumnPagingCss();
		}
		else if(bookSession.getUrl().equals("p"))
			writeColumnPagingfCss();

		try {
			Document doc1 = Jsoup.parse(age, "UTF-8");

			String template = readAssetText("SearchWebView.js");

			Element head = doc1.getElementsByTag("head").get(0);

			String headstring = head.toString();

			// Drops the six characters of the opening head tag and cuts at the closing tag,
			// leaving the inner head markup.
			headstring = headstring.substring(6);

			String headt = headstring.substring(0, headstring.indexOf("</head>"));

			String title;
			try {
				Element titlet = head.getElementsByTag("title").get(0);

				title = titlet.text();
			}catch (Exception ex) {
				ex.printStackTrace();
				title = "";
			}

			if(title != null)
				if(getChapterTitle().equalsIgnoreCase(""))
					setChapterTitle(ArabicText.reshape(title));

			for (org.jsoup.nodes.Node n : head.getElementsByTag("link")) {
				if (n.attr("type").equalsIgnoreCase("text/css")) {
					String stylePath = n.attr("href");
					if (stylePath.startsWith("../")) {
						stylePath = stylePath.substring(3);
					}
					URLDecoder.decode(bookDir + "/" + stylePath);
				}
			}

			headt +="<script type=\"text/javascript\">"+template+"</script>";

			Element body = doc1.getElementsByTag("body").get(0);

			String bodyAtr = body.toString().substring(5);

			String bodytext = bodyAtr.substring(bodyAtr.indexOf(">")+1);

			bodytext = bodytext.substring(0, bodytext.indexOf("</body>"));

			HtmlFormatter formatter = new HtmlFormatter(8);
			bodytext = formatter.format(bodytext);

			bodytext = bodytext.replaceAll("\n", " ");

			bodytext = bodytext.replaceAll("<img", "<img width=\"100%\"");

			String ansHtml;

			// Any marker that is not found makes indexOf return -1, and the substring then throws.
			// The outer catch turns that into an empty result.
			if (isBottom == 1) {
				ansHtml = bodytext.substring(bodytext.indexOf("<div id=\"ftn" + i));

				ansHtml = ansHtml.substring(0, ansHtml.indexOf("</div>") + 6);

				// Replaces the note's own back-link anchor, built for the current spine, with
				// plain bracketed number text so the popup shows no link.
				ansHtml = ansHtml.replace("<a href=\"chapter_"+ webView.getCurrentSpineIndex()+".htm#_ftnref"+i+"\" id=\"_ftn"+i+"\" title=\"\"><samp dir=\"LTR\"><samp class=\"s62\">["+i+"]</samp></samp></a>", "<samp class=\"s63'\">["+i+"]</samp>");
			} else {
				ansHtml = bodytext.substring(bodytext.indexOf(">" + i+"</a>")+1);

				ansHtml = ansHtml.substring(ansHtml.indexOf("</a>")+4);

				ansHtml = ansHtml.substring(0, ansHtml.indexOf("</div>"));
			}

			result = ansHtml;

		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Font steps of 4 up to a ceiling of 36. The default 40 is already above it, so the increase
	 * button has no effect until the size is lowered.
	 */
	public void increaseFontSize()
	{
		if(fontSize < 36)
		{
			fontSize += 4;

			setFontSize(fontSize);

			webView.setDonePageCalc(false);

			webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementById(\"book\").scrollWidth);");

			updatePageOffset();
		}

	}

	/**
	 * Routes the selection menu: hi_menu refreshes the selection highlight, dict_menu looks up the
	 * selection, and q_menu marks the selection as pending. The last two close the selection mode
	 * afterwards.
	 */
	public void onMenuAction(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.hi_menu:
				webView.refreshSelection();
				break;
			case R.id.dict_menu:
				webView.lookupSelection();

				if (actionMode != null)
					actionMode.finish();
				break;

			case R.id.q_menu:
				webView.onSelectionPending();

				if (actionMode != null)
					actionMode.finish();

				break;

		}
	}

	/**
	 * Restarts the elapsed time and page count without changing timerRunning; callers set that
	 * themselves.
	 */
	public void resetTimer() {
		readStartTime = System.currentTimeMillis();
		this.pagesRead = 0;
	}

	/**
	 * Stores the title shown for the current chapter. onSpineChanged calls it from its worker
	 * thread, first with an empty string and then with the page's title.
	 */
	public void setChapterTitle(String title) {
		chapterTitle = title;
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Writes the chosen paging stylesheet, with its placeholders replaced, over three fixed
	 * stylesheet paths in the book folder. Spine 0 uses columnPaging1.css, other spines use
	 * columnPaging.css, and "p" books always use columnPagingf.css. The lines are joined without
	 * newlines before writing.
	 */
	public void writeStylesheets(int spineId1) {

		String fileCont = bookDir+"/Styles/Content.css";
		String fileSty = bookDir+"/Styles/stylesheet.css";
		String fileIdC = bookDir+"/css/idGeneratedStyles.css";

		new File(fileCont);

		try {

			StringBuffer sb=new StringBuffer();

			String str1 = "";

			try {
				AssetManager assetManager = getAssets();

				InputStream in;

				// The cover spine has its own paging rules; the "p" check below overrides both
				// choices.
				if(spineId1==0)
					in = assetManager.open("columnPaging1.css");
				else
					in = assetManager.open("columnPaging.css");

				if(bookSession.getUrl().equals("p"))
					in = getAssets().open("columnPagingf.css");

				InputStreamReader inputStreamReader = new InputStreamReader(in);

				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				String strLine;
				while ((strLine = bufferedReader.readLine()) != null)
				{

					Integer w = pageWidth - 100;
					Integer h = pageHeight;

					Log.i("setPagingDimensions 123", "w:" + w + " h:"
							+ h);

					strLine = strLine.replaceAll("widthplaceholder",
							w.toString()).replaceAll("heightplaceholder",
							h.toString());

					sb.append(strLine + "\n");

					str1 +=strLine;
				}

				in.close();
				inputStreamReader.close();
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e("FileNotFoundException", "File write failed: " + e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", "File write failed: " + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Exception#", "File write failed: " + e.toString());
			}

			// on a failed write, fall back to writing only the remaining files
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(fileCont, false));
				out.write(str1);
				out.close();

				BufferedWriter out2 = new BufferedWriter(new FileWriter(fileSty, false));
				out2.write(str1);
				out2.close();

				BufferedWriter out3 = new BufferedWriter(new FileWriter(fileIdC, false));
				out3.write(str1);
				out3.close();
			} catch (IOException e) {
				Log.e("Exception", "File write failed: " + e.toString());

				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(fileSty, false));
					out.write(str1);
					out.close();

					BufferedWriter out2 = new BufferedWriter(new FileWriter(fileIdC, false));
					out2.write(str1);
					out2.close();
				} catch (IOException e1) {
					Log.e("Exception", "File write failed: " + e1.toString());
					try {
						BufferedWriter out = new BufferedWriter(new FileWriter(fileIdC, false));
						out.write(str1);
						out.close();
					} catch (IOException e2) {
						Log.e("Exception", "File write failed: " + e2.toString());
					}
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onLoad()
	{
		// Starts the timer, recording the seek bar progress as the baseline used for the remaining
		// time estimate.
		readStartTime = System.currentTimeMillis();
		readStartProgress = progressSeekBar.getProgress();
		timerRunning = true;
		this.pagesRead = 0;
	}

	/**
	 * Resets and stops the timer when the timer popover is dismissed.
	 */
	@Override
	public void onDismiss()
	{
		resetTimer();
		timerRunning = false;
	}

	/**
	 * Shows the position under the seek bar while it moves. In page mode it shows totalPages minus
	 * progress; with 300 and 120 that is 180, which is also stored in currentChapterNumber. In
	 * length mode it shows a percentage.
	 */
	public void showSeekPosition(int progress) {
		String text;

		if (hasRealPages) {
			pagePercentText.setVisibility(View.VISIBLE);
			currentChapterNumber = totalPages - progress;
			text = "" + currentChapterNumber;
		} else {
			pagePercentText.setVisibility(View.VISIBLE);
			// The percentage uses integer arithmetic before widening, so totalLength 8000 and
			// progress 5000 give 37 and show as 37.0%. A zero length shows 0.0%.
			double percent = totalLength != 0 ? (totalLength - progress) * 100 / totalLength : 0.0;
			text = "" + percent + "%";
		}

		pagePercentText.setText(text);
	}

	/**
	 * Snapshot for the web view: printed page, spine index, chapter title and book title.
	 */
	@Override
	public ReadingState getReadingState() {
		return new ReadingState(currentChapterNumber,
				webView.getCurrentSpineIndex(),
				getChapterTitle(),
				bookSession.getTitle());
	}

	/**
	 * Counts a backward page turn. At zero it resets the timer instead of going negative.
	 */
	@Override
	public void prepareBackward() {
		if (pagesRead > 0)
			pagesRead--;
		else
			resetTimer();
	}

	/**
	 * Despite its name, sets window brightness. The raw value is stored as the application's zoom
	 * level, then clamped to 20..80 and divided by 100, so 95 gives a brightness of 0.8.
	 */
	@Override
	public void onTextSizeChanged(float progress) {

		((iKitabApp) getApplication()).setZoomLevel(progress);

		WindowManager.LayoutParams lp = getWindow().getAttributes();

		if(progress>80)
			progress = 80;

		if(progress<20)
			progress = 20;

		lp.screenBrightness = progress / 100.0f;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Runs on the UI thread once the page has counted its pages. It asks the page to check tables
	 * and images, then either goes to the last page when entering the previous chapter or
	 * re-applies the current page.
	 */
	@Override
	public void onPagesCalculated() {
		webView.post(new Runnable() {
			public void run() {

				webView.loadUrl("javascript:window.checkTables();");

				webView.loadUrl("javascript:window.checkImages();");

				// before the load finishes, onPageFinished makes the previous-chapter jump
				if (webView.isPreviousChapter() && !webView.isLoadingNewChap()) {
					webView.setCurrentPage(webView.getPageCount());

					onPageChanged(webView.getPageCount());

					webView.setPreviousCh(false);
				} else {
					onPageChanged(webView.getCurrentPage());
				}
			}
		});
	}

	/**
	 * Updates the page label and seek bar for the current position. Length mode converts the page
	 * into a distance through chapterLengths. Page mode maps the page into the spine's printed
	 * page range. It returns early without a web view, before the page count is known, or before
	 * the chapter lengths exist.
	 */
	public void updateProgressDisplay() {

		if(webView == null)
			return;

		int currentSpineIndex = webView.getCurrentSpineIndex();

		int currentPage = webView.getCurrentPage();

		// The count is requested from the page, and getPageCount then returns the count the view
		// holds at this moment.
		webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementById(\"book\").scrollWidth);");

		int totalPagesCurrent = webView.getPageCount();

		if (totalPagesCurrent == 0)
			return;

		if (!this.hasRealPages) {
			if(chapterLengths == null)
				return;

			// Distance read is the start of the current chapter plus its page fraction. With
			// lengths 1000, 3000 and 2000 (total 6000), spine 1, page 3 of 10: 1000 + floor(0.3 ×
			// 3000) = 1900. That shows 31% and sets the progress to 4100.
			int currentLoc = 0;
			for (int k = 0; k < chapterLengths.length; k++) {
				currentLoc += chapterLengths[k];

				if (k != currentSpineIndex)
					continue;

				int currentPos = currentLoc - chapterLengths[k]
						+ (int) Math.floor((double) currentPage / totalPagesCurrent * chapterLengths[k]);

				String percentStr = String.valueOf(currentPos * 100 / totalLength) + "%";

				pageNumberText.setText(percentStr);

				progressSeekBar.setProgress(totalLength - currentPos);
				pagePercentText.setVisibility(View.GONE);

				return;
			}

			return;
		}

		String pageNumberBookImageInUse = "";

		// Right after a seek bar jump, the page chosen by the seek bar is kept instead of being
		// recomputed from the web view page.
		if(pendingFractionJump) {
			String current = String.valueOf(this.currentChapterNumber);

			if(this.currentChapterNumber < 0)
				this.currentChapterNumber *= -1;

			if(this.currentChapterNumber != -1)
				pageNumberBookImageInUse = current;

			progressSeekBar.setProgress(totalPages - this.currentChapterNumber);
			pagePercentText.setVisibility(View.GONE);

		}
		else if (totalPagesCurrent != 0) {

			int currentPageNumberBookImageInUse = 0;

			if (currentSpineIndex - addedSpineOffset >= 0) {

				// stays -1 when the spine has no real-page entry
				currentPageNumberBookImageInUse = -1;

				// Once pages are counted, the printed page is proportional. With a first page of
				// 120, a page count of 30 and web page 5 of 20, it is 120 + 150 / 20, which is
				// 127.
				if (webView.getDonePageCalc()) {

					if (currentPage > totalPagesCurrent)
						currentPage = totalPagesCurrent;

					for (int k = 0; k < spinePages.length; k++) {
						BookSpine spine = spinePages[k];

						if (spine.getSpine() == currentSpineIndex) {
							String[] pages = spine.getPages();

							int startPageNum = Integer.parseInt(pages[0]);

							startPageNum += (currentPage * spine.getPageCount() / (totalPagesCurrent));

							currentPageNumberBookImageInUse = startPageNum;

							break;
						}
					}
				} else {
					for (int k = 0; k < spinePages.length; k++) {
						BookSpine spine = spinePages[k];

						if (spine.getSpine() == currentSpineIndex) {
							String[] pages = spine.getPages();
							int spineLength = spine.getPageCount();

							int startPageNum = Integer.parseInt(pages[0]);

							// Before pages are counted, only the first and last web pages can be
							// mapped. Any middle page gets -9, which displays nothing and stores
							// 9.
							if (currentPage == 1) {

								currentPageNumberBookImageInUse = startPageNum;

							} else if (currentPage == totalPagesCurrent) {

								currentPageNumberBookImageInUse = (startPageNum + (spineLength-1));

							} else {
								currentPageNumberBookImageInUse = -9;
							}

							break;
						}
					}
				}
			}

			String currentText = "" + currentPageNumberBookImageInUse;

			// Only non-negative values are displayed, and negative ones are stored as their
			// absolute value.
			if(currentPageNumberBookImageInUse >= 0)
				pageNumberBookImageInUse = currentText;

			this.currentChapterNumber = currentPageNumberBookImageInUse;

			if(currentPageNumberBookImageInUse < 0)
				this.currentChapterNumber = currentPageNumberBookImageInUse * -1;

			progressSeekBar.setProgress(totalPages - currentChapterNumber);

			pagePercentText.setVisibility(View.GONE);
		}

		pageNumberText.setText(pageNumberBookImageInUse);
	}

	@Override
	public void hideToolbar() {

		// Tapping while the note editor is open only closes it. Otherwise every toolbar control
		// flips between visible and invisible, judged by the notes button.
		if(noteVisible) {
			noteView.setVisibility(View.INVISIBLE);
			noteVisible = false;
		}else {
			if (notesButton.getVisibility() == View.VISIBLE) {
				tocButton.setVisibility(View.INVISIBLE);
				searchButton.setVisibility(View.INVISIBLE);
				settingsButton.setVisibility(View.INVISIBLE);
				libraryButton.setVisibility(View.INVISIBLE);
				notesButton.setVisibility(View.INVISIBLE);
				bookmarkButton.setVisibility(View.INVISIBLE);
				progressSeekBar.setVisibility(View.INVISIBLE);
				timerButton.setVisibility(View.INVISIBLE);
				reviewButton.setVisibility(View.INVISIBLE);
				footerView.setVisibility(View.INVISIBLE);

			} else {
				tocButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.VISIBLE);
				libraryButton.setVisibility(View.VISIBLE);
				notesButton.setVisibility(View.VISIBLE);
				bookmarkButton.setVisibility(View.VISIBLE);
				progressSeekBar.setVisibility(View.VISIBLE);
				timerButton.setVisibility(View.VISIBLE);
				reviewButton.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Gives the web view the parsed spine, manifest and content folder so it can resolve chapters
	 * itself.
	 */
	@Override
	public ResponseHolder getResponseHolder() {
		return new ResponseHolder(spineTable, manifestIndex, bookDir);
	}

	@Override
	public int getDisplayWidth() {
		return pageWidth;
	}

	/**
	 * Reloads both lists from the database after an outside change. Both buttons are reset, then
	 * set to the green icon only if a row matches the current page and spine.
	 */
	@Override
	public void onDataChanged() {

		NotesRepository hlDbIns = new NotesRepository(appContext);
		hlDbIns.open();
		Cursor cursor = hlDbIns.getNotesForBook(bookSession.getBookId());

		notesButton.setBackgroundDrawable(nightMode? getResources().getDrawable(R.drawable.notes_grey): getResources().getDrawable(R.drawable.notes_dark));

		hasNoteHere = false;
		bookNotes.clear();

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();

			do{
				int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				int book = (int) cursor.getLong(cursor.getColumnIndex("book_id"));
				String title = cursor.getString(cursor.getColumnIndex("note_content"));
				int chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				int page = (int) cursor.getLong(cursor.getColumnIndex("page_number"));
				int font = (int) cursor.getLong(cursor.getColumnIndex("font"));

				if(page == webView.getCurrentPage() && chapter == webView.getCurrentSpineIndex())
				{
					hasNoteHere = true;
					notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_green));
				}

				title = title.replace(System.getProperty("line.separator"), "");
				BookmarkEntry newEntry = new BookmarkEntry(id, book, title, chapter, page, font);

				bookNotes.add(newEntry);

			}while(cursor.moveToNext());
		}
		cursor.close();
		hlDbIns.close();

		BookmarksRepository hlDbIns1 = new BookmarksRepository(appContext);
		hlDbIns1.open();
		Cursor cursor1 = hlDbIns1.getBookmarksForBook(bookSession.getBookId());

		bookmarkButton.setBackgroundDrawable(nightMode? getResources().getDrawable(R.drawable.bookmark_grey): getResources().getDrawable(R.drawable.bookmark_dark));

		bookmarkedHere = false;
		this.bookmarks.clear();

		if(cursor1.getCount()>0)
		{
			cursor1.moveToFirst();

			do{
				int id = (int) cursor1.getLong(cursor1.getColumnIndex("_id"));
				int book = (int) cursor1.getLong(cursor1.getColumnIndex("book_id"));
				String title = cursor1.getString(cursor1.getColumnIndex("bookmark_title"));
				int chapter = (int) cursor1.getLong(cursor1.getColumnIndex("spine_index"));
				int page = (int) cursor1.getLong(cursor1.getColumnIndex("page_number"));

				if(page == webView.getCurrentPage() && chapter == webView.getCurrentSpineIndex())
				{
					bookmarkedHere = true;
					bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_green));
				}

				title = title.replace(System.getProperty("line.separator"), "");
				ReadingPosition newEntry = new ReadingPosition(id, book, title, chapter, page);

				this.bookmarks.add(newEntry);

			}while(cursor1.moveToNext());
		}
		cursor1.close();
		hlDbIns1.close();

	}

	@Override
	public void onSpineChanged(final int spineIndex)
	{
		// The view is hidden while the new spine loads; refreshPages shows it again from
		// onPageFinished. Spine 1 stays visible.
		if (spineIndex != 1)
			webView.setVisibility(View.GONE);

		final BookReader current = this;

		loadingSpineIndex = spineIndex;

		// The check runs now, against the page still on screen. Its result decides whether
		// onPageFinished re-applies highlights for the new spine.
		pendingHighlightRestore = restoreHighlightsForSpine(spineIndex);

		// File reading, stylesheet writing and HTML building run off the UI thread. Only the final
		// loadDataWithBaseURL, scaling and layout changes are posted back through the web view.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				setChapterTitle("");

				SpineItem spineRes = spineTable.getSpineItem(spineIndex);
				ManifestItem item = manifestIndex.getItemByHref(spineRes.getIdRef());
				String href = item.getHref();

				try {
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();
					OutputStreamWriter writer = new OutputStreamWriter(bOut, Charset.forName("UTF-8"));
					writer.write(href);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
				}

				String file = bookDir + "/" + item.getHref();

				currentFileUrl = "file://" + file;

				pageHtml = "";
				spineHtml="";

				File age = new File(file);

				// Reflowable books rewrite the paging CSS and the three shared stylesheets, "p"
				// books the portrait CSS, and the cover spine additionally columnPaging1.css.
				if(!bookSession.getUrl().equals("f") && !bookSession.getUrl().equals("p"))
				{
					writeColumnPagingCss();

					writeStylesheets(loadingSpineIndex);

				}
				else if(bookSession.getUrl().equals("p"))
					writeColumnPagingfCss();

				if(loadingSpineIndex==0)
					writeColumnPaging1Css();

				try {
					Document doc1 = Jsoup.parse(age, "UTF-8");

					String template = readAssetText("SearchWebView.js");

					Element head = doc1.getElementsByTag("head").get(0);

					String headstring = head.toString();

					headstring = headstring.substring(6);

					String headt = headstring.substring(0, headstring.indexOf("</head>"));

					String title;
					try {
						Element titlet = head.getElementsByTag("title").get(0);

						title = titlet.text();
					}catch (Exception ex) {
						ex.printStackTrace();
						title = "";
					}

					// Titles that are only a file name lose their .html ending; the title is set
					// only if the chapter title is still empty.
					if(title.contains(".html"))
						title = title.replace(".html", "");

					if(title != null)
						if(getChapterTitle().equalsIgnoreCase(""))
							setChapterTitle(ArabicText.reshape(title));

					for (org.jsoup.nodes.Node n : head.getElementsByTag("link")) {
						if (n.attr("type").equalsIgnoreCase("text/css")) {
							String stylePath = n.attr("href");
							if (stylePath.startsWith("../")) {
								stylePath = stylePath.substring(3);
							}
							URLDecoder.decode(bookDir + "/" + stylePath);
						}
					}

					// The search script asset is inlined at the end of the head so the page can
					// run it.
					headt +="<script type=\"text/javascript\">"+template+"</script>";

					Element body = doc1.getElementsByTag("body").get(0);

					String bodyString = body.toString();

					// attributes of the <body> tag
					String bodyAtr = bodyString.substring(bodyString.indexOf("<body") + 5, bodyString.indexOf(">"));

					// Fixed-layout pages carry their size in the body style. For a style of
					// width:1200px;height:800px, the width is read up to the first px and the
					// height up to the first px followed by a quote, giving 1200 and 800.
					if(bookSession.getUrl().equals("f") || bookSession.getUrl().equals("p"))
					{
						int imageWidth = Integer.parseInt(bodyAtr.substring(bodyAtr.indexOf("width:")+6, bodyAtr.indexOf("px")));
						int imageHeight = Integer.parseInt(bodyAtr.substring(bodyAtr.indexOf("height:")+7, bodyAtr.indexOf("px\"")));

						current.imageWidth = imageWidth;
						current.imageHeight = imageHeight;

						current.imageMaxWidth = imageWidth;
						float picRatio = (float)imageWidth/imageHeight;

						System.out.println("picture ratio "+picRatio);

						// Pages under ratio 1.2 and under 2.0 get side margins in "f" books, with
						// factors chosen by screen size, or a 200 pixel top margin in "p" books.
						// Wider pages are scaled to the screen width instead.
						if(picRatio < 1.2)
						{
							webView.post(new Runnable() {
								@Override
								public void run() {
									int toScale = getScalePercent(imageMaxWidth);
									System.out.println("toScale: " + toScale);
									webView.setInitialScaleWithScale(0);

									RelativeLayout.LayoutParams lp;

									if(bookSession.getUrl().equals("f")) {
										lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										// For 1200 by 800 on a small or normal screen: (600 − 400)
										// / 20 × 14 = 140 pixels on each side. Larger screens use
										// factor 20 here and 13 in the next branch.
										int marginSize = (current.imageWidth - current.imageHeight) / 13;
										int margin;
										if (screenSizeClass == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSizeClass == Configuration.SCREENLAYOUT_SIZE_NORMAL)
											margin = (600 - (current.imageWidth - current.imageHeight)) / 20 * 14;
										else
											margin = (600 - (current.imageWidth - current.imageHeight)) / 20 * 20;
										lp.setMargins(margin, 0, margin, 0);
									}
									else{
										lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										lp.setMargins(0, 200, 0, 0);
									}

									webView.setLayoutParams(lp);
								}
							});
						}
						else if(picRatio < 2.0)
						{
							webView.post(new Runnable() {
								@Override
								public void run() {
									int toScale = getScalePercent(imageMaxWidth);
									System.out.println("toScale: " + toScale);
									webView.setInitialScaleWithScale(0);

									RelativeLayout.LayoutParams lp;

									if(bookSession.getUrl().equals("f")) {
										lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										int marginSize = (current.imageWidth - current.imageHeight) / 13;
										int margin;
										if (screenSizeClass == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSizeClass == Configuration.SCREENLAYOUT_SIZE_NORMAL)
											margin = (600 - (current.imageWidth - current.imageHeight)) / 20 * 16;
										else
											margin = (600 - (current.imageWidth - current.imageHeight)) / 20 * 13;
										lp.setMargins(margin, 0, margin, 0);
									}
									else{
										lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
										lp.setMargins(0, 200, 0, 0);
									}

									webView.setLayoutParams(lp);
								}
							});
						}
						else
						{
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.setInitialScaleWithScale(getScalePercent(imageMaxWidth));
								}
							});

						}
					}

					String bodyContent = bodyString.substring(5);

					String bodytext = bodyContent.substring(bodyContent.indexOf(">")+1);

					bodytext = bodytext.substring(0, bodytext.indexOf("</body>"));

					// Paragraph separators become newlines before the body is placed in the
					// template.
					bodytext = bodytext.replace('\u2029', '\n');

					// Template choice: the default template, templatecover.xhtml for spine 0 of
					// reflowable books, and templatef.xhtml for "p" books, which always wins.
					pageHtml = readAssetText(getString(R.string.template_file));

					if (loadingSpineIndex == 0) {
						if (!(bookSession.getUrl().equals("f")) && !(bookSession.getUrl().equals("p"))) {
							pageHtml = readAssetText("templatecover.xhtml");
						}
					}

					if(bookSession.getUrl().equals("p")){
						pageHtml = readAssetText("templatef.xhtml");
					}

					pageHtml = pageHtml.replaceFirst("headplaceholder", headt);

					String toSend;
					// When the web view reports that the book language is not set, the wrapper div
					// is right-to-left.
					if(!webView.isBookLanguage())
						toSend = "<div "+bodyAtr+" class=\"container\" id='iKitabReaderDiv' dir='rtl'>" + bodytext + "</div>";
					else
						toSend = "<div "+bodyAtr+" class=\"container\" id='iKitabReaderDiv'>" + bodytext + "</div>";

					String svgCoverWithSourceToAppend = "";
					// For the cover, the SVG image reference is kept. It is later cut at the first
					// /> so that only the quoted source value remains, for example "cover.jpg".
					if (loadingSpineIndex == 0) {
						if (toSend.contains("xlink:href=")) {
							svgCoverWithSourceToAppend = toSend.substring(toSend.indexOf("xlink:href=") + 11, toSend.indexOf("</svg>"));
						}

						toSend = toSend.replace("xlink:href=", "src=");

						toSend = toSend.replace("body { text-align: center; padding:0pt; margin: 0pt; }" , " ");

						toSend = toSend.replace("preserveAspectRatio=\"xMidYMid meet\"", " ");

						toSend = toSend.replace("preserveaspectratio=\"xMidYMid meet\"", " ");

						toSend = toSend.replace("@page {padding: 0pt; margin:0pt}" , " ");
					}

					pageHtml = pageHtml.replace("bodyplaceholder", toSend);

					getWindowManager().getDefaultDisplay().getWidth();

					if(loadingSpineIndex == 0 && !bookSession.getUrl().equals("f"))
					{
						pageHtml = pageHtml.replace("body { text-align: center; padding:0pt; margin: 0pt; }" , " ");

						pageHtml = pageHtml.replace("@page {padding: 0pt; margin:0pt}" , " ");

						pageHtml = pageHtml.replace("xml:lang=\"en\"", "xml:lang=\"ar\"") ;

						pageHtml = pageHtml.replace("</style>", "div { margin: 0pt; padding: 0pt; } </style>") ;

						pageHtml = pageHtml.replace("xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"" , "");

						// replace an SVG cover with a plain image
						if(pageHtml.contains("svg")){

							svgCoverWithSourceToAppend = svgCoverWithSourceToAppend.substring(0, svgCoverWithSourceToAppend.indexOf("/>"));

							String svgCompleteDefinition = pageHtml.substring(pageHtml.indexOf("<svg"), pageHtml.indexOf("</svg>")+6);

							pageHtml = pageHtml.replace(svgCompleteDefinition, "<img src=" + svgCoverWithSourceToAppend+ " alt=\"Cover Image\" style=\"height: 100%\" />");
						}
					}
				} catch (Exception ex) {
					System.out.println("loadSpineItemAtIndex catch exc");
					ex.printStackTrace();

				}

				// Posted to the UI thread. The base URL is the chapter file, so relative images
				// and styles resolve against it. If building failed, whatever pageHtml held at
				// that point is loaded.
				webView.post(new Runnable() {
					@Override
					public void run() {
						System.out.println("loadSpineItemAtIndex   post run");

						webView.loadDataWithBaseURL(currentFileUrl, pageHtml, "text/html", "UTF-8", "about:blank");

						// After a search, the page is approximated from the stored fraction: 20
						// pages with zoomScale 0.45 give floor(9) + 1, which is 10.
						if (((iKitabApp) getApplication()).isOfflineReady()) {
							((iKitabApp) getApplication()).getSessionToken();

							Log.v("test","percent: "+((iKitabApp) getApplication()).zoomScale);
							int approxPage = (int)Math.floor(webView.getPageCount() * ((iKitabApp) getApplication()).zoomScale)+1;

							webView.setCurrentPage(approxPage);
							Log.v("test","page \u00a0 : "+approxPage);
						}

						// While no layout data exists, every finished spine build opens the
						// measuring screen.
						if(current.awaitingLayoutData)
							current.openLoadAllActivity();

					}
				});

			}
		});

		thread.start();
	}

	/**
	 * Applies the #FFF8E5 theme (themeMode 2). From day mode it switches the page script and uses
	 * dark icons. From night mode it clears nightMode, uses grey icons, and reloads the stored
	 * HTML so the night styling is gone, then re-applies the current page. It also keeps the
	 * current page across that reload.
	 */
	@Override
	public void onBookmark()
	{
		this.pendingJumpToPage = true;
		this.themeMode = 2;

		if(!nightMode)
		{
			findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
			findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));

			webView.setBgColor("#FFF8E5");
			webView.loadUrl("javascript:window.makeDayMode();");

			bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_dark));
			notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_dark));
			settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_icon_dark));
			libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_library_dark));
			searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_dark));
			tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_dark));
			timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_dark));
			reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_dark));
		}
		else
		{
			nightMode = false;

			findViewById(R.id.mywebviewrl).setBackgroundColor(Color.parseColor("#FFF8E5"));
			findViewById(R.id.mywebview1).setBackgroundColor(Color.parseColor("#FFF8E5"));

			bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_grey));
			notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_grey));
			settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_grey));
			libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_library_grey));
			searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_grey));
			tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_grey));
			timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_grey));
			reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_grey));

			webView.setBgColor("#FFF8E5");

			webView.post(new Runnable() {
				public void run() {
					webView.loadDataWithBaseURL(currentFileUrl, pageHtml, "text/html", "utf-8", "about:blank");

					onPageChanged(webView.getCurrentPage());
				}
			});
		}

	}

	/**
	 * Opens the dictionary screen with the word and the formatted definitions. When none were
	 * found it first shows a toast, in the language chosen by the application's isNightMode().
	 */
	@Override
	public void showDefinition(String selected, String result, boolean isEmpty) {
		Bundle bundle = new Bundle();
		bundle.putString("selected", selected);
		bundle.putString("result", result);
		bundle.putBoolean("isArabic", ((iKitabApp) getApplication()).isNightMode());
		bundle.putBoolean("isEmpty", isEmpty);

		if (isEmpty) {
			Toast toast = Toast.makeText(this,
					((iKitabApp) getApplication()).isNightMode()
							? "\u0627\u0644\u0643\u0644\u0645\u0629 \u063a\u064a\u0631 \u0645\u0648\u062c\u0648\u062f\u0629"
							: "definition not found", Toast.LENGTH_LONG);
			toast.show();
		}
		// with no definition, the screen offers to look up another word
		Intent intent = new Intent(this, DictActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public int getBookId() {
		return bookSession.getBookId();
	}

	/**
	 * Applies a font size from settings, stores it in the application, and recounts pages from the
	 * book element's width.
	 */
	@Override
	public void onPageSelected(int index) {
		((iKitabApp) getApplication()).setFontSize(index);

		fontSize = index;
		setFontSize(fontSize);

		webView.setDonePageCalc(false);

		webView.loadUrl("javascript:window.HTMLOUT.calculatePageCount(document.getElementById(\"book\").scrollWidth);");

		updatePageOffset();
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {

		actionMode = null;

		super.onActionModeFinished(mode);
	}

	/**
	 * Replaces the system selection menu with R.menu.menu. The inflated items are collected, the
	 * menu is cleared, and each item is re-added through addMenuItem so its clicks reach
	 * onMenuAction.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode) {
		if (actionMode == null) {

			actionMode = mode;

			Menu tempMenu = mode.getMenu();

			tempMenu.clear();
			mode.getMenuInflater().inflate(R.menu.menu, tempMenu);

			List<MenuItem> originals = new ArrayList<MenuItem>();

			for (int i = 0; i < tempMenu.size(); i++) {
				originals.add(tempMenu.getItem(i));
			}

			tempMenu.clear();

			int index = 0;

			for (MenuItem original : originals) {
				addMenuItem(tempMenu, original, index++, true);
			}

		}

		super.onActionModeStarted(mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any returning screen enables full progress display and reattaches the seek bar listener.
		progressReady = true;

		this.progressSeekBar.setVisibility(View.VISIBLE);
		this.progressSeekBar.setOnSeekBarChangeListener(this);

		if (resultCode == RESULT_OK)
		{
			Bundle b = data.getExtras();

			// The extras show which screen returned: word from the dictionary, currentStatus from
			// the timer, fontSize from settings, and isCreateReview from the review form.
			if(data.hasExtra("word"))
			{
				String selected = b.getString("word");

				ArrayList<KeyValue> results = lookupDictionary(selected);

				boolean isEmpty = false;
				String result = "";

				if(results.isEmpty())
				{
					isEmpty = true;
				}

				// Each definition becomes one paragraph of bold key and italic value, consumed
				// from the front of the list.
				while(!results.isEmpty())
				{
					KeyValue pair = results.get(0);
					result += "<p><b><font size='6'>" + pair.getKey() + ": </font></b><i><font size='5'>" + pair.getValue() + "</font></i></p>";

					results.remove(0);
				}

				showDefinition(selected, result, isEmpty);

			}
			else if(data.hasExtra("currentStatus"))
			{
				int left = b.getInt("currentStatus");

				if(left == 1)
				{
					timerRunning = true;

					readStartTime = System.currentTimeMillis();
					readStartProgress = progressSeekBar.getProgress();

					pagesRead = 0;
				}
				else
				{
					resetTimer();

					timerRunning = false;
				}

			}
			else if(data.hasExtra("fontSize"))
			{
				// background 0 applies white, 1 night, and any other value #FFF8E5. Font size and
				// brightness are applied afterwards and saved to the application.
				int themeMode1 = b.getInt("background");
				if(themeMode1==0)
					onBack();
				else if(themeMode1 == 1)
					onNext();
				else
					onBookmark();

				int fontSize1 = b.getInt("fontSize");
				onPageSelected(fontSize1);
				this.fontSize = fontSize1;

				((iKitabApp) getApplication()).setFontSize(fontSize1);

				float brightness1 = b.getFloat("brightness");
				onTextSizeChanged(brightness1);
				brightness = brightness1;

				((iKitabApp) getApplication()).setZoomLevel(brightness1);
			}
			else if(data.hasExtra("isCreateReview")){

				int rating = b.getInt("rating");

				String userName = b.getString("userName");

				String reviewTitle = b.getString("reviewTitle");

				String quote = b.getString("quoteContent");

				submitReview(userName, reviewTitle, quote, rating);
			}
		}

		// Everything below runs once, for the first result after onCreate, which is expected to
		// carry the layout data.
		if(!awaitingLayoutData)
			return;

		awaitingLayoutData = false;

		if (resultCode == RESULT_OK && data.hasExtra("lengths")) {

			if(data.getExtras().getIntArray("lengths") != null){

				chapterLengths = data.getExtras().getIntArray("lengths");
				totalLength = data.getExtras().getInt("totalLength");
				hasRealPages = data.getExtras().getBoolean("realPageExists");
			}

			if (chapterLengths == null) {
				return;
			}

			if (hasRealPages) {

				String bookPages = data.getExtras().getString("bookPages");
				String[] split = bookPages.split("#");

				spinePages = new BookSpine[split.length];
				lastRealPages = new int[split.length];

				// entries look like "Spine: n length: n pageCount: n array of pages: a$b$c"
				for(int k=0; k<split.length; k++)
				{
					String entry = split[k];

					System.out.println("#### onActivityResult entry: " + entry);

					// With "Spine: 2 length: 5000 pageCount: 3 array of pages: 10$11$12", the
					// fields become 2, 5000 and 3, and the pages 10, 11 and 12. Each indexOf minus
					// one drops the space before the next label.
					String data1_1 = entry.substring(entry.indexOf("Spine: ")+7, entry.indexOf("length")-1);

					entry = entry.substring(entry.indexOf("length: "));

					int spine = Integer.parseInt(data1_1);

					data1_1 = entry.substring(entry.indexOf("length: ")+8, entry.indexOf("pageCount")-1);

					entry = entry.substring(entry.indexOf("pageCount: "));

					int length = Integer.parseInt(data1_1);

					data1_1 = entry.substring(entry.indexOf("pageCount: ")+11, entry.indexOf("array of pages")-1);

					entry = entry.substring(entry.indexOf("array of pages: ")+16);

					int pageCount = Integer.parseInt(data1_1);

					String[] pages = entry.split("\\$");

					BookSpine spinePage = new BookSpine(spine, pageCount, pages, length);

					spinePages[k] = spinePage;

					int lastRealPage = Integer.parseInt(pages[pages.length-1]);

					System.out.println("lastRealPage: " + lastRealPage + ", ForSpine: " + k);

					lastRealPages[k] = lastRealPage;
				}

				// The "realpage" value is split on #. The first part is skipped, and in each later
				// part the first dash-separated item is dropped. For "#a-1-2-3#b-4-5" the rows are
				// [1,2,3] and [4,5], and totalPages ends as 5.
				totalPages = 0;

				addedSpineOffset = data.getExtras().getInt("addSpine");

				bookPages = data.getExtras().getString("realpage");

				String[] split2 = bookPages.split("#");

				realPagesPerSpine = new int[split2.length][];
				realPageCounts = new int[split2.length];

				String result1= "";
				String result2= "";
				for(int k=0; k<split2.length-1; k++)
				{
					String pages = split2[k+1];

					if(pages == null)
						return;

					String[] pageSplit = pages.split("-");

					realPagesPerSpine[k] = new int[pageSplit.length - 1];

					realPageCounts[k] = pageSplit.length - 1;

					result1 += realPageCounts[k] + "-";

					for(int i=1; i<pageSplit.length; i++)
					{
						realPagesPerSpine[k][i-1] = Integer.parseInt(pageSplit[i]);
						totalPages = realPagesPerSpine[k][i-1];

						result2 += totalPages + "-";
					}

					result2 += "#";

				}

				// The bar starts full because it counts down: full progress means nothing has been
				// read yet.
				progressSeekBar.setMax(totalPages);
				progressSeekBar.setProgress(totalPages);
			}
			else {
				progressSeekBar.setMax(totalLength);
				progressSeekBar.setProgress(totalLength);
			}

			progressSeekBar.setVisibility(View.VISIBLE);
			progressSeekBar.setOnSeekBarChangeListener(this);
		}

		// A locked or resumed book is unlocked and its spine reloaded, so onPageFinished can apply
		// the stored page once the layout data exists.
		if(bookSession.isLocked() || (bookSession.getLastPage() != 0))
		{
			bookSession.unlock();

			restoreAfterResume = true;

			onSpineChanged(webView.getCurrentSpineIndex());
		}

	}

	@Override
	public void onBackPressed()
	{
		// Saves progress, tears down the web view, then writes the page (as LastChapter) and spine
		// (as LastPage) to the book and locks it for resume before finishing.
		saveReadingProgress();

		webView.removeCallbacks(null);
		webView.clearCache(true);
		webView.clearFocus();
		webView.destroyDrawingCache();
		webView.destroy();

		progressDialog.dismiss();

		bookSession.setLastChapter(webView.getCurrentPage());
		bookSession.setLastPage(webView.getCurrentSpineIndex());

		bookSession.lock();

		String languageCode = ((iKitabApp)this.getApplication()).getLanguageCode();

		BookDatabase bookSaver_Ins = new BookDatabase(appContext, languageCode);
		bookSaver_Ins.open();

		boolean didupdate = bookSaver_Ins.updateBook(bookSession);

		System.out.println("didupdate: " + didupdate);

		bookSaver_Ins.close();

		finish();
		super.onBackPressed();
	}

	/**
	 * Any context item closes the selection mode before normal handling.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (actionMode != null)
			actionMode.finish();

		return super.onContextItemSelected(item);
	}

	/**
	 * Builds the reader: picks the layout and orientation from the book mode, configures the web
	 * view, reads the stored position, size and brightness, computes the page box, loads bookmarks
	 * and notes, wires the buttons and the page client, then parses the book and loads the first
	 * spine.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;

		awaitingLayoutData = true;

		pendingFractionJump = false;

		progressReady = false;

		hasRealPages = false;

		pendingJumpToPage = false;

		nightMode = false;

		timerRunning = false;

		fixedLayout = false;

		portraitMode = false;

		fractionInChapter = 0;

		addedSpineOffset = 0;

		currentChapterNumber = -1;

		readStartTime = 0;

		System.currentTimeMillis();

		bookSession = ((iKitabApp) this.getApplication()).getCurrentBook();

		// "f" books are landscape full screen, "p" books portrait with the status bar hidden, and
		// all others reflowable portrait.
		if(bookSession.getUrl().equals("f"))
		{
			fixedLayout = true;

			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.activity_reader_land);

		} else if(bookSession.getUrl().equals("p")){

			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			setContentView(R.layout.activity_reader_portrait);
			portraitMode = true;

		} else {

			this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			setContentView(R.layout.activity_reader_r);
		}

		readerLayout = findViewById(R.id.reader_layout);
		pageNumberText = (TextView) findViewById(R.id.pagenumber);

		webView = (newBTWebView) findViewById(R.id.mywebview1);
		footerView = findViewById(R.id.footer);

		webView.setDelegate(this);

		webView.setApplicationLanguage(((iKitabApp) getApplication()).isNightMode());

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// screenLayout is read by reflection; if that fails, the small bucket stays.
		Configuration configuration = getResources().getConfiguration();
		screenSizeClass = Configuration.SCREENLAYOUT_SIZE_SMALL;
		try {
			screenSizeClass = configuration.getClass().getDeclaredField("screenLayout").getInt(configuration)
					& Configuration.SCREENLAYOUT_SIZE_MASK;
		}
		catch ( Exception x ) {  }

		if(!bookSession.getUrl().equals("f") && !bookSession.getUrl().equals("p"))
		{
			webView.resetInitialScale();
		}

		restoreAfterResume = false;

		sessionStartMillis = System.currentTimeMillis();

		progressSeekBar = (SeekBar)findViewById(R.id.seekbar);

		pagePercentText = (TextView) findViewById(R.id.page);

		pagePercentText.setVisibility(View.GONE);
		pagePercentText.setBackgroundColor(Color.TRANSPARENT);

		progressSeekBar.setVisibility(View.INVISIBLE);
		progressSeekBar.setBackgroundColor(Color.TRANSPARENT);

		Drawable progress = getResources().getDrawable(R.drawable.scroll_bar);
		progressSeekBar.setProgressDrawable(progress);
		progressSeekBar.setBackgroundColor(Color.TRANSPARENT);

		Drawable d = getResources().getDrawable(R.drawable.progress_slider);
		progressSeekBar.setThumb(d);
		progressSeekBar.setBackgroundColor(Color.TRANSPARENT);

		// Nothing is known yet, so both totals are still 0 here; onActivityResult sets the real
		// range later.
		if(hasRealPages)
		{
			progressSeekBar.setMax(totalPages);
			progressSeekBar.setProgress(totalPages);
		}
		else
		{
			progressSeekBar.setMax(totalLength);
			progressSeekBar.setProgress(totalLength);
		}

		progressDialog = new ProgressDialog(appContext);
		progressDialog.setCancelable(false);

		if(!((iKitabApp)this.getApplication()).isNightMode())
			progressDialog.setMessage(getString(R.string.please_wait_eng));
		else
			progressDialog.setMessage(ArabicText.reshape(getString(R.string.please_wait)));

		filesDir = getFilesDir().getAbsolutePath();

		System.out.println("filesDir: " + filesDir);

		// A new, unlocked book starts at spine 0, page 1. Otherwise the stored page and spine are
		// used, page 0 becomes 1, and restoreAfterResume makes onPageFinished apply them again.
		if (!bookSession.isLocked() && bookSession.getLastPage() == 0)
		{
			webView.setCurrentPage(1);
			webView.setCurrentSpineIndex(0);
		}
		else
		{
			System.out.println("current Books is resume");

			int chapterPerpage = bookSession.getLastChapter();
			int spineRes = bookSession.getLastPage();

			if (chapterPerpage == 0)
				chapterPerpage = 1;

			webView.setCurrentSpineIndex(spineRes);

			webView.setCurrentPage(chapterPerpage);

			restoreAfterResume = true;
		}

		unzipDir = filesDir + "/BookUnZipDir";

		fontSize = ((iKitabApp)this.getApplication()).getFontSize();

		brightness = ((iKitabApp)this.getApplication()).getZoomLevel();

		// A stored font size of 0 means unset. Brightness outside 1..80 falls back to 50, which
		// then becomes 0.5 window brightness.
		if(fontSize==0)
			fontSize = 40;

		if(brightness==0 || brightness>80)
			brightness = 50;

		onTextSizeChanged(brightness);

		if(!bookSession.getUrl().equals("f"))
		{
			setFontSize(fontSize);
		}

		webView.setBookLanguage(bookSession.isAvailable());

		bookSession.isAvailable();

		TextView bookTitle =  (TextView)findViewById(R.id.booktitle);
		bookTitle.setText(ArabicText.reshape(bookSession.getTitle()));
		bookTitle.measure(0, 0);

		if(bookSession.getUrl().equals("f") || bookSession.getUrl().equals("p"))
		{
			bookTitle.setVisibility(View.GONE);
		}

		pageNumberText.measure(0, 0);
		pageNumberText.setText(" ");

		final DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The margin is 10 density-independent pixels. With density 2, a 1080 × 1920 display, a 60
		// pixel title and a 40 pixel page number, the page is 1040 wide and 1920 − 160 − 60 − 40 =
		// 1660 high.
		int margins = (int) (displayMetrics.density * 10);

		int titleheight = bookTitle.getMeasuredHeight();
		int pageNumberHeight = Math.max(pageNumberText.getMeasuredHeight(), pageNumberText.getMeasuredHeight());

		Display display = getWindowManager().getDefaultDisplay();

		pageWidth = display.getWidth() - (2 * margins);
		pageHeight = display.getHeight() - (8 * margins) - titleheight - pageNumberHeight;

		webView.getSettings().setJavaScriptEnabled(true);

		bookmarks = new ArrayList<ReadingPosition>();
		BookmarksRepository hlDbIns = new BookmarksRepository(appContext);
		hlDbIns.open();
		Cursor cursor = hlDbIns.getBookmarksForBook(bookSession.getBookId());

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();

			do{
				int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				int book = (int) cursor.getLong(cursor.getColumnIndex("book_id"));
				String title = cursor.getString(cursor.getColumnIndex("bookmark_title"));
				int chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				int page = (int) cursor.getLong(cursor.getColumnIndex("page_number"));

				title = title.replace(System.getProperty("line.separator"), "");
				ReadingPosition newEntry = new ReadingPosition(id, book, title, chapter, page);

				this.bookmarks.add(newEntry);

			}while(cursor.moveToNext());
		}

		cursor.close();
		hlDbIns.close();

		bookNotes = new ArrayList<BookmarkEntry>();
		NotesRepository hlDbIns2 = new NotesRepository(appContext);
		hlDbIns2.open();
		Cursor cursor2 = hlDbIns2.getNotesForBook(bookSession.getBookId());

		if(cursor2.getCount()>0)
		{
			cursor2.moveToFirst();

			do{
				int id = (int) cursor2.getLong(cursor2.getColumnIndex("_id"));
				int book = (int) cursor2.getLong(cursor2.getColumnIndex("book_id"));
				String title = cursor2.getString(cursor2.getColumnIndex("note_content"));
				int chapter = (int) cursor2.getLong(cursor2.getColumnIndex("spine_index"));
				int page = (int) cursor2.getLong(cursor2.getColumnIndex("page_number"));
				int font = (int) cursor2.getLong(cursor2.getColumnIndex("font"));
				title = title.replace(System.getProperty("line.separator"), "");
				BookmarkEntry newEntry = new BookmarkEntry(id, book, title, chapter, page, font);

				bookNotes.add(newEntry);

			}while(cursor2.moveToNext());
		}
		cursor2.close();
		hlDbIns2.close();

		KeyValuePair user = ((iKitabApp)this.getApplication()).getCurrentUser();

		try {
			user.getValue();
		}catch (Exception e){
		}

		((iKitabApp)this.getApplication()).getCurrentBook().getBookId().intValue();

		bookmarkButton = (ImageButton) findViewById(R.id.imageButton1);
		bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_dark));

		notesButton = (ImageButton) findViewById(R.id.imageButton3);
		notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_dark));

		settingsButton = (ImageButton) findViewById(R.id.imageButton5);
		settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_icon_dark));

		libraryButton = (ImageButton) findViewById(R.id.imageButton2);
		libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_library_dark));

		searchButton = (ImageButton) findViewById(R.id.imageButton6);
		searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_dark));

		tocButton = (ImageButton) findViewById(R.id.imageButton4);
		tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_dark));

		timerButton = (ImageButton) findViewById(R.id.imageButton7);
		timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_dark));

		reviewButton = (ImageButton) findViewById(R.id.imageButton8);
		reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_dark));

		noteView = findViewById(R.id.noteView);

		noteEditText = (EditText) findViewById(R.id.noteTxtView);
		saveNoteButton = (Button) findViewById(R.id.saveNote);

		if (noteView != null) noteView.setVisibility(View.GONE);

		noteVisible = false;

		if(saveNoteButton != null) {

			// Saving appends the printed page to the note text when one is known, replaces the
			// note that was open, inserts the new row for the current spine and page, and marks
			// the notes button.
			saveNoteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String noteText = noteEditText.getText().toString();
					NotesRepository hlDbIns = new NotesRepository(appContext);
					System.out.println("from popover class save clicked");
					hlDbIns.open();

					if(currentChapterNumber!=-1)
						noteText += "    \u0635 " + currentChapterNumber;

					// an edited note replaces the one it was opened from
					if (hasNoteHere)
						hlDbIns.deleteNote(editedNoteId);
					hlDbIns.insertNote(bookSession.getBookId(), noteText, webView.getCurrentSpineIndex(), webView.getCurrentPage(), fontSize);

					hlDbIns.close();

					onPrevious();

					noteView.setVisibility(View.GONE);
				}
			});
		}

		setupToolbarListeners();

		registerForContextMenu(webView);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				System.out.println("onPageFinished: " + url);

				// Ordering matters here: the page is first reset to 1, and each later step that
				// has a pending target overrides it. The resume restore and highlight
				// re-application come last.
				webView.setLoadingNewChap(false);

				System.out.println("content height: " + webView.getContentHeight());

				System.out.println(" this.getSuggestedMinimumHeight():: " + webView.getHeight());

				if(nightMode){
					webView.loadUrl("javascript:window.makeNightMode();");
				}

				refreshPages();

				// After a search, the match is highlighted and a separate page count is requested;
				// onSearchPagesCalculated then moves to the matching page.
				if (((iKitabApp) getApplication()).isOfflineReady()) {
					webView.highlightSearch(((iKitabApp) getApplication()).getSessionToken());

					webView.setDonePageCalc(false);
					webView.loadUrl("javascript:window.HTMLOUT.calculatePageCountSearch(document.getElementById(\"book\").scrollWidth);");
					((iKitabApp) getApplication()).setOfflineReady(true);

					searchPageRestorePending = true;
				}

				onPageChanged(webView.getCurrentPage());

				hasSavedPage = ((iKitabApp) getApplication()).isReloadRequired();
				hasSavedNote = ((iKitabApp)getApplication()).isSyncPending();

				hasSavedBookmark = ((iKitabApp) getApplication()).isWifiOnly();

				Log.v("building", "testWV height "+webView.getHeight());
				Log.v("building", "testWV width"+webView.getWidth());
				Log.v("building", "testWV visibility"+webView.getVisibility());

				webView.getCurrentSpineIndex();

				if (!pendingJumpToPage) {
					webView.setCurrentPage(1);
				} else {
					pendingJumpToPage = false;
				}

				if (webView.isPreviousChapter()) {
					webView.setCurrentPage(webView.getPageCount());
					if (webView.getDonePageCalc()) {

						onPageChanged(webView.getCurrentPage());

						webView.setPreviousCh(false);
					}
				}

				// Saved targets from the reader settings, a selected note or the active profile
				// are clamped to the page count. The application flag that triggered each one is
				// cleared so it applies once.
				if (hasSavedPage) {
					hasSavedPage = false;
					((iKitabApp) getApplication()).setReloadRequired(false);

					if (savedPage > webView.getPageCount()) {
						webView.setCurrentPage(webView.getPageCount());
					} else {
						webView.setCurrentPage(savedPage);
					}
					onPageChanged(webView.getCurrentPage());

				}

				if (hasSavedNote) {
					hasSavedNote = false;
					((iKitabApp) getApplication()).setSyncPending(false);

					if (savedNotePage > webView.getPageCount()) {
						webView.setCurrentPage(webView.getPageCount());
					} else {
						webView.setCurrentPage(savedNotePage);
					}
					onPageChanged(webView.getCurrentPage());

				}

				if (hasSavedBookmark) {
					hasSavedBookmark = false;
					((iKitabApp) getApplication()).setWifiOnly(false) ;
					if (savedBookmarkPage > webView.getPageCount()) {
						webView.setCurrentPage(webView.getPageCount());
					} else {
						webView.setCurrentPage(savedBookmarkPage);
					}

					onPageChanged(webView.getCurrentPage());

				}

				// A seek bar jump into this spine: 20 pages with a fraction of 0.3 give
				// min(floor(6) + 1, 20), which is page 7.
				if (pendingFractionJump) {
					pendingFractionJump = false;
					int toPage = Math.min((int) (Math.floor(fractionInChapter * webView.getPageCount())) + 1, webView.getPageCount());
					webView.setCurrentPage(toPage);

					onPageChanged(webView.getCurrentPage());
				}

				if (restoreAfterResume) {
					restoreAfterResume = false;

					int chapterPerpage = bookSession.getLastChapter();
					int spineRes = bookSession.getLastPage();

					if (chapterPerpage == 0)
						chapterPerpage = 1;

					webView.setCurrentSpineIndex(spineRes);

					webView.setCurrentPage(chapterPerpage);
					onPageChanged(webView.getCurrentPage());
				}

				if (pendingHighlightRestore) {

					restoreHighlights(webView.getCurrentSpineIndex());

				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setDonePageCalc(false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v("building" , "onReceivedError!!!!!!!!");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// a note's link back to its reference is followed like any other link
				if(!url.contains("footnote") && !url.contains("ftn") || url.matches(".*(footnote|ftn)ref.*")){
					super.shouldOverrideUrlLoading(view, url);
					return false;
				}

				Configuration configuration = getResources().getConfiguration();

				int screenSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
				try {
					screenSize = configuration.getClass().getDeclaredField("screenLayout").getInt(configuration);
				}
				catch ( Exception x ) {  }

				int size = screenSize & Configuration.SCREENLAYOUT_SIZE_MASK;

				int footnotenumber;
				String result;

				// footnote links carry the number after "footnote", in the current spine. ftn
				// links carry it after "ftn", in the chapter_ file named in the URL or else in the
				// spine at spineCount − 1. For example, chapter_3.htm#_ftn5 gives spine 3 and note
				// 5.
				if(url.contains("footnote"))
				{
					footnotenumber = Integer.parseInt(url.substring(url.indexOf("footnote")+8));

					int chapterNumber = webView.getCurrentSpineIndex();

					result = getFootnoteText(chapterNumber, footnotenumber, 0);
				}
				else {

					footnotenumber = Integer.parseInt(url.substring(url.indexOf("ftn")+3));

					int chapterNumber = spineCount-1;

					if(url.contains("chapter_"))
						chapterNumber = Integer.parseInt(url.substring(url.indexOf("chapter_") + 8, url.indexOf(".htm#")));

					result = getFootnoteText(chapterNumber, footnotenumber, 1);
				}

				// larger screens show the footnote in a popover, smaller ones in an activity
				if(size != Configuration.SCREENLAYOUT_SIZE_NORMAL && size != Configuration.SCREENLAYOUT_SIZE_SMALL)
				{
					PopoverView pv = new PopoverView(appContext, R.layout.footnote);
					pv.setDelegate(webView);
					pv.setContentSizeForViewInPopover(new Point(300, 270));

					ViewGroup node =(ViewGroup) webView.getParent();

					Rect displayRect = new Rect(webView.getWidth()/2-150, webView.getHeight()/2-135, webView.getWidth()/2-150, webView.getHeight()/2-135);

					pv.setwebViewContent(result);
					pv.showFromRect(node, displayRect, 2, true);

					return true;
				}

				Bundle b = new Bundle();
				b.putInt("footnotenumber", footnotenumber);
				b.putString("result", result);

				Intent i = new Intent(appContext, footNoteActivity.class);
				i.putExtras(b);
				startActivityForResult(i, 0);

				return true;
			}
		});

		// Reads the manifest, spine and content folder. Reflowable books take the TOC from the
		// NCX, and fixed ones from the TOC HTML. Any failure is dropped, leaving nothing loaded.
		try {
			EpubParser epubParser = new EpubParser(unzipDir);

			epubParser.getOpfPath();

			manifestIndex = epubParser.getManifest();

			spineTable = epubParser.getSpine();

			if( !fixedLayout && !portraitMode )
				bookInfo = epubParser.parseNcx();
			else
				bookInfo = epubParser.parseTocHtml();

			bookDir = epubParser.getContentDir();

			onSpineChanged(webView.getCurrentSpineIndex());

		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The builder is shared by the four message dialogs; the font dialog builds its own.
		final AlertDialog.Builder b = new AlertDialog.Builder(appContext);

		switch (id) {
		case DIALOG_FONT_SIZE:

			LayoutInflater infalater = getLayoutInflater();
			View font_settings_view = infalater.inflate(R.layout.font_settings, null);

			Button fontIncreaseButton = (Button) font_settings_view.findViewById(R.id.font_inc_btn);
			Button fontDecreaseButton = (Button) font_settings_view.findViewById(R.id.font_dec_btn);

			fontIncreaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					increaseFontSize();
				}
			});

			fontDecreaseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					decreaseFontSize();
				}
			});

			return new AlertDialog.Builder(this).setView(font_settings_view).create();

		case DIALOG_CONNECTION_FAILED:

			TextView failed_text = new TextView(this);
			failed_text.setText(ArabicText.reshape(getString(R.string.connection_failed_text)));
			failed_text.setGravity(Gravity.RIGHT);

			b.setTitle( ArabicText.reshape(getString(R.string.connection_failed_title)));
			b.setView((View)failed_text);

			b.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					});

			return b.create();

		case DIALOG_CONNECTION_FAILED_EN:

			TextView failed_text_en = new TextView(this);
			failed_text_en.setText(getString(R.string.connection_failed_text_eng));
			failed_text_en.setGravity(Gravity.LEFT);

			b.setTitle(getString(R.string.connection_failed_title_eng));
			b.setView((View)failed_text_en);

			b.setNegativeButton(getString(R.string.OK_string_eng),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					});

			return b.create();

		case DIALOG_ADD_REVIEW_FAILED:

			TextView failed_review_text = new TextView(this);
			failed_review_text.setText(ArabicText.reshape(getString(R.string.add_review_failed_text)));
			failed_review_text.setGravity(Gravity.RIGHT);

			b.setTitle( ArabicText.reshape(getString(R.string.add_review_failed_title)));
			b.setView((View)failed_review_text);

			b.setNegativeButton(ArabicText.reshape(getString(R.string.OK_string)),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					});

			return b.create();

		case DIALOG_ADD_REVIEW_FAILED_EN:

			TextView failed_review_text_en = new TextView(this);
			failed_review_text_en.setText(getString(R.string.add_review_failed_text_eng));
			failed_review_text_en.setGravity(Gravity.LEFT);

			b.setTitle(getString(R.string.add_review_failed_title_eng));
			b.setView((View)failed_review_text_en);

			b.setNegativeButton(getString(R.string.OK_string_eng),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {}
					});

			return b.create();

		default:
			return null;
		}

	}

	/**
	 * The menu is kept but never shown, because onPrepareOptionsMenu returns false and the menu
	 * key is consumed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		// The hardware search key opens search on key down; the matching key up is reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			openSearch();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Updates the label under the bar on every change, including changes made in code.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		showSeekPosition(progress);
	}

	/**
	 * Moves to the position requested by another screen. A login signal jumps to the catalog
	 * source file, ignoring its fragment. A finished search jumps to its spine. Saved page, note
	 * and bookmark targets each load their spine and remember the page, which onPageFinished
	 * applies and clears.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		boolean isUserLoggedIn = ((iKitabApp) getApplication()).isLoggedIn();

		hasSavedPage = ((iKitabApp) getApplication()).isReloadRequired();
		hasSavedNote = ((iKitabApp)getApplication()).isSyncPending();
		hasSavedBookmark = ((iKitabApp) getApplication()).isWifiOnly();
		boolean isOfflineReady = ((iKitabApp)getApplication()).isOfflineReady();

		if (isUserLoggedIn) {
			((iKitabApp) getApplication()).setLoggedIn(false);

			String synopsis = ((iKitabApp) getApplication()).getCatalogProvider().getSource();

			int hrefIndex = synopsis.indexOf("#");

			String href = synopsis;
			if(hrefIndex > -1)
				href = synopsis.substring(0, hrefIndex);

			// The href is matched against the manifest ignoring case; an unknown file leaves the
			// position unchanged.
			ManifestItem manItemRes = manifestIndex.findItemByHrefIgnoreCase(href);

			if (manItemRes != null) {
				int spineIndex = spineTable.getSpineIndexFor(manItemRes.getId());

				webView.setCurrentPage(1);
				webView.setCurrentSpineIndex(spineIndex);

				onSpineChanged(spineIndex);
			}
		}
		else if (isOfflineReady) {

			int spineIndex = ((iKitabApp) getApplication()).getReaderPosition();

			webView.setCurrentPage(1);
			webView.setCurrentSpineIndex(spineIndex);

			onSpineChanged(spineIndex);
		}

		if (hasSavedPage) {
			ReadingPosition bookmark = ((iKitabApp)getApplication()).getReaderSettings();

			webView.setCurrentSpineIndex(bookmark.getChapterIndex());

			savedPage = bookmark.getPageNumber();

			onSpineChanged(webView.getCurrentSpineIndex());
		}

		if (hasSavedNote) {
			BookmarkEntry bookmark = ((iKitabApp) getApplication()).getSelectedBookmark();

			webView.setCurrentSpineIndex(bookmark.getSpineIndex());

			savedNotePage = bookmark.getPageIndex();

			onSpineChanged(webView.getCurrentSpineIndex());
		}

		if (hasSavedBookmark) {

			com.welverix.iKitabForAndroid.SpineItem activeProfile = ((iKitabApp) getApplication()).getActiveProfile();

			webView.setCurrentSpineIndex(activeProfile.getSpineIndex());

			this.savedBookmarkPage = activeProfile.getPageCount();

			onSpineChanged(webView.getCurrentSpineIndex());
		}
	}

	/**
	 * Brings the label to the front and shows the starting position as the drag begins.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar arg0)
	{
		int progress = arg0.getProgress();

		pagePercentText.bringToFront();
		showSeekPosition(progress);
	}

	/**
	 * Turns the released bar position into a spine and page. When the target is in the current
	 * spine, the page is set at once. Otherwise that spine is loaded, with pendingFractionJump set
	 * so onPageFinished applies fractionInChapter.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0)
	{
		pagePercentText.setVisibility(View.GONE);

		int progress = arg0.getProgress();

		int toPage;

		if (!hasRealPages) {

			// With lengths 1000, 3000 and 2000 and progress 4100, the distance read is 1900. It
			// falls in spine 1 at (1900 − 1000) / 3000, which is 0.3. In a 10 page chapter that
			// becomes page floor(3) + 1, which is 4. A distance past the last chapter returns
			// without moving.
			int pixelSoFarRemaining = totalLength - progress;

			int totalLengthTemp = 0;

			int currentSpineIndex = webView.getCurrentSpineIndex();
			int k = 0;
			while (true) {
				if (k >= chapterLengths.length)
					return;

				totalLengthTemp += chapterLengths[k];
				if (totalLengthTemp >= pixelSoFarRemaining) {

					int chapterRemaining = pixelSoFarRemaining - (totalLengthTemp - chapterLengths[k]);

					fractionInChapter = 0;
					if (chapterLengths[k] != 0)
						fractionInChapter = ((double) chapterRemaining)
								/ ((double) chapterLengths[k]);

					// The fraction is cast to int, which is 0 below 1. The call mainly refreshes
					// the position display on the UI thread.
					onCurrentPageChanged((int)fractionInChapter);

					if (k == currentSpineIndex) {
						toPage = Math.min((int) Math.floor(webView.getPageCount() * fractionInChapter) + 1, webView.getPageCount());
						webView.setCurrentPage(toPage);
						break;
					}

					pendingFractionJump = true;

					webView.setCurrentSpineIndex(k);

					onSpineChanged(k);
					return;
				}
				k++;
			}
		}
		else
		{
			// In page mode the target is totalPages minus progress. The first spine whose last
			// printed page reaches it is chosen. With pages 120..149 (count 30) and target 135 the
			// fraction is 0.5, and a 20 page chapter gives page 11.
			int pageSoFarRemaining = totalPages - progress;

			int currentSpineIndex = webView.getCurrentSpineIndex();

			progressSeekBar.getProgress();

			int k = 0;
			while (true)
			{
				if (k >= spinePages.length)
					return;

				BookSpine spine = spinePages[k];

				String[] pages = spine.getPages();

				if(Integer.parseInt(pages[pages.length-1]) >= pageSoFarRemaining)
				{
					int last = Integer.parseInt(pages[pages.length-1]);
					int spine1 = spine.getSpine();

					fractionInChapter = ((double) (pageSoFarRemaining - Integer.parseInt(pages[0])))
							/ spine.getPageCount();

					if(spine1 == currentSpineIndex)
					{
						toPage = (int) Math.floor(webView.getPageCount() * fractionInChapter) + 1;
						webView.setCurrentPage(toPage);
						break;
					}

					pendingFractionJump = true;
					webView.setCurrentSpineIndex(spine1);
					onSpineChanged(spine1);
					return;
				}
				k++;
			}
		}

		onPageChanged(toPage);
	}

	@Override
	public ServiceRequest getServiceRequest() {
		return spineTable;
	}

	/**
	 * Applies the white theme (themeMode 0), clears nightMode, switches the page script to day
	 * mode, and posts the dark icons.
	 */
	@Override
	public void onBack()
	{
		this.themeMode = 0;

		findViewById(R.id.mywebviewrl).setBackgroundColor(Color.WHITE);
		findViewById(R.id.mywebview1).setBackgroundColor(Color.WHITE);

		nightMode = false;

		webView.loadUrl("javascript:window.makeDayMode();");

		webView.post(new Runnable() {
			public void run() {

				bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_dark));
				notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_dark));
				settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_icon_dark));
				libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_library_dark));
				searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_dark));
				tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_dark));
				timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_dark));
				reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_dark));

			}
		});
	}

	/**
	 * Counts a forward page turn for the timer.
	 */
	@Override
	public void prepareForward() {
		pagesRead++;
	}

	/**
	 * Applies night mode (themeMode 1). When already in night mode only the theme value changes.
	 * Otherwise grey icons are posted, the background turns black, and the page switches to its
	 * night script.
	 */
	@Override
	public void onNext() {
		this.themeMode = 1;

		if(nightMode)
			return;

		webView.post(new Runnable() {
			public void run() {

				bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_grey));
				notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_grey));
				settingsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.settings_grey));
				libraryButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_library_grey));
				searchButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_grey));
				tocButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_grey));
				timerButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_grey));
				reviewButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.comments_grey));

			}
		});

		nightMode = true;

		findViewById(R.id.mywebviewrl).setBackgroundColor(Color.BLACK);
		findViewById(R.id.mywebview1).setBackgroundColor(Color.BLACK);

		webView.loadUrl("javascript:window.makeNightMode();");

		webView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');");
	}

	/**
	 * Same toggle as hideToolbar with the visibility test reversed: an open note editor is only
	 * closed, and otherwise all controls flip together.
	 */
	@Override
	public void showToolbar() {

		if(noteVisible) {
			noteView.setVisibility(View.INVISIBLE);
			noteVisible = false;
		}else {
			if (notesButton.getVisibility() == View.INVISIBLE) {
				tocButton.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);
				settingsButton.setVisibility(View.VISIBLE);
				libraryButton.setVisibility(View.VISIBLE);
				notesButton.setVisibility(View.VISIBLE);
				bookmarkButton.setVisibility(View.VISIBLE);
				progressSeekBar.setVisibility(View.VISIBLE);
				timerButton.setVisibility(View.VISIBLE);
				reviewButton.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);

			} else {
				tocButton.setVisibility(View.INVISIBLE);
				searchButton.setVisibility(View.INVISIBLE);
				settingsButton.setVisibility(View.INVISIBLE);
				libraryButton.setVisibility(View.INVISIBLE);
				notesButton.setVisibility(View.INVISIBLE);
				bookmarkButton.setVisibility(View.INVISIBLE);
				progressSeekBar.setVisibility(View.INVISIBLE);
				timerButton.setVisibility(View.INVISIBLE);
				reviewButton.setVisibility(View.INVISIBLE);
				footerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the web view again after onSpineChanged hid it; onPageFinished calls this, possibly
	 * off the UI thread, hence runOnUiThread.
	 */
	@Override
	public void refreshPages() {
		runOnUiThread(new Runnable() {
			public void run() {
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Marks the current page as having a note; called after the note editor saves.
	 */
	@Override
	public void onPrevious() {
		hasNoteHere = true;
		notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_green));
	}

	/**
	 * Called from the page side; the UI update is moved onto the UI thread. Before layout data it
	 * shows the raw page, and after it the book-wide position.
	 */
	@Override
	public void onCurrentPageChanged(final int currentPage1) {
		runOnUiThread(new Runnable() {
			public void run() {

				if(!progressReady)
					pageNumberText.setText(String.valueOf(currentPage1));
				else
					updateProgressDisplay();

			}
		});

	}

	/**
	 * Moves to a page within the loaded spine and refreshes the bookmark and note indicators for
	 * it. Page numbers outside 1..page count are ignored.
	 */
	@Override
	public void onPageChanged(int currentPage1) {
		Log.v("onPageChanged", "started");

		if (currentPage1 < 1 || currentPage1 > webView.getPageCount()) {

			Log.v("onPageChanged", "returning");
			return;
		}

		Log.v("onPageChanged", "not returning");

		if (nightMode)
			bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_grey));
		else
			bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_dark));

		bookmarkedHere = false;

		for (int k = 0; k < bookmarks.size(); k++) {
			ReadingPosition bookmark = bookmarks.get(k);
			int toPage = bookmark.getPageNumber();
			int toChapter = bookmark.getChapterIndex();

			if (toPage == webView.getCurrentPage() && toChapter == webView.getCurrentSpineIndex()) {
				bookmarkedHere = true;
				bookmarkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookmark_green));

				break;
			}
		}

		notesButton.setBackgroundDrawable(nightMode ? getResources().getDrawable(R.drawable.notes_grey) : getResources().getDrawable(R.drawable.notes_dark));

		hasNoteHere = false;
		Log.v("onPageChanged", "notes adapter");
		NotesRepository hlDbIns = new NotesRepository(appContext);
		hlDbIns.open();
		Cursor cursor = hlDbIns.getNotesForBook(bookSession.getBookId());

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();

			do{
				int chapter = (int) cursor.getLong(cursor.getColumnIndex("spine_index"));
				int page = (int) cursor.getLong(cursor.getColumnIndex("page_number"));

				if(page == webView.getCurrentPage() && chapter == webView.getCurrentSpineIndex())
				{
					hasNoteHere = true;
					notesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.notes_green));
					break;
				}

			}while(cursor.moveToNext());
		}
		cursor.close();
		hlDbIns.close();

		Log.v("onPageChanged", "done continuing");

		// Pages are columns of pageWidth, so page 3 with pageWidth 1040 scrolls the book element
		// to 2080.
		final String script = "javascript:document.getElementById('book').scrollLeft="+ (currentPage1 - 1) * pageWidth+";";

		Log.v("onPageChanged", "calling: " +script);
		webView.post(new Runnable() {

			@Override
			public void run() {
				Log.v("onPageChanged", "runnable running of calling: "+script);
				webView.loadUrl(script);
			}
		});
	}

	@Override
	public void beginLookup() {

	}

	/**
	 * Consumes the search flag once the search page count is ready, then moves to the stored
	 * fraction of the pages: 30 pages with zoomScale 0.5 give floor(15) + 1, which is 16.
	 */
	@Override
	public void onSearchPagesCalculated() {
		webView.post(new Runnable() {
			public void run() {
				if (((iKitabApp) getApplication()).isOfflineReady()) {
					((iKitabApp) getApplication()).setOfflineReady(false);

					int totalPagesInSession = webView.getPageCount();
					int approxPage = (int) (Math.floor(webView.getPageCount() * ((iKitabApp)getApplication()).zoomScale) + 1);

					webView.setCurrentPage(approxPage);

					onPageChanged(webView.getCurrentPage());

				}
			}
		});
	}
}
