package app.text.html.format;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import app.text.arabic.ArabicText;

/**
 * Stand-in for the HTML formatting library the app calls (not served by any registry): pretty-
 * prints an HTML fragment, one element a line, indented by the given number of spaces, with its
 * Arabic letters in their joined presentation forms, the form the app's search matches its
 * reshaped query against. jsoup and ArabicText do the work.
 */
public class HtmlFormatter {

	private final int indent;

	public HtmlFormatter(int indent) {
		this.indent = indent;
	}

	public String format(String html) throws HtmlFormatException {
		if (html == null) {
			throw new HtmlFormatException("no HTML to format");
		}
		Document document = Jsoup.parseBodyFragment(html);
		document.outputSettings().prettyPrint(true).indentAmount(indent);
		return ArabicText.reshape(document.body().html());
	}
}
