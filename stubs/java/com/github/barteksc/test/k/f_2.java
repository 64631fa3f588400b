package com.github.barteksc.test.k;

/** Stand-in for the PDF viewer library's page-change listener (a renderer, not rebuilt here). */
public interface f_2 {
	/** The page shown (from 0) changed. */
	void m(int page, int pageCount);
}
