/*
 * Reads and writes Bookmarks rows through a writable database obtained from BookmarksDbHelper.
 * open() must be called before any insert, delete or query, because until then the database field
 * is null, and close() releases the helper afterwards. Queries return raw cursors whose columns
 * come in the order _id, book_id, bookmark_title, spine_index, page_number.
 */
package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BookmarksRepository {

	private BookmarksDbHelper bookmarksDbHelper;

	private SQLiteDatabase database;
	private Context context;

	public BookmarksRepository(Context context) {
		this.context = context;
	}

	/**
	 * Maps the arguments onto the Bookmarks column names; a null Integer is stored as SQL NULL,
	 * which the NOT NULL columns reject.
	 */
	private ContentValues buildValues(Integer bookId, String bookmarkTitle, Integer spineIndex, Integer pageNumber) {
		ContentValues cv = new ContentValues();
		cv.put("book_id", bookId);
		cv.put("bookmark_title", bookmarkTitle);
		cv.put("spine_index", spineIndex);
		cv.put("page_number", pageNumber);
		return cv;
	}

	public void close() {
		bookmarksDbHelper.close();
	}

	public long insertBookmark(Integer bookId, String bookmarkTitle, Integer spineIndex, Integer pageNumber) {

		ContentValues cv = buildValues(bookId, bookmarkTitle, spineIndex, pageNumber);
		// insert returns the new row's _id, or -1 when SQLite rejects the row, for example when a
		// NOT NULL column gets null.
		return database.insert("Bookmarks", null, cv);

	}

	public boolean deleteBookmark(long bookmarkId) {
		// True only when at least one row had that _id; an unknown id gives false.
		return database.delete("Bookmarks", "_id=" + bookmarkId, null) > 0;
	}

	public Cursor getBookmarkOnPage(int bookId, int pageIndex, int spineIndex) {
		// Distinct query that must match spine, page and book together; the cursor is moved to its
		// first row so a caller can read it directly, and a count of 0 means no bookmark on that
		// page.
		Cursor cursor = database.query(true, "Bookmarks", new String[] { "_id", "book_id", "bookmark_title", "spine_index", "page_number" }, "(spine_index=" + spineIndex + ")AND(page_number=" + pageIndex
				+ ")" + "AND(book_id=?)", new String[] { String.valueOf(bookId) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getBookmarksForBook(int pageIndex) {
		// The argument is matched against book_id, so this returns every bookmark of one book,
		// with the cursor not yet moved to a row.
		Cursor cursor = database.query(true, "Bookmarks", new String[] { "_id", "book_id", "bookmark_title", "spine_index", "page_number" }, "book_id=" + pageIndex, null, null, null, null, null);
		return cursor;
	}

	/**
	 * Returns this so construction and opening can be chained, as in new
	 * BookmarksRepository(context).open().
	 */
	public BookmarksRepository open() {
		bookmarksDbHelper = new BookmarksDbHelper(context);
		database = bookmarksDbHelper.getWritableDatabase();

		return this;

	}

}
