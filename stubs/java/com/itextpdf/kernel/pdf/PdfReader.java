package com.itextpdf.kernel.pdf;

/**
 * Stand-in for the PDF library's reader (not to be used here): a PDF file and the password that
 * opens it. pdfbox, which opens it, enforces no owner permissions.
 */
public class PdfReader {

	final String path;
	final ReaderProperties properties;

	/**
	 * The file is first opened by PdfDocument, not here as in iText.
	 */
	public PdfReader(String path, ReaderProperties properties) {
		this.path = path;
		this.properties = properties;
	}

	/** Whether owner permissions are ignored; pdfbox never enforces them. */
	public PdfReader setUnethicalReading(boolean ignoreOwnerPermissions) {
		return this;
	}
}
