/*
 * Exercises BookReader's tools end to end under Robolectric: search, dictionary, settings, timer,
 * footnotes, quoting and reviews, plus the popover forms on a large screen. Each test opens a book
 * at its first chapter through ReaderJobsTest and clicks the tool's button. It then builds the
 * activity the reader started from getNextStartedActivity, acts on it, and hands its result back
 * with receiveResult, which delivers it to the reader as the system would. Where the page takes
 * part, the test calls the HTMLOUT bridge or the WebViewClient itself and idles the main looper.
 * ShopJobsTest's settle step runs after every test, and ReaderLandTest also uses the inside
 * helper.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.text.arabic.ArabicText;

/** The reader's tools, through BookReader opened from the library; the tests play the page's part as ReaderJobsTest does. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {

	@After
	public void settle() throws Exception {
		new ShopJobsTest().settle();
	}

	/** Searches the open book from the reader's search button; returns the search screen with its results. */
	private static SearchActivity search(BookReader reader, String words) throws Exception {
		// imageButton6 starts the search screen, and the intent it started is built into a real
		// SearchActivity.
		reader.findViewById(R.id.imageButton6).performClick();
		Intent searching = Shadows.shadowOf(reader).getNextStartedActivity();
		final SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, searching).setup().get();
		((EditText) screen.findViewById(R.id.inputsearch)).setText(words);
		screen.findViewById(R.id.buttonsearch).performClick();
		// Results come in while a progress bar shows, so this polls until the bar is no longer
		// visible.
		ShopFrontTest.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
		return screen;
	}

	private static String row(SearchActivity screen, int position) {
		ListView list = screen.getListView();
		// Builds the row view through the adapter as the list would, then reads its np_text field.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.np_text)).getText().toString();
	}

	@Test
	public void searchingTheBookListsItsHitsOpensOneAtItsPageAndKeepsTheResults() throws Exception {
		ActivityController<BookReader> controller = ReaderJobsTest.readFirstChapter(353792);
		BookReader reader = controller.get();
		// A word with no hits shows the empty view with the no-results text, and leaves the
		// adapter empty.
		assertTrue(((TextView) search(reader, "سحاب").getListView().getEmptyView()).getText().toString()
				.equals(reader.getString(R.string.no_search_items_eng)));
		assertEquals(0, search(reader, "سحاب").getListView().getAdapter().getCount());

		// the hit is in the first chapter's last lines, on its second printed page
		SearchActivity screen = search(reader, "محطة");
		assertEquals(1, screen.getListView().getAdapter().getCount());
		// Rows hold reshaped Arabic, so the expected word goes through ArabicText.reshape before
		// the comparison.
		assertTrue(row(screen, 0).contains(ArabicText.reshape("محطة")));
		assertTrue(row(screen, 0).endsWith("ص 2"));
		// After the hit is clicked, a page turn and a pause and resume make the reader load the
		// hit's chapter. The test waits for that load, finishes it, and reports three pages
		// through calculatePageCountSearch.
		screen.getListView().performItemClick(null, 0, 0);
		ReaderJobsTest.turnForward(reader);
		Object before = ReaderJobsTest.loaded(reader);
		controller.pause().resume();
		ShopFrontTest.waitFor(() -> ReaderJobsTest.loaded(reader) != before);
		Shadows.shadowOf(ReaderJobsTest.web(reader)).getWebViewClient().onPageFinished(ReaderJobsTest.web(reader), ReaderJobsTest.chapterFile(reader));
		Object page = Shadows.shadowOf(ReaderJobsTest.web(reader)).getJavascriptInterface("HTMLOUT");
		page.getClass().getMethod("calculatePageCountSearch", String.class).invoke(page, String.valueOf(reader.getDisplayWidth() * 3));
		ShadowLooper.idleMainLooper();
		assertEquals(1, ReaderJobsTest.web(reader).getCurrentSpineIndex());
		// The reader lands on spine index 1 at screen page 3, the last of the three pages, where
		// the hit's lines are.
		assertEquals(3, ReaderJobsTest.web(reader).getCurrentPage());

		// reopened, the search screen shows the same results
		reader.findViewById(R.id.imageButton6).performClick();
		// Reopened, the screen shows the kept results without a new search.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals(1, again.getListView().getAdapter().getCount());
	}

	@Test
	public void searchIgnoresDiacriticsAndFindsAWordWhateverFormsItsLettersTake() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		// the second chapter's title says البخور and its text البُخور: both are hits
		assertEquals(2, search(reader, "البخور").getListView().getAdapter().getCount());
		// قوافل on its own starts with an initial qaf; inside القوافل the qaf is medial
		SearchActivity screen = search(reader, "قوافل");
		assertEquals(1, screen.getListView().getAdapter().getCount());

		// then, on the same screen, a word with no hits says so
		((EditText) screen.findViewById(R.id.inputsearch)).setText("سحاب");
		screen.findViewById(R.id.buttonsearch).performClick();
		ShopFrontTest.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
		// A search repeated on the same screen empties the list and makes the empty view visible.
		assertEquals(0, screen.getListView().getCount());
		assertEquals(android.view.View.VISIBLE, screen.getListView().getEmptyView().getVisibility());
	}

	/** The page reports the selected words, then the reader's dictionary entry is chosen from the selection menu. */
	private static Intent lookUp(BookReader reader, String selected) throws Exception {
		Object page = Shadows.shadowOf(ReaderJobsTest.web(reader)).getJavascriptInterface("HTMLOUT");
		// myselectedWord gives the reader the selection. dict_menu then looks it up, and the
		// looper is idled so posted work runs. The helper returns the started intent, or null if
		// nothing was started.
		page.getClass().getMethod("myselectedWord", String.class).invoke(page, selected);
		reader.onMenuAction(new RoboMenuItem(R.id.dict_menu));
		ShadowLooper.idleMainLooper();
		return Shadows.shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void theDictionaryDefinesASelectedWordAndOffersAnotherWhenItHasNone() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		Intent definition = lookUp(reader, "القافلة");
		assertEquals(DictActivity.class.getName(), definition.getComponent().getClassName());
		// The found definition travels to DictActivity in the "result" extra.
		assertTrue(definition.getStringExtra("result").contains("جماعة المسافرين"));

		Intent none = lookUp(reader, "سحاب");
		// With no definition, the intent carries isEmpty=true and a toast is shown.
		assertTrue(none.getBooleanExtra("isEmpty", false));
		assertEquals("definition not found", ShadowToast.getTextOfLatestToast());
		DictActivity retry = Robolectric.buildActivity(DictActivity.class, none).setup().get();
		// A touch on the search field clears it before the new word is typed.
		retry.searchInput.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("", retry.searchInput.getText().toString());
		retry.searchInput.setText("نهر");
		retry.searchButton.performClick();
		// DictActivity's result is handed back to the reader, which then starts a new DictActivity
		// carrying the other word's definition.
		Shadows.shadowOf(reader).receiveResult(none, android.app.Activity.RESULT_OK, Shadows.shadowOf(retry).getResultIntent());
		Intent another = Shadows.shadowOf(reader).getNextStartedActivity();
		assertTrue(another.getStringExtra("result").contains("مجرى واسع من الماء"));
	}

	@Test
	public void theDictionaryTakesTheTableOfTheFirstLetterAndStripsPrefixesAndSuffixes() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		assertTrue(lookUp(reader, "بيت").getStringExtra("result").contains("مسكن الإنسان"));
		// A leading prefix letter and a trailing suffix are stripped, so each form finds its base
		// word's entry.
		assertTrue(lookUp(reader, "وبيت").getStringExtra("result").contains("مسكن الإنسان"));
		assertTrue(lookUp(reader, "كتابها").getStringExtra("result").contains("صحف مجموعة"));
		// a suffix letter inside an unknown word is no suffix
		assertTrue(lookUp(reader, "بيتر").getBooleanExtra("isEmpty", false));

		// a letter's presentation forms take the plain letter's table and normal form
		app.dictionary.DictionaryHelper dictionary = new app.dictionary.DictionaryHelper(reader);
		// The two forms in each pair must give equal table indexes, and normalizeTerm must map the
		// single form to the plain letter.
		assertEquals(dictionary.getDictIndex("ث"), dictionary.getDictIndex("\ufe9b"));
		assertEquals(dictionary.getDictIndex("خ"), dictionary.getDictIndex("\ufea7"));
		assertEquals("ى", dictionary.normalizeTerm("\ufef0"));
		// The helper is built here on its own, so it is closed here.
		dictionary.closeDictionary();
	}

	/** Opens the reader's settings, chooses there, and hands the choice back to the reader. */
	private static void settings(BookReader reader, int font, int light, int background) {
		reader.findViewById(R.id.imageButton5).performClick();
		Intent choosing = Shadows.shadowOf(reader).getNextStartedActivity();
		// bookSettingsActivity is built from the intent the reader started. Its choices reach the
		// reader only through the result intent read after back is pressed.
		bookSettingsActivity screen = Robolectric.buildActivity(bookSettingsActivity.class, choosing).setup().get();
		((android.widget.SeekBar) screen.findViewById(R.id.seekBarfont)).setProgress(font);
		((android.widget.SeekBar) screen.findViewById(R.id.seekBarbright)).setProgress(light);
		screen.findViewById(background).performClick();
		screen.onBackPressed();
		// receiveResult hands the choices to the reader, and idling lets the reader apply them.
		Shadows.shadowOf(reader).receiveResult(choosing, android.app.Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsApplyTheFontBrightnessAndBackgroundAndAreKept() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		settings(reader, 30, 60, R.id.button_night);
		assertEquals(30, ReaderJobsTest.web(reader).getSettings().getDefaultFontSize());
		// Brightness progress 60 becomes a window brightness of 0.6, and the font progress becomes
		// the default font size.
		assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) reader.findViewById(R.id.mywebviewrl).getBackground()).getColor());
		ReaderJobsTest.turnForward(reader);
		// With the night background, the bookmark icon is bookmark_grey after a page turn.
		assertEquals(R.drawable.bookmark_grey, ReaderJobsTest.icon(reader.findViewById(R.id.imageButton1)));

		// from night to sepia: the page is reloaded without the night colours
		settings(reader, 30, 60, R.id.button_sepia);
		assertEquals(android.graphics.Color.parseColor("#FFF8E5"), ((android.graphics.drawable.ColorDrawable) reader.findViewById(R.id.mywebviewrl).getBackground()).getColor());
		ReaderJobsTest.turnForward(reader);
		// After changing to sepia, the icon after a turn is bookmark_dark.
		assertEquals(R.drawable.bookmark_dark, ReaderJobsTest.icon(reader.findViewById(R.id.imageButton1)));

		// the font size and brightness stay for the next book opened
		BookReader next = ReaderJobsTest.reader(new Intent()).get();
		assertEquals(30, ReaderJobsTest.web(next).getSettings().getDefaultFontSize());
		assertEquals(0.6f, next.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** Opens the timer screen from the reader; toggles it when asked, goes back, and hands the result to the reader. */
	private static Intent timer(BookReader reader, boolean toggle) {
		reader.findViewById(R.id.imageButton7).performClick();
		Intent timing = Shadows.shadowOf(reader).getNextStartedActivity();
		timerActivity screen = Robolectric.buildActivity(timerActivity.class, timing).setup().get();
		android.view.ViewGroup content = screen.findViewById(android.R.id.content);
		if (toggle) {
			// The last child of the content view is taken as the start and stop toggle.
			content.getChildAt(content.getChildCount() - 1).performClick();
		}
		screen.onBackPressed();
		Shadows.shadowOf(reader).receiveResult(timing, android.app.Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
		return timing;
	}

	@Test
	public void theTimerStartsCountsPagesAndTimeAndStops() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		// The returned intent is the one the reader started, so currentStatus is the timer's state
		// before this visit's toggle. The first visit shows 0, and the toggle starts the timer.
		assertEquals(0, timer(reader, true).getIntExtra("currentStatus", -1));
		ReaderJobsTest.turnForward(reader);
		ReaderJobsTest.turnForward(reader);
		// looked at without a change, it keeps running
		Intent running = timer(reader, false);
		assertEquals(1, running.getIntExtra("currentStatus", -1));
		// Two page turns while running give the pages-read text for 2.
		assertEquals("pages read: 2", running.getStringExtra("pagesRead"));
		assertTrue(running.getStringExtra("TimeElapse").length() > 0);
		assertTrue(running.getStringExtra("duringTime").length() > 0);
		// This visit still shows 1 and then toggles the timer off, so the next visit shows 0.
		assertEquals(1, timer(reader, true).getIntExtra("currentStatus", -1));
		assertEquals(0, timer(reader, false).getIntExtra("currentStatus", -1));
	}

	@Test
	public void aFootnoteLinkShowsItsNoteAndItsBackLinkIsFollowed() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353791).get();
		Object first = ReaderJobsTest.loaded(reader);
		ReaderJobsTest.turnForward(reader);
		ReaderJobsTest.turnForward(reader);
		ReaderJobsTest.turnForward(reader);
		// Three turns pass the cover's last page. nextChapterLoaded waits for a load other than
		// the first, with 2 as its page argument.
		ReaderJobsTest.nextChapterLoaded(reader, first, 2);
		android.webkit.WebView web = ReaderJobsTest.web(reader);
		String chapter = ReaderJobsTest.chapterFile(reader);
		// A #footnote link is taken over. The reader starts footNoteActivity with the note's
		// reshaped text in "result".
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chapter + "#footnote1"));
		Intent note = Shadows.shadowOf(reader).getNextStartedActivity();
		assertTrue(note.getStringExtra("result").contains(ArabicText.reshape("شجر ينبت على ضفاف الماء")));
		footNoteActivity shown = Robolectric.buildActivity(footNoteActivity.class, note).setup().get();
		assertTrue(shown != null);

		// The back link returns false, so the WebView follows it, and no activity is started.
		assertFalse(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, chapter + "#footnoteref1"));
		assertTrue(Shadows.shadowOf(reader).getNextStartedActivity() == null);
	}

	@Test
	public void aQuoteCopiesTheTextWithBookChapterAndPageAndALongOneIsRefused() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		String selected = "طرق القوافل";
		// q_menu asks the page for the selection by evaluating JavaScript. The test answers
		// through the callback that call left.
		reader.onMenuAction(new RoboMenuItem(R.id.q_menu));
		Shadows.shadowOf(ReaderJobsTest.web(reader)).getLastEvaluatedJavascriptCallback().onReceiveValue(selected);
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) reader.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		String quote = clipboard.getText().toString();
		// The quote is the reshaped selection, then the book title and the reshaped chapter title,
		// ending with the page label.
		assertTrue(quote.startsWith(ArabicText.reshape(selected) + " - مدن القوافل، " + ArabicText.reshape("المقدمة")));
		assertTrue(quote.endsWith("ص:1"));

		StringBuilder longer = new StringBuilder();
		// Repeats the selection until the text is longer than 600 characters. Such a quote opens
		// an error dialog and leaves the clipboard holding the earlier quote.
		while (longer.length() <= 600) {
			longer.append(selected);
		}
		reader.onMenuAction(new RoboMenuItem(R.id.q_menu));
		Shadows.shadowOf(ReaderJobsTest.web(reader)).getLastEvaluatedJavascriptCallback().onReceiveValue(longer.toString());
		assertEquals("\u062e\u0637\u0623", String.valueOf(Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getTitle()));
		assertEquals(quote, clipboard.getText().toString());

		// the chapter's title stands before its first page marker: the quote takes the page shown
		reader.onMenuAction(new RoboMenuItem(R.id.q_menu));
		Shadows.shadowOf(ReaderJobsTest.web(reader)).getLastEvaluatedJavascriptCallback().onReceiveValue("المقدمة");
		// Quoting the chapter title, which stands before the first page marker, still gives the
		// page shown.
		assertTrue(clipboard.getText().toString().endsWith("ص:1"));
	}

	@Test
	public void aReviewIsSentToTheStoreWhichThenListsIt() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		reader.findViewById(R.id.imageButton8).performClick();
		Intent reviewing = Shadows.shadowOf(reader).getNextStartedActivity();
		reviewBook screen = Robolectric.buildActivity(reviewBook.class, reviewing).setup().get();
		((android.widget.RatingBar) screen.findViewById(R.id.review_rating)).setRating(4);
		((EditText) screen.findViewById(R.id.review_name)).setText("Omar");
		((EditText) screen.findViewById(R.id.review_title)).setText("Caravans");
		((EditText) screen.findViewById(R.id.review_text)).setText("A road of cities");
		screen.findViewById(R.id.review_send).performClick();
		// The result goes to the reader, which sends the review. settle and a half-second pause
		// come before the store is queried.
		Shadows.shadowOf(reader).receiveResult(reviewing, android.app.Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
		settle();
		Thread.sleep(500);

		app.ebook.webservice.ReviewsFetcher store = new app.ebook.webservice.ReviewsFetcher(353792, 0, 0);
		store.fetch();
		// A status of "1" is asserted before the reviews are searched.
		assertEquals("1", store.getStatus());
		boolean found = false;
		for (Review review : store.getReviews()) {
			// Uses |= so that any one matching review among all those listed sets found.
			found |= review.getReviewerName().equals("Omar") && review.getComment().equals("A road of cities") && review.getRating() == 4;
		}
		assertTrue(found);
	}

	/** The popover the reader's page view shows, once open. */
	private static ui.popover.PopoverView popover(BookReader reader) {
		android.view.ViewGroup parent = (android.view.ViewGroup) ReaderJobsTest.web(reader).getParent();
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof ui.popover.PopoverView) {
				return (ui.popover.PopoverView) parent.getChildAt(i);
			}
		}
		return null;
	}

	/** The first view of this type inside the popover. */
	static <T extends android.view.View> T inside(android.view.View view, Class<T> type) {
		// Depth-first, returning the first match in child order. The view itself counts, and null
		// is returned when nothing matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = inside(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "large")
	public void onALargeScreenTheDictionaryAndTheTimerOpenInPopovers() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		// the words are touched before they are selected
		ReaderJobsTest.web(reader).onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 40, 60, 0));
		// On a large screen the look-up starts no activity and shows the definition in a WebView
		// inside a popover.
		assertTrue(lookUp(reader, "القافلة") == null);
		android.webkit.WebView definition = inside(popover(reader), android.webkit.WebView.class);
		assertTrue(Shadows.shadowOf(definition).getLastLoadDataWithBaseURL().data.contains("جماعة المسافرين"));

		reader.findViewById(R.id.imageButton7).performClick();
		android.widget.ImageButton toggle = inside(popover(reader), android.widget.ImageButton.class);
		// The toggle's tag holds the timer state: 0 at first, and 1 once clicked, read from the
		// popover opened again.
		assertEquals(0, toggle.getTag());
		toggle.performClick();
		reader.findViewById(R.id.imageButton7).performClick();
		assertEquals(1, inside(popover(reader), android.widget.ImageButton.class).getTag());
	}
}
