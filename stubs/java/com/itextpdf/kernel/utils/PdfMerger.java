package com.itextpdf.kernel.utils;

import com.itextpdf.kernel.pdf.PdfDocument;

/**
 * Stand-in for the PDF library's merger (not to be used here): appends pages of other documents
 * to one document, through pdfbox.
 */
public class PdfMerger {

	private final PdfDocument destination;

	public PdfMerger(PdfDocument destination) {
		this.destination = destination;
	}

	/** Appends pages from to to (counted from 1) of source. */
	public PdfMerger merge(PdfDocument source, int from, int to) throws java.io.IOException {
		// Only pages are copied; iText's merger also copies outlines and tags by default.
		destination.appendPages(source, from, to);
		return this;
	}
}
