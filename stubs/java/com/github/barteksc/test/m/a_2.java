package com.github.barteksc.test.m;

import android.content.Context;

/** Stand-in for the PDF viewer library's scroll handle (a renderer, not rebuilt here): it shows nothing. */
public class a_2 {

	/**
	 * The context is ignored.
	 */
	public a_2(Context context) {
	}
}
