package com.itextpdf.kernel.pdf;

/**
 * Stand-in for the PDF library's writer (not to be used here): where a document is saved.
 */
public class PdfWriter {

	final String path;

	/**
	 * Nothing is created until close, unlike iText.
	 */
	public PdfWriter(String path) {
		this.path = path;
	}
}
