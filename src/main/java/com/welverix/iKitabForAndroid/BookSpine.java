/*
 * Holds one spine entry: its number, page count, length and a list of page strings. toString joins
 * the pages with "$" and also prints the fields to standard output.
 */
package com.welverix.iKitabForAndroid;

public class BookSpine {
	private int length;
	private int pageCount;
	private String[] pages;
	private int spine;
	
	public BookSpine( int spine){
		// This form leaves pages null, which toString treats as having no pages.
		this.setSpine(spine);
	}
	
	public BookSpine( int spine , int pageCount , String[] pages, int length) {
		this.setSpine(spine);
		this.setPageCount(pageCount);
		this.setPages(pages);
		this.length = length;
	}
	


	public int getLength() {
		return length;
	}

	public int getPageCount() {
		return pageCount;
	}

	public String[] getPages() {
		return pages;
	}

	public int getSpine() {
		return spine;
	}


	public void setLength(int length) {
		this.length = length;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setPages(String[] pages) {
		// Copies the array so later changes to the caller's array do not reach this object; a null
		// array throws.
		this.pages = new String[pages.length];
		for(int j = 0; j < pages.length; j++)
			this.pages[j] = pages[j];
	}

	public void setSpine(int spine) {
		this.spine = spine;
	}
	
	public String toString(){
		System.out.println("********************"+
				"spine: "+spine+" pagecount: "+pageCount);
		System.out.println("length: "+length);
		String str= "" ;
		if (pages == null){
			System.out.println("pages is null ");
		}
		else
		{ 
			System.out.println("pages is not null ");
			// An empty pages array throws here. Example: pages {"a","b","c"} give "a$b$c".
			str= pages[0];
			for (int k  = 1 ; k < pages.length; k++){
				str+= "$"+pages[k];
				System.out.println("pages[k]: "+pages[k]);
			}
		}
		return " Spine: "+ spine + " length: " +length+ " pageCount: "+ pageCount + " array of pages: "+str; 
	}

}
