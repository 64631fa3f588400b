package app.text.html.format;

/**
 * Stand-in for the HTML formatting library's error (not served by any registry): there was no
 * HTML to format.
 */
public class HtmlFormatException extends Exception {

	public HtmlFormatException(String message) {
		super(message);
	}
}
