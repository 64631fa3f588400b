/*
 * Stores and reads reading notes in the notes table through a writable database opened by
 * NotesDbHelper. Call open() before any other method, since the database field stays null until
 * then, and close() when done.
 */
package com.welverix.iKitabForAndroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NotesRepository
{

	private NotesDbHelper notesDbHelper;

	private SQLiteDatabase database;
	private Context context;

	public NotesRepository(Context context)
	{
		this.context = context;
	}

	/**
	 * Builds the row for one note, storing the font value next to the text and its position.
	 */
	private ContentValues buildValues(Integer bookId, String noteContent, Integer spineIndex, Integer pageNumber, Integer font)
	{
		ContentValues cv = new ContentValues();
		cv.put("book_id", bookId);
		cv.put("note_content", noteContent);
		cv.put("spine_index", spineIndex);
		cv.put("page_number", pageNumber);
		cv.put("font", font);
		return cv;
	}

	public void close()
	{
		notesDbHelper.close();
	}

	public long insertNote(Integer bookId, String noteContent, Integer spineIndex, Integer pageNumber, Integer font)
	{
		ContentValues cv = buildValues(bookId, noteContent, spineIndex, pageNumber, font);
		System.out.println("insert note");
		// Returns the new row's _id, or -1 if SQLite rejected the row.
		return database.insert("notes", null, cv);

	}

	public boolean deleteNote(long noteId)
	{
		// True when a row with that _id existed and was removed.
		return database.delete("notes", "_id=" + noteId, null) > 0;
	}

	public Cursor getNotesForBook(int pageIndex)
	{
		// Selects every note whose book_id equals the argument; the returned cursor is not moved,
		// so callers must step to the first row themselves.
		Cursor cursor = database.query(true, "notes", new String[] { "_id", "book_id", "note_content", "spine_index", "page_number", "font" }, "book_id=" + pageIndex, null, null, null, null,
				null);
		return cursor;
	}

	public NotesRepository open()
	{
		notesDbHelper = new NotesDbHelper(context);
		database = notesDbHelper.getWritableDatabase();

		return this;

	}

}
