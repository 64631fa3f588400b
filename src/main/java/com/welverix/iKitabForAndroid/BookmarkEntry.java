/*
 * Holds one bookmark as an id, a title, a spine index and a page number, filled through the
 * setters from the constructor and read back through the getters.
 */
package com.welverix.iKitabForAndroid;

public class BookmarkEntry
{

	private int bookmarkId;
	private String bookmarkTitle;
	private int spineIndex;
	private int pageNumber;

	/**
	 * Each argument goes through its public setter, so a rule added to a setter also applies when
	 * an entry is built.
	 */
	public BookmarkEntry(int bookmarkId, int reservedA, String bookmarkTitle, int spineIndex, int pageNumber,
			int reservedB)
	{
		this.setBookmarkId(bookmarkId);
		this.setReservedA(reservedA);
		this.setBookmarkTitle(bookmarkTitle);
		this.setSpineIndex(spineIndex);
		this.setPageNumber(pageNumber);
		this.setReservedB(reservedB);
	}

	/**
	 * Returns the value stored by setPageNumber; the getter and setter names differ but refer to
	 * the same field.
	 */
	public int getPageIndex()
	{
		return pageNumber;
	}

	public int getSpineIndex()
	{
		return spineIndex;
	}

	public String getTitle()
	{
		return bookmarkTitle;
	}

	public int getId()
	{
		return bookmarkId;
	}

	public void setBookmarkId(int value)
	{
		this.bookmarkId = value;
	}

	public void setReservedA(int value)
	{
		
	}

	public void setBookmarkTitle(String value)
	{
		this.bookmarkTitle = value;
	}

	public void setSpineIndex(int value)
	{
		this.spineIndex = value;
	}

	public void setPageNumber(int value)
	{
		this.pageNumber = value;
	}

	public void setReservedB(int value)
	{

	}

}
