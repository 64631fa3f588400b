/*
 * Checks the two local SQLite stores directly, without screens. BookDatabase keys each row by book
 * id and user id; ArchiveBookStore lists archived books per user. Each store is opened before use
 * and closed at the end. Records come from the book helper, so each column holds a known value to
 * read back.
 */
package com.welverix.iKitabForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryDatabaseTest {

	/**
	 * Both stores are built on the Robolectric application context, which gives them a working
	 * SQLite.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** A purchased book as the shop builds it: the user id rides in coverImage, idautosub in languageCode. */
	private static BookRecord book(int id, String userId) {
		// idautosub is 500 + id, so book 7 reads back 507 in both stores.
		return new BookRecord(id, "كتاب " + id, "مؤلف", "secret", "https://bookstore.example/covers/" + id + ".jpg",
				new Date(0), true, "e", "https://bookstore.example/books/" + id + ".zip", userId, id + ".zip", 500 + id,
				"", "وصف", 1, 1);
	}

	@Test
	public void storesUpdatesListsAndDeletesBooksPerUser() {
		BookDatabase db = new BookDatabase(context, "").open();
		BookRecord book = book(7, "41");
		// A small 4×6 bitmap as the cover gives the row a PIC blob to check.
		book.setCover(Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888));
		assertTrue(db.insertBook(book) != -1);
		assertTrue(db.insertBook(book(8, "41")) != -1);
		// The same book for the same user is rejected with -1. The next line shows the same book
		// for another user is accepted, so uniqueness is per book and user.
		assertEquals(-1, db.insertBook(book(7, "41")));
		assertTrue(db.insertBook(book(7, "99")) != -1);

		book.setLastPage(12);
		book.setLastChapter(3);
		book.lock();
		// The update writes the page, the chapter and the locked state. The row then reads back
		// 12, 3 and IS_RESUME 1.
		assertTrue(db.updateBook(book));

		// The cursor is read without moveToFirst, so getBook returns it already on its row.
		Cursor row = db.getBook(7, "41");
		assertEquals(1, row.getCount());
		assertEquals(12, row.getInt(row.getColumnIndex(BookDatabase.LAST_PAGE_ACCESSED)));
		assertEquals(3, row.getInt(row.getColumnIndex(BookDatabase.LAST_CHAPTER_ACCESSED)));
		assertEquals(1, row.getInt(row.getColumnIndex(BookDatabase.IS_RESUME)));
		assertEquals(507, row.getInt(row.getColumnIndex(BookDatabase.IDAUTOSUB)));
		assertEquals("secret", row.getString(row.getColumnIndex(BookDatabase.PASSWORD)));
		assertNotNull(row.getBlob(row.getColumnIndex(BookDatabase.PIC)));
		row.close();

		// a book whose cover never loaded is stored, and its progress saved, without a picture
		BookRecord noCover = book(8, "41");
		noCover.setLastPage(2);
		// A record with no cover still updates, and its PIC column stays null.
		assertTrue(db.updateBook(noCover));
		row = db.getBook(8, "41");
		assertNull(row.getBlob(row.getColumnIndex(BookDatabase.PIC)));
		row.close();

		Cursor books = db.getBooksForUser("41");
		// User 41 has books 7 and 8. User 99's copy of book 7 is not counted, and a user with no
		// books gets an empty cursor.
		assertEquals(2, books.getCount());
		books.close();
		books = db.getBooksForUser("12");
		assertEquals(0, books.getCount());
		books.close();

		// Deleting for a user who doesn't own the book reports false.
		assertFalse(db.deleteBook(7, "12"));
		assertTrue(db.deleteBook(7, "41"));
		books = db.getBooksForUser("41");
		assertEquals(1, books.getCount());
		books.close();
		books = db.getBooksForUser("99");
		// Deleting user 41's book 7 leaves user 99's copy in place.
		assertEquals(1, books.getCount());
		books.close();
		db.close();
	}

	@Test
	public void archivedBooksAreListedForTheirUser() {
		// open() returns the store itself, so the call chains.
		ArchiveBookStore archive = new ArchiveBookStore(context).open();
		assertTrue(archive.insertBook(book(7, "41")) != -1);
		assertTrue(archive.insertBook(book(9, "41")) != -1);

		Cursor books = archive.queryBooks("41");
		assertEquals(2, books.getCount());
		books.moveToFirst();
		// The first row is book 7, the first one inserted. Its columns read back the user, the
		// cover URL, language 1 and idautosub 507.
		assertEquals("41", books.getString(books.getColumnIndex("user_id")));
		assertEquals("https://bookstore.example/covers/7.jpg", books.getString(books.getColumnIndex("cover_image")));
		assertEquals(1, books.getInt(books.getColumnIndex("language")));
		assertEquals(507, books.getInt(books.getColumnIndex("idautosub")));
		books.close();
		books = archive.queryBooks("12");
		assertEquals(0, books.getCount());
		books.close();

		assertTrue(archive.deleteBook(7, "41"));
		books = archive.queryBooks("41");
		assertEquals(1, books.getCount());
		books.close();
		archive.close();
	}
}
