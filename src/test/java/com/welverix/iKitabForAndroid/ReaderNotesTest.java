/*
 * Checks the reader's three per-book stores (notes, bookmarks and highlights) directly on the
 * Robolectric application context, with no activity. Each test inserts rows for book 7 and one row
 * for book 8. It then checks that book 7's queries return only book 7's rows, with the values
 * given at insert. Finally it deletes by the id that insert returned and checks that the count
 * drops.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void notesAreStoredListedAndDeletedPerBook() {
		NotesRepository notes = new NotesRepository(context).open();
		long id = notes.insertNote(7, "ملاحظة ص 3", 2, 3, 18);
		notes.insertNote(8, "other book", 1, 1, 18);

		Cursor cursor = notes.getNotesForBook(7);
		// Book 8's row must not appear, so book 7 has exactly one note.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("ملاحظة ص 3", cursor.getString(cursor.getColumnIndex("note_content")));
		assertEquals(2, cursor.getInt(cursor.getColumnIndex("spine_index")));
		assertEquals(3, cursor.getInt(cursor.getColumnIndex("page_number")));
		cursor.close();

		// deleteNote reports true for the id insertNote returned, and the book's list is then
		// empty.
		assertTrue(notes.deleteNote(id));
		cursor = notes.getNotesForBook(7);
		assertEquals(0, cursor.getCount());
		cursor.close();
		notes.close();
	}

	@Test
	public void bookmarksAreStoredAndListedPerBook() {
		BookmarksRepository bookmarks = new BookmarksRepository(context).open();
		long id = bookmarks.insertBookmark(7, "الفصل الأول", 1, 4);
		bookmarks.insertBookmark(8, "other book", 1, 4);

		Cursor cursor = bookmarks.getBookmarksForBook(7);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// The query takes the book and then 4 and 1, the reverse of the insert's 1, 4 order, and
		// must match that one row.
		cursor = bookmarks.getBookmarkOnPage(7, 4, 1);
		assertEquals(1, cursor.getCount());
		assertEquals("الفصل الأول", cursor.getString(cursor.getColumnIndex("bookmark_title")));
		cursor.close();

		assertTrue(bookmarks.deleteBookmark(id));
		cursor = bookmarks.getBookmarksForBook(7);
		assertEquals(0, cursor.getCount());
		cursor.close();
		bookmarks.close();
	}

	@Test
	public void highlightsAreStoredAndListedPerBook() {
		HighlightDb highlights = new HighlightDb(context).open();
		long id = highlights.insert(7, "نص مظلل", 5, 2, 1, 3);
		highlights.insert(7, "erased", 6, 8, 1, 3);
		highlights.insert(8, "other book", 5, 1, 1, 3);

		Cursor cursor = highlights.queryByBook(7);
		// Both of book 7's highlights count, and book 8's does not.
		assertEquals(2, cursor.getCount());
		cursor.close();
		// Of book 7's two rows, only the one inserted with 5 matches here. Its color column holds
		// the 2 it was inserted with.
		cursor = highlights.queryByNodeAndSpine(7, 5, 1);
		assertEquals(1, cursor.getCount());
		assertEquals("نص مظلل", cursor.getString(cursor.getColumnIndex("highlight_content")));
		assertEquals(2, cursor.getInt(cursor.getColumnIndex("color")));
		cursor.close();
		// Both of book 7's rows were inserted with 1, so both are in this spine.
		cursor = highlights.queryBySpine(7, 1);
		assertEquals(2, cursor.getCount());
		cursor.close();

		// Deleting one of book 7's two highlights leaves one.
		assertTrue(highlights.deleteById(id));
		cursor = highlights.queryByBook(7);
		assertEquals(1, cursor.getCount());
		cursor.close();
		highlights.close();
	}
}
