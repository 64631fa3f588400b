/*
 * Runs BookReaderland, the landscape reader, under Robolectric through whole reading sessions on
 * one book opened from the library. The tests play the web page's part themselves: they call the
 * page's JavaScript bridge and the WebViewClient callbacks in the order a WebView would, and idle
 * the main looper after each call so that posted work runs. Helpers find the popover by walking
 * the page view's parent, find an editor's note field by walking the view tree, and read saved
 * notes straight from NotesRepository. ShopJobsTest's settle step runs after every test.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrito.androidwebviewselection.newBTWebView;

import ui.popover.PopoverView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * BookReaderland's own paths, on a book extracted by the library as for BookReader: its page
 * turning, its note editor and settings popovers. The tests play the page's part as ReaderJobsTest
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderLandTest {

	@After
	public void settle() throws Exception {
		// This reuses ShopJobsTest's settle step after each test. The first test also calls it in
		// the middle, before it opens the book again.
		new ShopJobsTest().settle();
	}

	/** A reader who bought this landscape book taps it in the library, which starts BookReaderland; returns the reader on its first load. */
	private static BookReaderland open(int idautosub) throws Exception {
		return reader(ReaderJobsTest.libraryOpens(idautosub));
	}

	private static BookReaderland reader(Intent reading) throws Exception {
		// Fails at once if the library started another reader class, such as BookReader, rather
		// than building the wrong activity.
		assertEquals(BookReaderland.class.getName(), reading.getComponent().getClassName());
		// setup() drives the activity through create, start, resume and visible, so the first
		// chapter has been asked for by the time it returns.
		final BookReaderland reader = Robolectric.buildActivity(BookReaderland.class, reading).setup().get();
		// The chapter data can arrive after setup returns, so this polls until the WebView shadow
		// has recorded a loadDataWithBaseURL call, whose base URL pageLoaded needs.
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL() != null);
		return reader;
	}

	private static newBTWebView web(BookReaderland reader) {
		return reader.findViewById(R.id.mywebview1);
	}

	/**
	 * The page's part, in a WebView's order: as the chapter loads its script reports it this many
	 * pages wide, the work the report posts runs, then the load finishes.
	 */
	private static void pageLoaded(BookReaderland reader, int pages) throws Exception {
		newBTWebView web = web(reader);
		// The bridge is registered under HTMLOUT and is reached by reflection, taking its method
		// by name with one String argument.
		Object page = Shadows.shadowOf(web).getJavascriptInterface("HTMLOUT");
		// The page reports its scroll width in pixels as a string: display width times pages. For
		// example, three pages on a 480-pixel display report "1440".
		page.getClass().getMethod("calculatePageCount", String.class).invoke(page, String.valueOf(reader.getDisplayWidth() * pages));
		// Runs the work that the report posted before the load finishes, which is the order a real
		// WebView gives.
		ShadowLooper.idleMainLooper();
		// onPageFinished is given the base URL of the last loaded data, as the WebView would
		// report for that load.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		ShadowLooper.idleMainLooper();
	}

	/** A swipe to the next page of a right-to-left book: from left to right. */
	private static void turnForward(BookReaderland reader) {
		// A move from x 100 to x 500 is left to right. The reversed pair 500 to 100, used in the
		// other tests, is the swipe back.
		web(reader).handleFling(100, 500, 0, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The popover last opened over the page. */
	private static PopoverView popover(BookReaderland reader) {
		android.view.ViewGroup parent = (android.view.ViewGroup) web(reader).getParent();
		// Walks the children from the last one added, so the newest popover wins. Returns null
		// when no popover is open.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof PopoverView) {
				return (PopoverView) parent.getChildAt(i);
			}
		}
		return null;
	}

	/** The editor's field holding the page's note (the layout's own field is for new notes). */
	private static EditText noteField(android.view.View view) {
		// Depth-first search that skips editText1, the new-note field, so it returns the first
		// other EditText, the one that holds an existing note.
		if (view instanceof EditText && view.getId() != R.id.editText1) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = noteField(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String notes(BookReaderland reader) {
		// Opens its own repository on the reader's context and closes it again, so each call reads
		// what is stored at that moment.
		NotesRepository notes = new NotesRepository(reader).open();
		Cursor rows = notes.getNotesForBook(((iKitabApp) reader.getApplication()).getCurrentBook().getBookId());
		StringBuilder all = new StringBuilder();
		while (rows.moveToNext()) {
			// Each note's content is followed by '|'. One note "x" gives "x|", and no notes give
			// "", which the editor test compares against exactly.
			all.append(rows.getString(rows.getColumnIndex("note_content"))).append('|');
		}
		rows.close();
		notes.close();
		return all.toString();
	}

	@Test
	public void aLandscapeBookTurnsItsPagesShowsItsPrintedPageAndKeepsItsPlace() throws Exception {
		// The cover is spine index 0. The test reports it as three pages wide before turning.
		BookReaderland reader = open(353798);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals(View.GONE, reader.findViewById(R.id.noteView).getVisibility());
		assertEquals(0, web(reader).getCurrentSpineIndex());
		pageLoaded(reader, 3);
		ReaderJobsTest.measuredBy(reader);
		turnForward(reader);
		// One swipe from page 1 gives page 2, and the WebView is scrolled to x equal to one
		// display width, that is (2 − 1) × width.
		assertEquals(2, web(reader).getCurrentPage());
		assertEquals("javascript:window.HTMLOUT.scrolltopage(window.scrollTo(" + reader.getDisplayWidth() + ",0));",
				Shadows.shadowOf(web(reader)).getLastLoadedUrl());
		turnForward(reader);
		// Kept so the test can tell, by identity, when the swipe past the last of the three pages
		// makes the reader load new data.
		Object before = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL();
		turnForward(reader);
		// The next chapter's load arrives later, so the test waits until the recorded load is a
		// different object.
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL() != before);
		assertEquals(1, web(reader).getCurrentSpineIndex());
		assertTrue(Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().baseUrl.endsWith("/OEBPS/chapter1.xhtml"));

		// the chapter's three pages hold its printed pages 1 and 2
		pageLoaded(reader, 3);
		assertEquals("1", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());
		turnForward(reader);
		assertEquals("2", ((TextView) reader.findViewById(R.id.pagenumber)).getText().toString());

		// bookmarked, with the lists read again as the notes list has them after a delete, a tap takes it off
		reader.findViewById(R.id.imageButton1).performClick();
		reader.onDataChanged();
		reader.findViewById(R.id.imageButton1).performClick();
		// Called with the current page so the icon is checked as a page change leaves it.
		reader.onPageChanged(web(reader).getCurrentPage());
		assertEquals(R.drawable.bookmark_icon, ReaderJobsTest.icon(reader.findViewById(R.id.imageButton1)));
		// a note's link back to its reference is followed like any other link
		assertFalse(Shadows.shadowOf(web(reader)).getWebViewClient().shouldOverrideUrlLoading(web(reader), "file:///book/chapter1.xhtml#footnoteref1"));

		// after a footnote, sepia then light: the chapter is shown again on the same page
		String chapter = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data;
		// A footnote link is taken over (true) rather than followed, unlike the back link checked
		// just before.
		assertTrue(Shadows.shadowOf(web(reader)).getWebViewClient().shouldOverrideUrlLoading(web(reader), "file:///book/chapter1.xhtml#footnote1"));
		// onBookmark and then onBack are each answered with pageLoaded. Afterwards the chapter
		// data must equal what it was before the footnote, and the page must still be 2.
		reader.onBookmark();
		ShadowLooper.idleMainLooper();
		pageLoaded(reader, 3);
		reader.onBack();
		ShadowLooper.idleMainLooper();
		assertEquals(chapter, Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL().data);
		pageLoaded(reader, 3);
		assertEquals(2, web(reader).getCurrentPage());
		// the bar moved to this chapter's printed page 1 goes to its first page
		android.widget.SeekBar bar = reader.findViewById(R.id.seekbar);
		// Progress max − 1 is the position that the test expects to stand for printed page 1.
		// Releasing the bar there jumps to screen page 1.
		bar.setProgress(bar.getMax() - 1);
		reader.onStopTrackingTouch(bar);
		assertEquals(1, web(reader).getCurrentPage());
		turnForward(reader);

		// its contents button opens the list on the notes, with no contents tab
		reader.findViewById(R.id.imageButton4).performClick();
		// The intent the contents button started is built into TOCTabLayout to see which tab it
		// opens on.
		TOCTabLayout lists = Robolectric.buildActivity(TOCTabLayout.class, Shadows.shadowOf(reader).getNextStartedActivity()).setup().get();
		assertEquals("note", lists.getTabHost().getCurrentTabTag());

		// left through the library button, the book opens again there
		reader.findViewById(R.id.imageButton2).performClick();
		assertTrue(reader.isFinishing());
		settle();
		// libraryReopens gives the library's intent for the last book read. The reader must come
		// back at spine index 1.
		BookReaderland again = reader(ReaderJobsTest.libraryReopens());
		assertEquals(1, web(again).getCurrentSpineIndex());
		// once measured, it loads the chapter again and goes to the page
		pageLoaded(again, 3);
		// The first load is a measuring pass. After measuredBy the reader loads again, which is
		// detected by object identity, and then lands on spine 1, page 2, the place it was left.
		Object measuring = Shadows.shadowOf(web(again)).getLastLoadDataWithBaseURL();
		ReaderJobsTest.measuredBy(again);
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(again)).getLastLoadDataWithBaseURL() != measuring);
		pageLoaded(again, 3);
		assertEquals(1, web(again).getCurrentSpineIndex());
		assertEquals(2, web(again).getCurrentPage());
	}

	@Test
	public void aSwipeBackFromAChaptersFirstPageShowsThePreviousChaptersLastPage() throws Exception {
		BookReaderland reader = open(353798);
		pageLoaded(reader, 3);
		ReaderJobsTest.measuredBy(reader);
		turnForward(reader);
		turnForward(reader);
		Object cover = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL();
		turnForward(reader);
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL() != cover);
		pageLoaded(reader, 3);
		Object chapter = Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL();
		// The swipe back from page 1 of spine 1 loads spine 0. Once that chapter is reported three
		// pages wide, the reader shows its last page, 3.
		web(reader).handleFling(500, 100, 0, 0);
		ShopFrontTest.waitFor(() -> Shadows.shadowOf(web(reader)).getLastLoadDataWithBaseURL() != chapter);
		pageLoaded(reader, 3);
		assertEquals(0, web(reader).getCurrentSpineIndex());
		assertEquals(3, web(reader).getCurrentPage());
		// A further swipe back stays inside the chapter and goes from page 3 to page 2.
		web(reader).handleFling(500, 100, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(2, web(reader).getCurrentPage());
	}

	@Test
	public void theNoteEditorPopoverWritesANoteKeepsItUnchangedEditsItAndEmptyTextDeletesIt() throws Exception {
		BookReaderland reader = open(353798);
		pageLoaded(reader, 3);
		turnForward(reader);
		// imageButton3 opens the note editor popover for the current page, page 2.
		reader.findViewById(R.id.imageButton3).performClick();
		PopoverView editor = popover(reader);
		((EditText) editor.findViewById(R.id.editText1)).setText("a caravan note");
		// The editor's first Button in tree order is taken as its save button.
		ReaderToolsTest.inside(editor, Button.class).performClick();
		assertTrue(notes(reader).startsWith("a caravan note"));

		// opened again on the page, saved without a change: the note stays
		turnForward(reader);
		// Forward and then back returns to page 2, so the editor opens on the page that has the
		// note.
		web(reader).handleFling(500, 100, 0, 0);
		ShadowLooper.idleMainLooper();
		reader.findViewById(R.id.imageButton3).performClick();
		editor = popover(reader);
		EditText text = noteField(editor);
		assertTrue(text.getText().toString().startsWith("a caravan note"));
		// the note's own field is the only one
		assertEquals(View.GONE, editor.findViewById(R.id.editText1).getVisibility());
		ReaderToolsTest.inside(editor, Button.class).performClick();
		assertTrue(notes(reader).startsWith("a caravan note"));

		reader.findViewById(R.id.imageButton3).performClick();
		editor = popover(reader);
		noteField(editor).setText("the caravan note");
		ReaderToolsTest.inside(editor, Button.class).performClick();
		// Editing replaces the note rather than adding one, so the joined list holds a single
		// entry.
		assertEquals("the caravan note|", notes(reader));

		reader.findViewById(R.id.imageButton3).performClick();
		editor = popover(reader);
		// Saving empty text removes the note, leaving no rows at all.
		noteField(editor).setText("");
		ReaderToolsTest.inside(editor, Button.class).performClick();
		assertEquals("", notes(reader));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheSettingsPopoverSetsTheFontTheBrightnessAndTheBackground() throws Exception {
		BookReaderland reader = open(353798);
		pageLoaded(reader, 3);
		ReaderJobsTest.measuredBy(reader);
		reader.findViewById(R.id.imageButton5).performClick();
		PopoverView settings = popover(reader);
		assertEquals("Brightness", label(settings.findViewById(R.id.seekBar1)));
		assertEquals("Font Size", label(settings.findViewById(R.id.seekBar2)));
		((android.widget.SeekBar) settings.findViewById(R.id.seekBar2)).setProgress(60);
		// The font bar's progress becomes the WebView's default font size unchanged.
		assertEquals(60, web(reader).getSettings().getDefaultFontSize());
		((android.widget.SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(70);
		// Brightness progress is divided by 100: 70 gives a window brightness of 0.7.
		assertEquals(0.7f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		settings.findViewById(R.id.button2).performClick();
		// button2 gives a black page background, and button3 gives #FFF8E5.
		assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) reader.findViewById(R.id.mywebviewrl).getBackground()).getColor());
		settings.findViewById(R.id.button3).performClick();
		assertEquals(android.graphics.Color.parseColor("#FFF8E5"), ((android.graphics.drawable.ColorDrawable) reader.findViewById(R.id.mywebviewrl).getBackground()).getColor());

		// a size above 100 is kept when the popover opens again
		((android.widget.SeekBar) settings.findViewById(R.id.seekBar2)).setProgress(150);
		// Opening the popover again must show 150, not a value clamped to 100.
		reader.findViewById(R.id.imageButton5).performClick();
		assertEquals(150, ((android.widget.SeekBar) popover(reader).findViewById(R.id.seekBar2)).getProgress());
	}

	/** The label standing above a control of the settings popover. */
	private static String label(View control) {
		android.view.ViewGroup parent = (android.view.ViewGroup) control.getParent();
		// Reads the sibling just before the control and casts it to TextView. A control with no
		// earlier sibling gives getChildAt(−1), which is null, and so a NullPointerException.
		return ((TextView) parent.getChildAt(parent.indexOfChild(control) - 1)).getText().toString();
	}
}
