/*
 * Value holder set only through the constructor and read through getters, so a changed position
 * needs a new instance rather than an update.
 */
package com.welverix.iKitabForAndroid;

/**
 * Where the reader is in the open book, for quoting a selection: the printed page (-1 when the
 * book has none), the spine index and the titles the quote names.
 */
public class ReadingState {

	private int realPage;
	private int spineIndex;
	private String chapterTitle;
	private String bookTitle;

	public ReadingState(int realPage, int spineIndex, String chapterTitle, String bookTitle) {
		this.realPage = realPage;
		this.spineIndex = spineIndex;
		this.chapterTitle = chapterTitle;
		this.bookTitle = bookTitle;
	}

	public int getRealPage() {
		return realPage;
	}

	public int getSpineIndex() {
		return spineIndex;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public String getBookTitle() {
		return bookTitle;
	}
}
