package com.github.barteksc.test.k;

/** Stand-in for the PDF viewer library's page-error listener (a renderer, not rebuilt here). */
public interface g_2 {
	/** The page could not be shown. */
	void i(int page, Throwable error);
}
