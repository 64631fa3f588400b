/*
 * Drives the book reader through its jobs in Robolectric by standing in for the page's script.
 * Helpers open a bought book through the launcher and the library grid, then start BookReader with
 * the intent the library produced. pageLoaded calls the HTMLOUT interface and finishes the load,
 * measuredBy runs loadAllActivity and returns its result, and nextChapterLoaded waits for a fresh
 * load and lays it out. Most tests follow the same sequence: open, lay out, measure, wait for the
 * reload, then swipe, seek or visit the bookmark, note, highlight and contents lists. They check
 * spine and page numbers, icons, stored rows and what the store received.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrito.androidwebviewselection.newBTWebView;

import app.ebook.webservice.StoreServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader's jobs on a book opened from the library. Robolectric's WebView runs no script, so
 * the tests play the page's part: they report the page loaded and answer the reader's page-count
 * question through the page interface (HTMLOUT), as the page script does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	@After
	public void settle() throws Exception {
		// Delegates to the shop tests' settle so that any work a test leaves running ends before
		// the next test starts.
		new ShopJobsTest().settle();
	}

	/** A reader who bought this book opens it from the library; returns the reader on its first chapter. */
	static ActivityController<BookReader> openBook(int idautosub) throws Exception {
		// The returned controller lets callers pause and resume the same reader later, as backFrom
		// does.
		return reader(libraryOpens(idautosub));
	}

	/** A reader who bought this book taps it in the library, which extracts it; returns the reader's start. */
	static Intent libraryOpens(int idautosub) throws Exception {
		// Sets up a reader who owns this book before the launcher runs, so the launcher's next
		// started activity is the shop page with that reader signed in.
		LibraryJobsTest.reader("mail.example", idautosub);
		iKitab launcher = Robolectric.buildActivity(iKitab.class).setup().get();
		return tapTheBook(Robolectric.buildActivity(mainPageShop.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup().get());
	}

	/** The library, started again, opens the book that was left; returns the reader's start. */
	static Intent libraryReopens() throws Exception {
		// An empty status extra starts the library directly, without going through the launcher as
		// libraryOpens does.
		return tapTheBook(Robolectric.buildActivity(mainPageShop.class, new Intent().putExtra("status", "")).setup().get());
	}

	/** Taps the one book of My Library; returns the screen that opens it. */
	static Intent tapTheBook(final mainPageShop shop) throws Exception {
		shop.findViewById(R.id.my_library_button).performClick();
		final AdapterView<?> grid = shop.findViewById(R.id.gridview);
		// The grid fills asynchronously, so the test waits until exactly one book is listed before
		// tapping row 0.
		ShopFrontTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.getAdapter().getView(0, null, grid).performClick();
		// peekNextStartedActivity leaves the intent in place so that getNextStartedActivity can
		// return it afterwards.
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(shop).peekNextStartedActivity() != null);
		return Shadows.shadowOf(shop).getNextStartedActivity();
	}

	/** Starts the reader as the library does and lets it load the chapter it opens on. */
	static ActivityController<BookReader> reader(Intent reading) throws Exception {
		final ActivityController<BookReader> reader = Robolectric.buildActivity(BookReader.class, reading).setup();
		// The reader counts as open only once it has loaded chapter data into its WebView; callers
		// rely on that load being present.
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(reader.get())).getLastLoadDataWithBaseURL() != null);
		return reader;
	}

	/**
	 * Opens the book on its first chapter (three pages wide) and measures the book; once measured,
	 * the reader loads again the place it opened at.
	 */
	static ActivityController<BookReader> readFirstChapter(int idautosub) throws Exception {
		// The first load is captured before measuring so nextChapterLoaded can tell the reload
		// that follows the measurement apart from it.
		ActivityController<BookReader> controller = openBook(idautosub);
		BookReader reader = controller.get();
		Object opened = loaded(reader);
		pageLoaded(reader, 3);
		measured(reader);
		nextChapterLoaded(reader, opened, 3);
		return controller;
	}

	/** The reader comes back to the front after another screen closed, and loads what that screen chose. */
	static void backFrom(ActivityController<BookReader> controller, int pages) throws Exception {
		// Capturing the current load first lets the wait below see the load that the closed
		// screen's choice triggers.
		Object before = loaded(controller.get());
		controller.pause().resume();
		nextChapterLoaded(controller.get(), before, pages);
	}

	/** The chapter's load finishes again; returns the last script the reader then ran on the page. */
	static String loadFinished(BookReader reader) {
		newBTWebView web = web(reader);
		// Calling onPageFinished with the current chapter's base URL repeats the end of a load;
		// the reader then runs its script through loadUrl, which the shadow records as the last
		// loaded URL.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, chapterFile(reader));
		return Shadows.shadowOf(web).getLastLoadedUrl();
	}

	/** The reader comes back to the front with no new choice; whether it shows what it showed. */
	static boolean comesBackUnchanged(ActivityController<BookReader> controller) throws Exception {
		Object shown = loaded(controller.get());
		controller.pause().resume();
		// With no new choice nothing should reload, so the loop gives the reader about a second of
		// idle main-looper time in which a stray reload would appear.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		// The load records are compared by reference, so any new loadDataWithBaseURL call after
		// resume makes this false.
		return shown == loaded(controller.get());
	}

	/** Deletes the first row of a contents tab and opens it again; returns how many rows it then lists. */
	static int rowsAfterDeletingTheFirst(Class<? extends android.app.ListActivity> tab, int deleteButton) {
		android.widget.ListView rows = Robolectric.buildActivity(tab).setup().get().getListView();
		// The delete button is clicked inside a freshly built row view; a second instance of the
		// activity is then built so the count comes from storage, not from the old adapter.
		rows.getAdapter().getView(0, null, rows).findViewById(deleteButton).performClick();
		return Robolectric.buildActivity(tab).setup().get().getListView().getAdapter().getCount();
	}

	static int icon(android.view.View button) {
		// The background drawable's resource id identifies which icon a button shows, such as the
		// green or dark bookmark.
		return Shadows.shadowOf(button.getBackground()).getCreatedFromResId();
	}

	static newBTWebView web(BookReader reader) {
		return reader.findViewById(R.id.mywebview1);
	}

	/**
	 * The page's part once a chapter loads, in a WebView's order: its script reports the chapter this
	 * many pages wide, the work the report posts runs, then the load finishes.
	 */
	static void pageLoaded(BookReader reader, int pages) throws Exception {
		newBTWebView web = web(reader);
		// HTMLOUT is the interface object the reader registered on its WebView; reflection calls
		// it because its class is not referenced here by type.
		Object page = Shadows.shadowOf(web).getJavascriptInterface("HTMLOUT");
		// The reported width is the display width times the page count; for example, with pages 3
		// and a width of 480 the script reports 1440, and the reader then counts 3 pages.
		page.getClass().getMethod("calculatePageCount", String.class).invoke(page, String.valueOf(reader.getDisplayWidth() * pages));
		// The report posts work to the main looper, and it must run before onPageFinished, as a
		// real WebView would order them.
		ShadowLooper.idleMainLooper();
		// The finished URL passed is the base URL of the last data load, matching what the reader
		// loaded.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		ShadowLooper.idleMainLooper();
	}

	/** Runs loadAllActivity, which the reader starts after its first chapter, and hands its result back. */
	static void measured(BookReader reader) throws Exception {
		measuredBy(reader);
	}

	static void measuredBy(Activity reader) throws Exception {
		// getNextStartedActivity consumes the intent, so this must be the next activity the reader
		// started since the last one a caller took.
		Intent measuring = Shadows.shadowOf(reader).getNextStartedActivity();
		assertEquals(loadAllActivity.class.getName(), measuring.getComponent().getClassName());
		final loadAllActivity measure = Robolectric.buildActivity(loadAllActivity.class, measuring).setup().get();
		// loadAllActivity measures the book off the main thread and finishes when done; its result
		// intent is read only after that.
		ShopFrontTest.waitFor(() -> measure.isFinishing());
		// receiveResult delivers the measure's result to the reader's onActivityResult as if the
		// measuring screen had returned OK.
		Shadows.shadowOf(reader).receiveResult(measuring, Activity.RESULT_OK, Shadows.shadowOf(measure).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** A swipe to the next page of a right-to-left book: from left to right. */
	static void turnForward(BookReader reader) {
		// The fling runs from x 100 to x 500, left to right, which is forward in a right-to-left
		// book; a fling from 500 to 100 goes back there but forward in a left-to-right book.
		web(reader).handleFling(100, 500, 0, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the reader to load a chapter again after the load it showed before, and lays it out. */
	static void nextChapterLoaded(BookReader reader, Object before, int pages) throws Exception {
		// The wait ends once the last load record differs from the one given, whether it is a new
		// chapter or the same chapter reloaded.
		ShopFrontTest.waitFor(() -> loaded(reader) != before);
		// The assertion repeats the wait's condition, so a wait that ended without a new load
		// fails here.
		assertTrue(loaded(reader) != before);
		pageLoaded(reader, pages);
	}

	/** The reader's last chapter load. */
	static Object loaded(BookReader reader) {
		return Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL();
	}

	static String chapterFile(BookReader reader) {
		return Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().baseUrl;
	}

	@Test
	public void aBookOpensOnItsFirstChapterAndPagesTurnThroughChaptersAndBySeeking() throws Exception {
		// a new library book is stored at its first chapter, past the cover (spine 0)
		BookReader reader = openBook(353792).get();
		// Spine 0 is the cover, so a new library book opening at spine 1 loads chapter1.xhtml.
		assertTrue(chapterFile(reader).endsWith("/OEBPS/chapter1.xhtml"));
		assertEquals(1, web(reader).getCurrentSpineIndex());
		String page = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("id='iKitabReaderDiv' dir='rtl'>"));
		// the page reports its width as it loads
		assertTrue(page.contains("HTMLOUT.calculatePageCount("));
		// the toolbar's buttons fit a phone's width
		android.view.View toolbar = reader.findViewById(R.id.toolbar);
		// 360 density-independent pixels are converted to device pixels so the toolbar is laid out
		// at a phone's width on any density.
		int phone = (int) (360 * reader.getResources().getDisplayMetrics().density);
		// A height spec of 0 is UNSPECIFIED mode, so the toolbar takes whatever height it needs.
		toolbar.measure(android.view.View.MeasureSpec.makeMeasureSpec(phone, android.view.View.MeasureSpec.EXACTLY), 0);
		toolbar.layout(0, 0, phone, toolbar.getMeasuredHeight());
		assertTrue(reader.findViewById(R.id.imageButton2).getLeft() >= 0 && reader.findViewById(R.id.imageButton8).getRight() <= phone);
		Object opened = loaded(reader);
		pageLoaded(reader, 3);
		assertEquals(3, web(reader).getPageCount());
		assertEquals("1", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());
		measured(reader);
		nextChapterLoaded(reader, opened, 3);

		// the chapter's three pages hold its printed pages 1 and 2; the last page turns to the next chapter
		turnForward(reader);
		assertEquals(2, web(reader).getCurrentPage());
		assertEquals("2", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());
		// From page 3, the last page, the next forward swipe leaves the chapter, so the load
		// before it is captured here.
		turnForward(reader);
		Object first = loaded(reader);
		turnForward(reader);
		nextChapterLoaded(reader, first, 2);
		assertEquals(2, web(reader).getCurrentSpineIndex());
		assertTrue(chapterFile(reader).endsWith("/OEBPS/chapter2.xhtml"));

		// the seek bar runs from the last printed page (4) down: page 1 is in the first chapter
		SeekBar seek = reader.findViewById(R.id.seekbar);
		// The bar's maximum is the last printed page, 4, because the measurement found printed
		// pages across the two chapters.
		assertEquals(4, seek.getMax());
		Object second = loaded(reader);
		// Setting the progress does not move the reader by itself; onStopTrackingTouch is called
		// as the end of a drag would call it.
		seek.setProgress(3);
		reader.onStopTrackingTouch(seek);
		// Progress 3 on a bar whose maximum is 4 lands on spine 1, page 1, which reloads chapter 1
		// from chapter 2.
		nextChapterLoaded(reader, second, 3);
		assertEquals(1, web(reader).getCurrentSpineIndex());
		assertEquals(1, web(reader).getCurrentPage());
		turnForward(reader);
		assertEquals(2, web(reader).getCurrentPage());
		seek.setProgress(3);
		reader.onStopTrackingTouch(seek);
		// The same progress from page 2 of the same chapter moves the page without a new load, so
		// no wait is needed.
		assertEquals(1, web(reader).getCurrentPage());
	}

	@Test
	public void aSwipeBackFromAChaptersFirstPageShowsThePreviousChaptersLastPage() throws Exception {
		BookReader reader = readFirstChapter(353792).get();
		turnForward(reader);
		turnForward(reader);
		Object first = loaded(reader);
		turnForward(reader);
		nextChapterLoaded(reader, first, 2);
		Object second = loaded(reader);
		// A right-to-left fling in a right-to-left book goes back; from the first page of chapter
		// 2 it loads chapter 1 and shows its last page.
		web(reader).handleFling(500, 100, 0, 0);
		nextChapterLoaded(reader, second, 3);
		assertEquals(1, web(reader).getCurrentSpineIndex());
		assertEquals(3, web(reader).getCurrentPage());
		web(reader).handleFling(500, 100, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, web(reader).getCurrentPage());
	}

	@Test
	public void anEnglishBookReadsLeftToRight() throws Exception {
		BookReader reader = readFirstChapter(353793).get();
		// A left-to-right book's reader div has no rtl direction attribute, and a right-to-left
		// fling turns it forward.
		assertTrue(Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data.contains("id='iKitabReaderDiv'>"));
		web(reader).handleFling(500, 100, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, web(reader).getCurrentPage());
	}

	@Test
	public void inABookWithoutPrintedPagesTheSeekBarMovesThePageAndTheStoreHearsHowFarItWasRead() throws Exception {
		BookReader reader = readFirstChapter(353791).get();
		// chapterLengths is private, so reflection reads it to work out where each chapter sits on
		// the bar.
		java.lang.reflect.Field field = BookReader.class.getDeclaredField("chapterLengths");
		field.setAccessible(true);
		int[] lengths = (int[]) field.get(reader);
		// the bar runs from the book's start at its maximum down to its end at 0: the middle of chapter 1
		SeekBar seek = reader.findViewById(R.id.seekbar);
		// For example, with a maximum of 100 and lengths 10 and 30, progress 75 is 10 units past
		// the cover plus half of chapter 1; the reader then shows page 2 of chapter 1's three
		// pages.
		seek.setProgress(seek.getMax() - lengths[0] - lengths[1] / 2);
		reader.onStopTrackingTouch(seek);
		assertEquals(2, web(reader).getCurrentPage());
		turnForward(reader);
		assertEquals(3, web(reader).getCurrentPage());

		// the bar's very end is the last page of the last chapter
		Object before = loaded(reader);
		// Progress 0 is the book's end, so the reader loads the last chapter, spine 3, on its last
		// page, 2.
		seek.setProgress(0);
		reader.onStopTrackingTouch(seek);
		nextChapterLoaded(reader, before, 2);
		assertEquals(3, web(reader).getCurrentSpineIndex());
		assertEquals(2, web(reader).getCurrentPage());

		// The library button records the place and reports reading progress to the store; settle
		// lets that request finish before the store is queried.
		reader.findViewById(R.id.imageButton2).performClick();
		settle();
		String sent = StoreServiceTest.testOnly("progress?email=" + ((iKitabApp) reader.getApplication()).loadCurrentUser().getKey() + "&idautosub=353791");
		// The part of the store's reply before the first semicolon is the progress figure, which
		// must be over 50 after the bar was moved to the end.
		assertTrue(sent, Integer.parseInt(sent.substring(0, sent.indexOf(';'))) > 50);
	}

	@Test
	public void theLibraryButtonKeepsThePlaceAndReopeningResumesThere() throws Exception {
		BookReader reader = readFirstChapter(353792).get();
		turnForward(reader);
		reader.findViewById(R.id.imageButton2).performClick();
		assertTrue(reader.isFinishing());
		settle();

		BookRecord book = ((iKitabApp) reader.getApplication()).getCurrentBook();
		BookDatabase db = new BookDatabase(reader, "");
		db.open();
		android.database.Cursor row = db.getBook(book.getBookId(), ((iKitabApp) reader.getApplication()).loadCurrentUser().getValue());
		row.moveToFirst();
		// The row stores page 1 and chapter 2 for what the reader showed as spine 1, page 2;
		// reopening maps these back, as the asserts below show.
		assertEquals(1, row.getInt(row.getColumnIndex("last_page_accessed")));
		assertEquals(2, row.getInt(row.getColumnIndex("last_chap_accessed")));
		row.close();
		db.close();
		assertFalse(StoreServiceTest.testOnly("progress?email=" + ((iKitabApp) reader.getApplication()).loadCurrentUser().getKey()
				+ "&idautosub=353792").isEmpty());

		// the library opens the book again where it was left
		BookReader again = reader(libraryReopens()).get();
		// The reopened reader starts in the stored chapter, and its page is set only after the
		// chapter reports its width.
		assertEquals(1, web(again).getCurrentSpineIndex());
		pageLoaded(again, 3);
		assertEquals(2, web(again).getCurrentPage());
	}

	@Test
	public void aBookmarkMarksItsPageIsListedJumpedToOnceAndDeleted() throws Exception {
		ActivityController<BookReader> controller = readFirstChapter(353792);
		BookReader reader = controller.get();
		turnForward(reader);
		turnForward(reader);
		reader.findViewById(R.id.imageButton1).performClick();
		// The green icon marks a bookmarked page, and moving to an unmarked page switches it to
		// the dark icon.
		assertEquals(R.drawable.bookmark_green, icon(reader.findViewById(R.id.imageButton1)));
		Object first = loaded(reader);
		turnForward(reader);
		nextChapterLoaded(reader, first, 2);
		assertEquals(R.drawable.bookmark_dark, icon(reader.findViewById(R.id.imageButton1)));

		// jumped to from the two-page chapter 2, it lands on chapter 1's page 3
		BookmarksActivity list = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
		assertEquals(1, list.getListView().getAdapter().getCount());
		// A tap on row 0 stores the choice for the reader; the reader acts on it when it resumes
		// in backFrom.
		list.getListView().performItemClick(null, 0, 0);
		backFrom(controller, 3);
		assertEquals(1, web(reader).getCurrentSpineIndex());
		assertEquals(3, web(reader).getCurrentPage());
		assertEquals(R.drawable.bookmark_green, icon(reader.findViewById(R.id.imageButton1)));
		// taken once: coming back again does not jump again
		assertTrue(comesBackUnchanged(controller));

		// with the lists read again, as the notes list has them after a delete, a tap takes it off
		reader.onDataChanged();
		reader.findViewById(R.id.imageButton1).performClick();
		// onPageChanged refreshes the icon for the current page after the removal.
		reader.onPageChanged(web(reader).getCurrentPage());
		assertEquals(R.drawable.bookmark_dark, icon(reader.findViewById(R.id.imageButton1)));
		// This tap marks the page again, leaving one row for the delete step below to remove,
		// which brings the count to 0.
		reader.findViewById(R.id.imageButton1).performClick();

		assertEquals(0, rowsAfterDeletingTheFirst(BookmarksActivity.class, R.id.delete_bm_btn));
	}

	@Test
	public void aNoteIsWrittenOnItsPageEditedInPlaceListedJumpedToAndDeleted() throws Exception {
		ActivityController<BookReader> controller = readFirstChapter(353792);
		BookReader reader = controller.get();
		turnForward(reader);
		reader.findViewById(R.id.imageButton3).performClick();
		assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.noteView).getVisibility());
		((android.widget.EditText) reader.findViewById(R.id.noteTxtView)).setText("a caravan note");
		reader.findViewById(R.id.saveNote).performClick();
		assertEquals(R.drawable.notes_green, icon(reader.findViewById(R.id.imageButton3)));

		reader.findViewById(R.id.imageButton3).performClick();
		android.widget.EditText editor = reader.findViewById(R.id.noteTxtView);
		assertTrue(editor.getText().toString().startsWith("a caravan note"));
		editor.setText("the caravan note");
		reader.findViewById(R.id.saveNote).performClick();

		notesActivity list = Robolectric.buildActivity(notesActivity.class).setup().get();
		assertEquals(1, list.getListView().getAdapter().getCount());
		assertTrue(((BookmarkEntry) list.getListView().getAdapter().getItem(0)).getTitle().startsWith("the caravan note"));
		// Turning forward before the jump makes the return to page 2 visible as a move.
		turnForward(reader);
		list.getListView().performItemClick(null, 0, 0);
		backFrom(controller, 3);
		assertEquals(2, web(reader).getCurrentPage());

		assertEquals(0, rowsAfterDeletingTheFirst(notesActivity.class, R.id.delete_note_btn));
	}

	@Test
	public void aHighlightIsStoredReappliedWithItsChapterListedJumpedToAndDeleted() throws Exception {
		ActivityController<BookReader> controller = readFirstChapter(353792);
		BookReader reader = controller.get();
		turnForward(reader);
		// another book's highlight on the next chapter stays out of this one
		HighlightDb other = new HighlightDb(reader).open();
		// A highlight saved under another book id is stored on purpose; the later load of chapter
		// 2 must not reapply it.
		other.insert(999, "not this book", 4, 2, 2, 1);
		other.close();
		// the page script reports the selected words, then the chosen colour on their node
		Object page = Shadows.shadowOf(web(reader)).getJavascriptInterface("HTMLOUT");
		// The page reports the selected words first and then the node of the chosen colour; the
		// highlight is saved on the second call.
		page.getClass().getMethod("myselectedWord", String.class).invoke(page, "طرق القوافل");
		page.getClass().getMethod("saveNodeNumber", String.class).invoke(page, "3,1");

		HighlightsActivity list = Robolectric.buildActivity(HighlightsActivity.class).setup().get();
		assertEquals(1, list.getListView().getAdapter().getCount());
		turnForward(reader);
		list.getListView().performItemClick(null, 0, 0);
		backFrom(controller, 3);
		assertEquals(2, web(reader).getCurrentPage());
		String reapplied = "javascript:window.HTMLOUT.showHTML('<html>' + out2 + '</html>');";
		// When the chapter holding the highlight finishes loading, the last script the reader runs
		// is the one that sends the page's HTML back through HTMLOUT.
		assertEquals(reapplied, loadFinished(reader));

		// that finished load went back to the chapter's first page: three turns lead on
		Object first = loaded(reader);
		turnForward(reader);
		turnForward(reader);
		turnForward(reader);
		// Three forward turns from the chapter's first page leave its three pages and load chapter
		// 2, two pages wide.
		nextChapterLoaded(reader, first, 2);
		// Chapter 2 has only the other book's highlight, so its finished load does not run the
		// reapply script.
		assertFalse(reapplied.equals(loadFinished(reader)));

		assertEquals(0, rowsAfterDeletingTheFirst(HighlightsActivity.class, R.id.delete_highlight_btn));
	}

	@Test
	public void thePageViewScrollsToAPagesStart() throws Exception {
		BookReader reader = openBook(353792).get();
		pageLoaded(reader, 3);
		newBTWebView page = web(reader);
		// Scrolling 5 pixels past page 3's start is snapped back to that start, a whole multiple
		// of the display width.
		page.scrollTo(reader.getDisplayWidth() * 2 + 5, 0);
		assertEquals(reader.getDisplayWidth() * 2, page.getScrollX());
	}

	@Test
	public void printedPagesFoundOnlyInAMiddleChapterAreMeasuredOnce() throws Exception {
		BookReader reader = openBook(353799).get();
		pageLoaded(reader, 3);
		// Here the measuring intent is taken directly instead of through measuredBy, so its result
		// can be read before anything is delivered to the reader.
		Intent measuring = Shadows.shadowOf(reader).getNextStartedActivity();
		final loadAllActivity measure = Robolectric.buildActivity(loadAllActivity.class, measuring).setup().get();
		ShopFrontTest.waitFor(() -> measure.isFinishing());
		Intent measures = Shadows.shadowOf(measure).getResultIntent();
		assertTrue(measures.getBooleanExtra("realPageExists", false));
		// The page string lists only spine 2, the middle chapter where printed pages were found,
		// and lists it once.
		assertEquals(" Spine: 2 length: 70 pageCount: 2 array of pages: 0001$0002", measures.getStringExtra("bookPages"));
	}

	@Test
	public void theContentsListTheChaptersAndATapLoadsOneOnce() throws Exception {
		ActivityController<BookReader> controller = readFirstChapter(353792);
		BookReader reader = controller.get();
		reader.findViewById(R.id.imageButton4).performClick();
		// The contents button starts the tab layout; TOCActivity is then built on its own, as the
		// tab would host it.
		assertEquals(TOCTabLayout.class.getName(), Shadows.shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		TOCActivity contents = Robolectric.buildActivity(TOCActivity.class).setup().get();
		assertEquals(2, contents.getListView().getAdapter().getCount());
		// Row 1 is the second chapter in the list; the reader loads it as spine 2, two pages wide,
		// on resume.
		contents.getListView().performItemClick(null, 1, 1);
		backFrom(controller, 2);
		assertEquals(2, web(reader).getCurrentSpineIndex());
		assertTrue(comesBackUnchanged(controller));
	}

	@Test
	public void aFixedLayoutBookOpensUprightThroughItsOwnTemplateAndPageSize() throws Exception {
		BookReader reader = openBook(353797).get();
		// A fixed-layout book locks the reader to portrait and hides the title bar.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		assertEquals(android.view.View.GONE, reader.findViewById(R.id.booktitle).getVisibility());
		String page = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data;
		// The page data names the fixed-layout stylesheet and carries the book's own page size
		// rather than the reflowing template.
		assertTrue(page.contains("columnPagingf.css"));
		assertTrue(page.contains("width:600px;height:800px"));
	}
}
