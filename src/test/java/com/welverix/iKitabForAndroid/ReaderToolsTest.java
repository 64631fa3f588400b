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
		reader.findViewById(R.id.imageButton6).performClick();
		Intent searching = Shadows.shadowOf(reader).getNextStartedActivity();
		final SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, searching).setup().get();
		((EditText) screen.findViewById(R.id.inputsearch)).setText(words);
		screen.findViewById(R.id.buttonsearch).performClick();
		ShopFrontTest.waitFor(() -> screen.findViewById(R.id.progressBar1).getVisibility() != android.view.View.VISIBLE);
		return screen;
	}

	private static String row(SearchActivity screen, int position) {
		ListView list = screen.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.np_text)).getText().toString();
	}

	@Test
	public void searchingTheBookListsItsHitsOpensOneAtItsPageAndKeepsTheResults() throws Exception {
		ActivityController<BookReader> controller = ReaderJobsTest.readFirstChapter(353792);
		BookReader reader = controller.get();
		assertTrue(((TextView) search(reader, "سحاب").getListView().getEmptyView()).getText().toString()
				.equals(reader.getString(R.string.no_search_items_eng)));
		assertEquals(0, search(reader, "سحاب").getListView().getAdapter().getCount());

		// the hit is in the first chapter's last lines, on its second printed page
		SearchActivity screen = search(reader, "محطة");
		assertEquals(1, screen.getListView().getAdapter().getCount());
		assertTrue(row(screen, 0).contains(ArabicText.reshape("محطة")));
		assertTrue(row(screen, 0).endsWith("ص 2"));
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
		assertEquals(3, ReaderJobsTest.web(reader).getCurrentPage());

		// reopened, the search screen shows the same results
		reader.findViewById(R.id.imageButton6).performClick();
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals(1, again.getListView().getAdapter().getCount());
	}

	@Test
	public void searchIgnoresDiacriticsAndFindsAWordWhateverFormsItsLettersTake() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		// the second chapter's title says البخور and its text البُخور: both are hits
		assertEquals(2, search(reader, "البخور").getListView().getAdapter().getCount());
		// قوافل on its own starts with an initial qaf; inside القوافل the qaf is medial
		assertEquals(1, search(reader, "قوافل").getListView().getAdapter().getCount());
	}

	/** The page reports the selected words, then the reader's dictionary entry is chosen from the selection menu. */
	private static Intent lookUp(BookReader reader, String selected) throws Exception {
		Object page = Shadows.shadowOf(ReaderJobsTest.web(reader)).getJavascriptInterface("HTMLOUT");
		page.getClass().getMethod("myselectedWord", String.class).invoke(page, ArabicText.reshape(selected));
		reader.onMenuAction(new RoboMenuItem(R.id.dict_menu));
		ShadowLooper.idleMainLooper();
		return Shadows.shadowOf(reader).getNextStartedActivity();
	}

	@Test
	public void theDictionaryDefinesASelectedWordAndOffersAnotherWhenItHasNone() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		Intent definition = lookUp(reader, "القافلة");
		assertEquals(DictActivity.class.getName(), definition.getComponent().getClassName());
		assertTrue(definition.getStringExtra("result").contains("جماعة المسافرين"));

		Intent none = lookUp(reader, "سحاب");
		assertTrue(none.getBooleanExtra("isEmpty", false));
		assertEquals("definition not found", ShadowToast.getTextOfLatestToast());
		DictActivity retry = Robolectric.buildActivity(DictActivity.class, none).setup().get();
		retry.searchInput.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("", retry.searchInput.getText().toString());
		retry.searchInput.setText("نهر");
		retry.searchButton.performClick();
		Shadows.shadowOf(reader).receiveResult(none, android.app.Activity.RESULT_OK, Shadows.shadowOf(retry).getResultIntent());
		Intent another = Shadows.shadowOf(reader).getNextStartedActivity();
		assertTrue(another.getStringExtra("result").contains("مجرى واسع من الماء"));
	}

	@Test
	public void theDictionaryTakesTheTableOfTheFirstLetterAndStripsPrefixesAndSuffixes() throws Exception {
		BookReader reader = ReaderJobsTest.readFirstChapter(353792).get();
		assertTrue(lookUp(reader, "بيت").getStringExtra("result").contains("مسكن الإنسان"));
		assertTrue(lookUp(reader, "وبيت").getStringExtra("result").contains("مسكن الإنسان"));
		assertTrue(lookUp(reader, "كتابها").getStringExtra("result").contains("صحف مجموعة"));
	}
}
