package d.f.b.n;

import d.f.b.l.s;

/**
 * Stand-in for the PDF library's merger (not to be used here): appends pages of other documents
 * to one document, through pdfbox.
 */
public class a_2 {

	private final s destination;

	public a_2(s destination) {
		this.destination = destination;
	}

	/** Appends pages from to to (counted from 1) of source. */
	public a_2 a(s source, int from, int to) throws java.io.IOException {
		destination.appendPages(source, from, to);
		return this;
	}
}
