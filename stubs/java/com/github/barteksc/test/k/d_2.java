package com.github.barteksc.test.k;

/** Stand-in for the PDF viewer library's load listener (a renderer, not rebuilt here). */
public interface d_2 {
	/** The document is open with this many pages. */
	void d(int pageCount);
}
