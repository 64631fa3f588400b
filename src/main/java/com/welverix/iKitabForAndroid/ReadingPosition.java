/*
 * Holds a book id, title, chapter index and page number as one saved reading position.
 */
package com.welverix.iKitabForAndroid;

public class ReadingPosition
{
	private int bookId;
	private String bookTitle;
	private int pageNumber;
	private int chapterIndex;

	/**
	 * The argument order puts chapterIndex before pageNumber: new ReadingPosition(7, 0, title, 3,
	 * 12) is chapter 3, page 12 of book 7.
	 */
	public ReadingPosition(int bookId, int reserved1, String bookTitle, int chapterIndex, int pageNumber)
	{
		this.setBookId(bookId);
		this.setReservedA(reserved1);
		this.setBookTitle(bookTitle);
		this.setPageNumber(pageNumber);
		this.setChapterIndex(chapterIndex);
	}

	public int getBookId()
	{
		return bookId;
	}

	public String getBookTitle()
	{
		return bookTitle;
	}

	public int getChapterIndex()
	{
		return chapterIndex;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}


	public void setReservedA(int value)
	{
		
	}

	public void setBookId(int value)
	{
		this.bookId = value;
	}

	public void setBookTitle(String value)
	{
		this.bookTitle = value;
	}

	public void setPageNumber(int value)
	{
		this.pageNumber = value;
	}

	public void setChapterIndex(int value)
	{
		this.chapterIndex = value;
	}

}
