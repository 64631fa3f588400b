package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * Stand-in for the PDF library's document (not to be used here): a PDF opened with its password
 * through pdfbox; with a writer, closing it saves it there, protected as the file it came from.
 */
public class PdfDocument {

	private final PDDocument document;
	private final String password;
	private final PdfWriter writer;
	private final ArrayList<PdfDocument> merged = new ArrayList<PdfDocument>();
	private boolean mergedInto;

	public PdfDocument(PdfReader reader, PdfWriter writer) throws IOException {
		byte[] password = reader.properties.password;
		this.password = password == null ? "" : new String(password, StandardCharsets.UTF_8);
		this.document = Loader.loadPDF(new File(reader.path), this.password);
		this.writer = writer;
	}

	public PdfDocument(PdfReader reader) throws IOException {
		this(reader, null);
	}

	/** The number of pages. */
	public int getNumberOfPages() {
		return document.getNumberOfPages();
	}

	/** Appends pages from to to (counted from 1) of source; the merger calls this. */
	public void appendPages(PdfDocument source, int from, int to) throws IOException {
		for (int page = from; page <= to; page++) {
			document.importPage(source.document.getPage(page - 1));
		}
		source.mergedInto = true;
		merged.add(source);
	}

	/**
	 * Saves the document when it has a writer. A document whose pages were merged into another
	 * stays open until that one is saved.
	 */
	public void close() throws IOException {
		// Unlike iText, where closing a source document ends it at once, a source merged here
		// stays open. Pages imported by pdfbox can still refer to objects of the source, so the
		// destination closes it only after saving.
		if (mergedInto) {
			return;
		}
		try {
			if (writer != null) {
				if (document.isEncrypted()) {
					document.protect(new StandardProtectionPolicy(password, password, document.getCurrentAccessPermission()));
				}
				document.save(new File(writer.path));
			}
		} finally {
			document.close();
			for (PdfDocument source : merged) {
				source.document.close();
			}
		}
	}
}
